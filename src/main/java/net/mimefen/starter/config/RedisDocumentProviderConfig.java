/*
 * Binds the Redis document provider entry, stored as YAML, to an ordered key-value settings map
 * that starts empty; nothing runs after load.
 */
package net.mimefen.starter.config;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class RedisDocumentProviderConfig extends JsonConfig<RedisDocumentStorageSettings> {

  RedisDocumentProviderConfig() {
    super(ConfigFile.PROVIDER_DOCUMENT_REDIS, RedisDocumentStorageSettings.class);
  }

  @Override
  void afterLoad() throws IOException {
    // Not needed
  }

  @NotNull
  @Override
  RedisDocumentStorageSettings initDefaults() {
    return new RedisDocumentStorageSettings();
  }

}
