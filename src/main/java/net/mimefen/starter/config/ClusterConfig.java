/*
 * Ties the cluster file to ClusterSettings: loading needs no extra step, and a fresh
 * ClusterSettings serves as the default.
 */
package net.mimefen.starter.config;

import java.io.IOException;

import net.mimefen.cluster.settings.ClusterSettings;

import org.jetbrains.annotations.NotNull;

/**
 * Cluster settings, read from cluster.json. When that file is absent the node runs in single
 * mode.
 */
public class ClusterConfig extends JsonConfig<ClusterSettings> {

  /**
   * Package-private, so only code in this package, such as Settings, can create it.
   */
  ClusterConfig() {
    super(ConfigFile.CLUSTER, ClusterSettings.class);
  }

  @Override
  void afterLoad() throws IOException {
    // Not needed
  }

  @NotNull
  @Override
  ClusterSettings initDefaults() {
    return new ClusterSettings();
  }

}
