/*
 * Binds the SMB provider entry, stored as JSON in provider-smb.json, to SmbFileStorageSettings,
 * starting from a fresh settings object with no post-load step. createTestInstance exposes the
 * package-private constructor to tests.
 */
package net.mimefen.starter.config;

import java.io.IOException;

import net.mimefen.document.storage.SmbFileStorageSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.TestOnly;

public class SmbFileProviderConfig extends JsonConfig<SmbFileStorageSettings> {

  @TestOnly
  public static SmbFileProviderConfig createTestInstance() {
    return new SmbFileProviderConfig();
  }

  SmbFileProviderConfig() {
    super(ConfigFile.PROVIDER_FILE_SMB, SmbFileStorageSettings.class);
  }

  @Override
  void afterLoad() throws IOException {
    // Not needed
  }

  @NotNull
  @Override
  SmbFileStorageSettings initDefaults() {
    return new SmbFileStorageSettings();
  }

}
