/*
 * Names the two modes a server node can run in and converts between them and their lowercase text,
 * which is also their JSON name.
 */
package net.mimefen.cluster.settings;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import org.jetbrains.annotations.Nullable;

@Schema(
        name = "Cluster_Mode",
        enumAsRef = true,
        defaultValue = "single",
        description = "Defines the mode in which the server node is running"
)
public enum ClusterMode {

  @JsonProperty("single")
  SINGLE,
  @JsonProperty("cluster")
  CLUSTER;

  public static @Nullable
  ClusterMode fromString(@Nullable String value)
          throws IllegalArgumentException {
    // Matching ignores case by upper-casing first, so "Cluster" gives CLUSTER; null gives null,
    // and an unknown name makes valueOf throw IllegalArgumentException.
    return value == null ? null : ClusterMode.valueOf(value.toUpperCase());
  }

  public String value() {
    return name().toLowerCase();
  }
}
