package net.mimefen.starter.config;

import java.util.LinkedHashMap;

import net.mimefen.document.storage.StorageSettings;
import net.mimefen.system.environment.EnvironmentRoot;

/**
 * Storage settings definitions for a Redis storage
 */
@EnvironmentRoot(prefix = "mimefen.redis.session.storage.settings")
public class RedisSessionStorageSettings extends LinkedHashMap<String, Object>
        implements StorageSettings {

}
