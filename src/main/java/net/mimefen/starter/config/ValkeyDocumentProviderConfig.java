/*
 * Binds the Valkey document provider entry, stored as YAML, to an ordered key-value settings map
 * that starts empty; nothing runs after load.
 */
package net.mimefen.starter.config;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class ValkeyDocumentProviderConfig extends JsonConfig<ValkeyDocumentStorageSettings> {

  ValkeyDocumentProviderConfig() {
    super(ConfigFile.PROVIDER_DOCUMENT_VALKEY, ValkeyDocumentStorageSettings.class);
  }

  @Override
  void afterLoad() throws IOException {
    // Not needed
  }

  @NotNull
  @Override
  ValkeyDocumentStorageSettings initDefaults() {
    return new ValkeyDocumentStorageSettings();
  }

}
