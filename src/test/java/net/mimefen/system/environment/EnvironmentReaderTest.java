/*
 * Tests how EnvironmentReader fills a settings object from a map of environment variables,
 * properties and files. Names are derived from a prefix plus field names: upper case with
 * underscores for variables, dotted lower case for properties. A variable beats a property for the
 * same setting, and a 'file:' value is read from that file. A value that can't be used is skipped
 * while the scan goes on.
 */
package net.mimefen.system.environment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import net.mimefen.cluster.settings.ClusterMode;
import net.mimefen.cluster.settings.ClusterRole;
import net.mimefen.cluster.settings.ClusterSettings;
import net.mimefen.document.storage.AzureBlobFileStorageSettings;
import net.mimefen.document.storage.AzureBlobFileStorageSettings.AuthenticationType;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnvironmentReaderTest {

  @TempDir
  Path folder;

  /**
   * recursive lets the scan enter nested fields, and create asks it to build the nested instance.
   * Nested offers only a constructor taking a String, and the test expects that field to stay
   * null.
   */
  @EnvironmentRoot(prefix = "mimefen.test", recursive = true)
  static class Root {
    @Environment(name = "nested", instance = @EnvironmentInstance(create = true))
    Nested nested;
    @Environment(name = "name")
    String name = "";
  }

  static class Nested {
    Nested(String value) {
    }
  }

  @Test
  void fillsSettingsFromVariablesPropertiesAndFiles() throws IOException {
    final File secret = folder.resolve("secret").toFile();
    FileUtils.writeStringToFile(secret, "s3cr3t\n", StandardCharsets.UTF_8);
    final Properties properties = new Properties();
    properties.setProperty("mimefen.cluster.settings.role", "coordinator");
    properties.setProperty("mimefen.cluster.settings.mode", "single");

    final ClusterSettings settings = new ClusterSettings();
    // The map mixes a usable mode, an unparsable timeout, a file reference for the secret key, a
    // nested namespace value, and a variable with a foreign OTHER_ prefix that must be ignored.
    EnvironmentReader.forInstance(settings)
        .withEnvironment(Map.of(
            "MIMEFEN_CLUSTER_SETTINGS_MODE", "cluster",
            "MIMEFEN_CLUSTER_SETTINGS_CONNECT_TIMEOUT", "not a number",
            "MIMEFEN_CLUSTER_SETTINGS_SECRET_KEY", "file:" + secret.getAbsolutePath(),
            "MIMEFEN_CLUSTER_SETTINGS_NAMESPACE_ORG", "acme",
            "OTHER_CLUSTER_SETTINGS_NAME", "ignored"))
        .withProperties(properties)
        .scan();

    // the variable wins over the property, the property fills what no variable sets
    assertEquals(ClusterMode.CLUSTER, settings.getMode());
    assertEquals(ClusterRole.COORDINATOR, settings.getRole());
    // The file holds 's3cr3t\n', and the setting comes back without the trailing newline.
    assertEquals("s3cr3t", settings.getSecretKey());
    assertEquals("acme", settings.getNamespaceSettings().getOrg());
    // 'not a number' is skipped, so the timeout keeps its default of 60_000.
    assertEquals(60_000, settings.getTimeout());
    // The OTHER_ variable does not match the prefix, so the name stays empty.
    assertEquals("", settings.getName());

    // an enum setting is read by its name in any case
    final AzureBlobFileStorageSettings azure = new AzureBlobFileStorageSettings();
    EnvironmentReader.forInstance(azure)
        .withEnvironment(Map.of("MIMEFEN_AZURE_BLOB_FILE_STORAGE_SETTINGS_AUTHENTICATION_TYPE", "connection_string"))
        .scan();
    assertEquals(AuthenticationType.CONNECTION_STRING, azure.getAuthenticationType());

    // a nested object that can't be made is left out, and the scan goes on
    final Root root = new Root();
    EnvironmentReader.forInstance(root).withEnvironment(Map.of("MIMEFEN_TEST_NESTED", "x", "MIMEFEN_TEST_NAME", "set")).scan();
    assertNull(root.nested);
    // The name field is still filled even though the nested field before it could not be made.
    assertEquals("set", root.name);
  }
}
