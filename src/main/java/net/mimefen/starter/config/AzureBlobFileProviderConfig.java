/*
 * Binds the Azure Blob Storage provider entry, read and written as JSON, to
 * AzureBlobFileStorageSettings, starting from a fresh settings object and needing no work after
 * load. The constructor is package-private, so tests elsewhere use createTestInstance.
 */
package net.mimefen.starter.config;

import java.io.IOException;

import net.mimefen.document.storage.AzureBlobFileStorageSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.TestOnly;

public class AzureBlobFileProviderConfig extends JsonConfig<AzureBlobFileStorageSettings> {

  @TestOnly
  public static AzureBlobFileProviderConfig createTestInstance() {
    return new AzureBlobFileProviderConfig();
  }

  AzureBlobFileProviderConfig() {
    super(ConfigFile.PROVIDER_FILE_AZURE_BLOB, AzureBlobFileStorageSettings.class);
  }

  @Override
  void afterLoad() throws IOException {
    // Not needed
  }

  @NotNull
  @Override
  AzureBlobFileStorageSettings initDefaults() {
    return new AzureBlobFileStorageSettings();
  }

}
