/*
 * Marker type shared by all storage settings classes; it declares no members.
 */
package net.mimefen.document.storage;

public interface StorageSettings {
}
