/*
 * Names the two roles a node can have in a cluster and converts between them and their lowercase
 * text, which is also their JSON name.
 */
package net.mimefen.cluster.settings;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import org.jetbrains.annotations.Nullable;

@Schema(
        name = "Cluster_Role",
        enumAsRef = true,
        defaultValue = "member",
        description = "Defines the role of a server node in the cluster"
)
public enum ClusterRole {

  @JsonProperty("member")
  MEMBER,
  @JsonProperty("coordinator")
  COORDINATOR;

  public static @Nullable
  ClusterRole fromString(@Nullable String value)
          throws IllegalArgumentException {
    // "Coordinator" becomes COORDINATOR; null gives null, and any other name makes valueOf throw
    // IllegalArgumentException.
    return value == null ? null : ClusterRole.valueOf(value.toUpperCase());
  }

  public String value() {
    return name().toLowerCase();
  }
}
