/*
 * Settings for SMB storage, using only the common file storage fields.
 */
package net.mimefen.document.storage;

import net.mimefen.system.environment.EnvironmentRoot;

@EnvironmentRoot(prefix = "mimefen.smb.file.storage.settings")
public class SmbFileStorageSettings extends FileStorageSettings {

}
