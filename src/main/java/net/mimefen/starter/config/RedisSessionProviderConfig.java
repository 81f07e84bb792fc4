/*
 * Binds the Redis session provider entry, stored as YAML, to an ordered key-value settings map
 * that starts empty; nothing runs after load.
 */
package net.mimefen.starter.config;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class RedisSessionProviderConfig extends JsonConfig<RedisSessionStorageSettings> {

  RedisSessionProviderConfig() {
    super(ConfigFile.PROVIDER_SESSION_REDIS, RedisSessionStorageSettings.class);
  }

  @Override
  void afterLoad() throws IOException {
    // Not needed
  }

  @NotNull
  @Override
  RedisSessionStorageSettings initDefaults() {
    return new RedisSessionStorageSettings();
  }

}
