package net.mimefen.starter.config;

import java.util.LinkedHashMap;

import net.mimefen.document.storage.StorageSettings;
import net.mimefen.system.environment.EnvironmentRoot;

/**
 * Storage settings definitions for a Redis storage
 */
@EnvironmentRoot(prefix = "mimefen.redis.document.storage.settings")
public class RedisDocumentStorageSettings extends LinkedHashMap<String, Object>
        implements StorageSettings {

}
