/*
 * Tests loading, changing and saving configuration files. A config object comes from Settings by
 * its ConfigFile kind; load reads JSON or YAML and expands variables, updateData replaces the
 * content and can write it back, and system properties override values taken from the file. The
 * last test checks the ParameterExpansion rules directly.
 */
package net.mimefen.starter.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Map;

import net.mimefen.document.storage.MinIOFileStorageSettings;
import net.mimefen.system.environment.ParameterExpansion;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {

  @TempDir
  Path folder;

  @Test
  void loadsUpdatesAndSavesAJsonFile() throws IOException {
    final File file = folder.resolve("provider-local.json").toFile();
    FileUtils.writeStringToFile(file, "{\"url\": \"${MIMEFEN_TEST_UNSET_URL:-/srv/files}\"}", StandardCharsets.UTF_8);
    // The unset variable falls back to '/srv/files'. The file is flagged CONTAINS_VARIABLES, and a
    // fresh load does not count as a change.
    final LocalFileProviderConfig config = new Settings().get(ConfigFile.PROVIDER_FILE_LOCAL, LocalFileProviderConfig.class);

    assertTrue(config.load(file, null));
    assertEquals("/srv/files", config.getData().getUrl());
    assertEquals(EnumSet.of(ConfigFlag.CONTAINS_VARIABLES), config.getConfigFlags());
    assertFalse(config.isChanged());

    // Passing true writes the new content to the file, and the config then reports itself changed.
    config.updateData("{\"url\": \"/data\", \"sharedUsage\": true}", true);
    assertTrue(config.isChanged());
    final String saved = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    assertTrue(saved.contains("\"url\": \"/data\"") && saved.contains("\"sharedUsage\": true"), saved);
    // Malformed content throws an IOException even when nothing is to be saved.
    assertThrows(IOException.class, () -> config.updateData("{\"url\": [", false));
  }

  @Test
  void loadsYamlWithEnvironmentOverride() throws Exception {
    final File file = folder.resolve("provider-minio.yaml").toFile();
    FileUtils.writeStringToFile(file, "url: http://127.0.0.1:9000\nusername: minio\n", StandardCharsets.UTF_8);
    final MinIOFileProviderConfig config = new Settings().get(ConfigFile.PROVIDER_FILE_MINIO, MinIOFileProviderConfig.class);
    // The property overrides the username read from the file. It is cleared in finally so no later
    // test sees it.
    System.setProperty("mimefen.minio.file.storage.settings.username", "admin");
    try {
      config.load(file, null);
    } finally {
      System.clearProperty("mimefen.minio.file.storage.settings.username");
    }
    final MinIOFileStorageSettings settings = config.getData();
    assertEquals("http://127.0.0.1:9000", settings.getUrl());
    assertEquals("admin", settings.getUsername());
    // generateAsString writes the data back as YAML, keeping the file's url.
    assertTrue(config.generateAsString().contains("url: http://127.0.0.1:9000"));
  }

  @Test
  void missingFileKeepsDefaultsAndMissingFolderIsReadOnly() throws IOException {
    final LocalFileProviderConfig config = new Settings().get(ConfigFile.PROVIDER_FILE_LOCAL, LocalFileProviderConfig.class);
    final File file = folder.resolve("missing").resolve("provider-local.json").toFile();
    // A missing file still loads successfully with default values; because its folder is missing
    // too, the config is flagged READ_ONLY.
    assertTrue(config.load(file, null));
    assertEquals("", config.getData().getUrl());
    assertTrue(config.getConfigFlags().contains(ConfigFlag.READ_ONLY));
    // an empty object is no content, so nothing is written
    assertFalse(config.save(null));
    // The test expects get with the SERVER kind and no class to throw IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> new Settings().get(ConfigFile.SERVER));
  }

  @Test
  void expandsVariables() throws IOException {
    final File file = new File("test.json");
    // ${A} comes from the map, while B and C are unset, so ${B:-2} and ${C:3} both fall back to
    // their defaults.
    assertEquals("a=1 b=2 c=3", ParameterExpansion.expand("a=${A} b=${B:-2} c=${C:3}", Map.of("A", "1"), true, file, null));
    // With false as the third argument, an unresolved variable stays as text; with true, the same
    // input throws an IOException naming the file.
    assertEquals("x=${X}", ParameterExpansion.expand("x=${X}", Map.of(), false, file, null));
    assertEquals("d=${D} e=4", ParameterExpansion.expand("d=$${D} e=${D}", Map.of("D", "4"), true, file, null), "an escape stays text");
    final IOException ex = assertThrows(IOException.class,
        () -> ParameterExpansion.expand("x=${X}", Map.of(), true, file, null));
    assertTrue(ex.getMessage().contains("test.json"));
  }
}
