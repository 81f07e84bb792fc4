/*
 * Binds the MinIO provider entry, stored as YAML in provider-minio.yaml, to
 * MinIOFileStorageSettings, starting from a fresh settings object with no post-load step.
 * createTestInstance exposes the package-private constructor to tests.
 */
package net.mimefen.starter.config;

import java.io.IOException;

import net.mimefen.document.storage.MinIOFileStorageSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.TestOnly;

public class MinIOFileProviderConfig extends JsonConfig<MinIOFileStorageSettings> {

  @TestOnly
  public static MinIOFileProviderConfig createTestInstance() {
    return new MinIOFileProviderConfig();
  }

  MinIOFileProviderConfig() {
    super(ConfigFile.PROVIDER_FILE_MINIO, MinIOFileStorageSettings.class);
  }

  @Override
  void afterLoad() throws IOException {
    // Not needed
  }

  @NotNull
  @Override
  MinIOFileStorageSettings initDefaults() {
    return new MinIOFileStorageSettings();
  }
}
