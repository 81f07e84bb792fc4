/*
 * Binds the local file provider entry, stored as JSON in provider-local.json, to
 * LocalFileStorageSettings, starting from a fresh settings object with no post-load step.
 * createTestInstance exposes the package-private constructor to tests.
 */
package net.mimefen.starter.config;

import java.io.IOException;

import net.mimefen.document.storage.LocalFileStorageSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.TestOnly;

public class LocalFileProviderConfig extends JsonConfig<LocalFileStorageSettings> {

  @TestOnly
  public static LocalFileProviderConfig createTestInstance() {
    return new LocalFileProviderConfig();
  }

  LocalFileProviderConfig() {
    super(ConfigFile.PROVIDER_FILE_LOCAL, LocalFileStorageSettings.class);
  }

  @Override
  void afterLoad() throws IOException {
    // Not needed
  }

  @NotNull
  @Override
  LocalFileStorageSettings initDefaults() {
    return new LocalFileStorageSettings();
  }

}
