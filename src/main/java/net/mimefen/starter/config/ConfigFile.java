/*
 * Describes each configuration file the server knows: the name used in log messages, its text
 * format, the folder and file name it lives under, whether the starter loads it, an optional
 * schema path and the REST configuration type it maps to. Only SERVER, APPLICATION and USER are
 * XML with a schema; all others are JSON or YAML without one. PROVIDER is the only entry the
 * starter does not load, and CLUSTER is the only one stored under the cluster folder.
 */
package net.mimefen.starter.config;

import java.io.File;

import net.mimefen.directories.DirectoryName;
import net.mimefen.ws.rest.config.ConfigurationType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum ConfigFile {
  /**
   * Schema paths are built with the platform separator, so on Unix this becomes
   * schemas/configuration/server.xsd.
   */
  SERVER("server", ConfigFormat.XML,
      DirectoryName.CONFIG, "server.xml", true,
      "schemas" + File.separator + "configuration" + File.separator + "server.xsd",
      ConfigurationType.SERVER),
  APPLICATION("application", ConfigFormat.XML,
      DirectoryName.CONFIG, "application.xml", true,
      "schemas" + File.separator + "configuration" + File.separator + "application.xsd",
      ConfigurationType.APPLICATION),
  USER("user", ConfigFormat.XML, DirectoryName.CONFIG, "users.xml", true,
      "schemas" + File.separator + "configuration" + File.separator + "users.xsd",
      ConfigurationType.USER),
  /**
   * A null configuration type, as here and on every provider file, document and session entry,
   * means the entry has no REST configuration type.
   */
  INTERNAL("internal", ConfigFormat.JSON, DirectoryName.CONFIG, "internal.json", true,
      "", null),
  CLUSTER("cluster", ConfigFormat.JSON, DirectoryName.CLUSTER, "cluster.json", true,
      "", ConfigurationType.CLUSTER),
  PROVIDER("provider", ConfigFormat.JSON, DirectoryName.CONFIG, "provider.json", false,
          "", ConfigurationType.PROVIDER),
  PROVIDER_FILE_LOCAL("local provider", ConfigFormat.JSON, DirectoryName.CONFIG,
          "provider-local.json", true, "", null),
  PROVIDER_FILE_SMB("SMB provider", ConfigFormat.JSON, DirectoryName.CONFIG,
          "provider-smb.json", true, "", null),
  PROVIDER_FILE_MINIO("MinIO provider", ConfigFormat.YAML, DirectoryName.CONFIG, "provider-minio.yaml", true,
          "", null),
  PROVIDER_DOCUMENT_REDIS("Redis provider", ConfigFormat.YAML, DirectoryName.CONFIG, "provider-redis.yaml", true,
          "", null),
  PROVIDER_DOCUMENT_VALKEY("Valkey provider", ConfigFormat.YAML, DirectoryName.CONFIG,
          "provider-valkey.yaml", true, "", null),
  PROVIDER_SESSION_REDIS("Redis provider", ConfigFormat.YAML, DirectoryName.CONFIG, "provider-redis.yaml", true,
          "", null),
  PROVIDER_SESSION_VALKEY("Valkey provider", ConfigFormat.YAML, DirectoryName.CONFIG,
          "provider-valkey.yaml", true, "", null),
  PROVIDER_FILE_AZURE_BLOB("Azure Blob Storage provider", ConfigFormat.JSON, DirectoryName.CONFIG,
          "provider-azure-blob.json", true, "", null);

  private final String fileName;
  private final boolean hasSchema;
  private final String schema;
  private final DirectoryName directoryName;
  private final String logMessageName;
  private final ConfigFormat format;
  private final boolean loadInStarter;
  private final ConfigurationType configurationType;

  ConfigFile(
          @NotNull final String logMessageName, @NotNull final ConfigFormat format,
          @NotNull DirectoryName directoryName,
          @NotNull String fileName,
          boolean loadInStarter,
          @NotNull String schema,
          @Nullable ConfigurationType configurationType) {
    this.logMessageName = logMessageName;
    this.format = format;
    this.directoryName = directoryName;
    this.fileName = fileName;
    this.loadInStarter = loadInStarter;
    // hasSchema is derived rather than passed in: an empty schema string, as every JSON and YAML
    // entry uses, means no schema.
    this.hasSchema = !schema.isEmpty();
    this.schema = schema;
    this.configurationType = configurationType;
  }

  @NotNull
  public String getFileName() {
    return fileName;
  }

  @NotNull
  public DirectoryName getDirectoryName() {
    return directoryName;
  }

  public boolean hasSchema() {
    return hasSchema;
  }

  @NotNull
  public String getSchema() {
    return schema == null ? "" : schema;
  }

  @NotNull
  public String getLogMessageName() {
    return logMessageName;
  }

  @NotNull
  public ConfigFormat getFormat() {
    return format;
  }

  /**
   * False only for PROVIDER.
   */
  public boolean isLoadInStarter() {
    return loadInStarter;
  }

  @Nullable
  public ConfigurationType getConfigurationType() {
    return configurationType;
  }
}
