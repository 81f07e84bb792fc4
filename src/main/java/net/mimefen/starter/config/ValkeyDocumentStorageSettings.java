/*
 * Keeps Valkey document storage settings as free-form keys in insertion order, tagged with the
 * environment prefix mimefen.valkey.document.storage.settings.
 */
package net.mimefen.starter.config;

import java.util.LinkedHashMap;

import net.mimefen.document.storage.StorageSettings;
import net.mimefen.system.environment.EnvironmentRoot;

@EnvironmentRoot(prefix = "mimefen.valkey.document.storage.settings")
public class ValkeyDocumentStorageSettings extends LinkedHashMap<String, Object>
        implements StorageSettings {

}
