package net.mimefen.cluster.settings;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.UUID;

import net.mimefen.system.environment.Environment;
import net.mimefen.system.environment.EnvironmentRoot;
import net.mimefen.utils.namespace.NamespaceSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings for the cluster.
 */
@Schema(
        name = "Cluster_Settings",
        description = "Settings for the cluster"
)
@JsonAutoDetect(
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@EnvironmentRoot(prefix = "mimefen.cluster.settings", recursive = true)
public class ClusterSettings {

  /**
   * Fields are bound to JSON by these annotations only, because getter and setter detection is
   * off. JSON values bypass the null guards in the setters below.
   */
  @JsonProperty("mode")
  @Schema(
          description = "Defines the mode in which the server node is running. If it operates as a "
                  + "node in a cluster, the mode is \"CLUSTER\", otherwise the mode is \"SINGLE\" "
                  + "(stand-alone server node)."
  )
  @Environment(name = "mode")
  private @NotNull ClusterMode mode = ClusterMode.SINGLE;

  @JsonProperty("role")
  @Schema(
          description = "Defines the role of a server node. A coordinator role defines the node "
                  + "that initializes the cluster and passes on the configuration to the other "
                  + "nodes. A node with a member role defines a normal working node that receives "
                  + "the configuration from a coordinator."
  )
  @Environment(name = "role")
  private @NotNull ClusterRole role = ClusterRole.MEMBER;

  /**
   * A null name is possible only through name(null) or JSON. getName then returns a fresh random
   * UUID on every call, so callers needing a stable name must keep the result.
   */
  @JsonProperty("name")
  @Schema(
          description = "Defines the name of the cluster. If the server node has a coordinator "
                  + "role, the cluster is created under this name. If the server node has the role "
                  + "of a member, the node attempts to join the cluster with this name."
  )
  @Environment(name = "name")
  private @Nullable String name = "";

  /**
   * nodeName(null) stores "", so only a JSON null reaches the UUID fallback in getNodeName. That
   * fallback also changes on every call.
   */
  @JsonProperty("nodeName")
  @Schema(
          description = "Defines the name for the node. If it is empty, the host name of the "
                  + "machine is used."
  )
  @Environment(name = "node.name")
  private @Nullable String nodeName = "";

  /**
   * maskValueInLog keeps this value out of environment logging.
   */
  @JsonProperty("secretKey")
  @Schema(
          description = "The encryption key used for communication in the cluster between the "
                  + "nodes. All nodes must use the same 64-digit hexadecimal encryption key. The "
                  + "encryption key is created when the cluster is initialized."
  )
  @Environment(name = "secret.key", maskValueInLog = true)
  private @Nullable String secretKey = "";

  /**
   * The annotation's defaultValue is only metadata. The field initializer is what makes an absent
   * value true.
   */
  @JsonProperty(value = "stopOnError", defaultValue = "true")
  @Schema(
          description = "If 'true', the server node is also started if an error has occurred (e.g. "
                  + "when joining the cluster)."
  )
  @Environment(name = "stop.on.error")
  private boolean stopOnError = true;

  /**
   * The value is in milliseconds: 60_000 is 60 seconds. The JSON name "connectTimeout" differs
   * from the field name.
   */
  @JsonProperty("connectTimeout")
  @Schema(
          description = "Defines the number of milliseconds that a server node waits when it "
                  + "joins the cluster (e.g. when waiting for a coordinator server node)."
  )
  @Environment(name = "connect.timeout")
  private int timeout = 60_000;

  /**
   * The setter accepts null, and getNamespaceSettings then builds a new default instance on each
   * call.
   */
  @JsonProperty("namespace")
  @Schema(
          description = "Namespace settings used to create prefixes (e.g., Redis hash keys) or "
                  + "default names (e.g., S3 buckets) for this cluster."
  )
  @Environment(name = "namespace")
  private NamespaceSettings namespaceSettings = new NamespaceSettings();

  /**
   * While this field is null, getConfiguration returns a new default on each call, and changes
   * made to that object are not kept.
   */
  @JsonProperty("configuration")
  @Schema(
          description = "Configuration settings for cluster configuration provider."
  )
  @Environment(name = "configuration")
  private @Nullable ClusterConfiguration configuration = new ClusterConfiguration();

  /**
   * returns the {@link ClusterMode}.
   *
   * @return the {@link ClusterMode}
   */
  public @NotNull ClusterMode getMode() {
    return mode;
  }

  /**
   * Set the {@link ClusterMode}
   *
   * @param mode the to be used {@link ClusterMode}
   * @return the local instance
   */
  public @NotNull ClusterSettings mode(final @Nullable ClusterMode mode) {
    // A null argument is ignored, so mode keeps its previous value and getMode never returns null.
    if (mode != null) {
      this.mode = mode;
    }
    return this;
  }

  /**
   * returns the {@link ClusterRole}.
   *
   * @return the {@link ClusterRole}
   */
  public @NotNull ClusterRole getRole() {
    return role;
  }

  /**
   * Set the {@link ClusterRole}
   *
   * @param role the to be used {@link ClusterRole}
   * @return the local instance
   */
  public @NotNull ClusterSettings role(final @Nullable ClusterRole role) {
    // Like mode, a null role leaves the current role in place.
    if (role != null) {
      this.role = role;
    }
    return this;
  }

  /**
   * returns the name of the cluster.
   *
   * @return the name of the cluster
   */
  public @NotNull String getName() {
    return name == null ? UUID.randomUUID().toString() : name;
  }

  /**
   * Set the name of the cluster
   *
   * @param name the name of the cluster
   * @return the local instance
   */
  public @NotNull ClusterSettings name(final @Nullable String name) {
    this.name = name;
    return this;
  }

  /**
   * returns the name of the node.
   *
   * @return the name of the node
   */
  public @NotNull String getNodeName() {
    return nodeName == null ? UUID.randomUUID().toString() : nodeName;
  }

  /**
   * Set the name of the node
   *
   * @param nodeName the name of the node
   * @return the local instance
   */
  public @NotNull ClusterSettings nodeName(final @Nullable String nodeName) {
    this.nodeName = nodeName == null ? "" : nodeName;
    return this;
  }

  /**
   * Returns whether the server node is operating as a node in a cluster.
   *
   * @return true: the server is operating as a node in a cluster, otherwise false.
   */
  public boolean isClusterMode() {
    // Only the mode decides this; the role is not considered.
    return mode == ClusterMode.CLUSTER;
  }

  /**
   * returns the hex encoded secret key for encrypting the communication in a cluster.
   *
   * @return the hex encoded secret key for encrypting the communication in a cluster
   */
  public @NotNull String getSecretKey() {
    return secretKey == null ? "" : secretKey;
  }

  /**
   * Set the secret key for encrypting the communication in a cluster
   *
   * @param secretKey the secret key for encrypting the communication in a cluster
   * @return the local instance
   */
  public @NotNull ClusterSettings secretKey(final @Nullable String secretKey) {
    // A null key is ignored. getSecretKey maps a JSON-supplied null to "".
    if (secretKey != null) {
      this.secretKey = secretKey;
    }
    return this;
  }

  /**
   * Returns whether the server node is started if an error has occurred.
   *
   * @return true: the server node is started if an error has occurred, otherwise false.
   */
  public boolean isStopOnError() {
    return stopOnError;
  }

  /**
   * Returns the number of milliseconds that a server node waits when it joins the cluster (e.g.
   * when waiting for a coordinator server node).
   *
   * @return the number of milliseconds that a server node waits when it joins the cluster
   */
  public int getTimeout() {
    return timeout;
  }

  /**
   * Returns the cluster configuration settings.
   *
   * @return the cluster configuration settings.
   */
  public @NotNull ClusterConfiguration getConfiguration() {
    // A null configuration gives a new default on each call, and that default is not stored.
    return configuration == null ? new ClusterConfiguration() : configuration;
  }

  /**
   * Set the cluster configuration settings
   *
   * @param configuration the cluster configuration settings
   * @return the local instance
   */
  public @NotNull ClusterSettings configuration(
          final @NotNull ClusterConfiguration configuration) {
    // There is no null guard; getConfiguration covers a null stored here.
    this.configuration = configuration;
    return this;
  }

  /**
   * Returns the namespace settings of this cluster.
   *
   * @return The {@link NamespaceSettings} instance containing all namespace-related configuration.
   */
  public @NotNull NamespaceSettings getNamespaceSettings() {
    return namespaceSettings == null ? new NamespaceSettings() : namespaceSettings;
  }

  /**
   * Set the configuration settings for namespaces within the cluster.
   *
   * @param namespaceSettings the cluster namespace settings
   * @return the local instance
   */
  public @NotNull ClusterSettings namespaceSettings(
          final @Nullable NamespaceSettings namespaceSettings) {
    // A null is stored as given; getNamespaceSettings substitutes a new default when read.
    this.namespaceSettings = namespaceSettings;
    return this;
  }
}
