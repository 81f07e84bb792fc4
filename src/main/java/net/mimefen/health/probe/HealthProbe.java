/*
 * Defines the single operation a health probe offers: check a storage-provider configuration and
 * report a status.
 */
package net.mimefen.health.probe;

import net.mimefen.provider.StorageProviderCheck;
import net.mimefen.server.status.HealthStatus;

import org.jetbrains.annotations.NotNull;

public interface HealthProbe {

  @NotNull
  HealthStatus probe(@NotNull StorageProviderCheck probeConfig);

}
