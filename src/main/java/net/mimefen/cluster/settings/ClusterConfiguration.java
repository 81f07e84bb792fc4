package net.mimefen.cluster.settings;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import net.mimefen.system.environment.Environment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Defines settings for configuring the nodes in the cluster.
 */
@Schema(
        name = "Cluster_Configuration",
        description = "Defines settings for configuring the nodes in the cluster"
)
@JsonAutoDetect(
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ClusterConfiguration {

  /**
   * Getter and setter auto-detection is off, so Jackson reads and writes this field directly. A
   * JSON null is stored here, and NON_NULL then leaves it out on output.
   */
  @JsonProperty("source")
  @Schema(
          description = "Defines where the nodes in the cluster receive the configuration from"
  )
  @Environment(name = "source")
  private @Nullable ClusterConfigurationSource source = ClusterConfigurationSource.COORDINATOR;

  /**
   * Default method to get the current defined cluster configuration source.
   *
   * @return the cluster configuration source
   */
  public @NotNull ClusterConfigurationSource getSource() {
    // A null source means COORDINATOR, so callers never see null even when the field holds it.
    return source == null ? ClusterConfigurationSource.COORDINATOR : source;
  }

  /**
   * Set the source for the cluster configuration.
   *
   * @param configurationSource the cluster configuration source
   * @return the local instance
   */
  public @NotNull ClusterConfiguration source(
          final @NotNull ClusterConfigurationSource configurationSource) {
    // There is no null check here; a stored null is hidden only by getSource.
    this.source = configurationSource;
    return this;
  }


}
