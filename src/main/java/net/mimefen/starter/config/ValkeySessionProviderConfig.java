/*
 * Binds the Valkey session provider config file to the settings map type, supplies an empty map as
 * defaults and does no extra work after loading.
 */
package net.mimefen.starter.config;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class ValkeySessionProviderConfig extends JsonConfig<ValkeySessionStorageSettings> {

    ValkeySessionProviderConfig() {
        super(ConfigFile.PROVIDER_SESSION_VALKEY, ValkeySessionStorageSettings.class);
    }

    @Override
    void afterLoad() throws IOException {

    }

    @Override
    @NotNull ValkeySessionStorageSettings initDefaults() {
        // A new empty map, so no setting has a default value.
        return new ValkeySessionStorageSettings();
    }
}
