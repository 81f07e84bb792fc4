/*
 * Holds Valkey session storage settings as an insertion-ordered map from names to values of any
 * type, usable wherever StorageSettings is expected.
 */
package net.mimefen.starter.config;

import java.util.LinkedHashMap;

import net.mimefen.document.storage.StorageSettings;
import net.mimefen.system.environment.EnvironmentRoot;

@EnvironmentRoot(prefix = "mimefen.valkey.session.storage.settings")
public class ValkeySessionStorageSettings extends LinkedHashMap<String, Object> implements StorageSettings { }
