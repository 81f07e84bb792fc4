package net.mimefen.cluster.settings;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import org.jetbrains.annotations.Nullable;

/**
 * Defines the source of the cluster configuration.
 */
@Schema(
        name = "Cluster_ConfigurationSource",
        enumAsRef = true,
        defaultValue = "coordinator",
        description = "Defines the source of the cluster configuration"
)
public enum ClusterConfigurationSource {

  /**
   * The configuration is provided by the coordinator for all nodes.
   */
  @Schema(
          description = "The configuration is provided by the coordinator for all nodes"
  )
  @JsonProperty("coordinator")
  COORDINATOR,
  /**
   * The configuration is provided by the node itself, i.e., the node uses its local configuration
   * settings.
   */
  @Schema(
          description = "The configuration is provided by the node itself, "
          + "i.e., the node uses its local configuration settings."
  )
  @JsonProperty("node")
  NODE;

  /**
   * Returns the {@link ClusterConfigurationSource} value for the given {@link String} value
   *
   * @param mode {@link String} value
   * @return {@link ClusterConfigurationSource} value
   * @throws IllegalArgumentException if the mode is not known
   */
  public static @Nullable
  ClusterConfigurationSource fromString(@Nullable String mode)
          throws IllegalArgumentException {
    // Upper-casing lets "node", "Node" and "NODE" all match. An unknown name makes valueOf throw
    // IllegalArgumentException. A null mode gives null, not the COORDINATOR default.
    return mode == null ? null : ClusterConfigurationSource.valueOf(mode.toUpperCase());
  }

  /**
   * Returns the name in lower case
   *
   * @return the name in lower case
   */
  public String value() {
    // Gives "coordinator" or "node", the same text as the JSON names.
    return name().toLowerCase();
  }
}
