/*
 * Tests starting and stopping the server on temporary folders. A normal start reads configuration
 * files from the data folder's conf folder, expands variables in them, empties the temp folder and
 * registers itself as the single instance until stop. The failing starts show that a missing
 * server folder or an unresolved variable ends the start with an IOException naming the cause.
 */
package net.mimefen.starter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import net.mimefen.cluster.settings.ClusterMode;
import net.mimefen.directories.DirectoryName;
import net.mimefen.starter.config.ClusterConfig;
import net.mimefen.starter.config.ConfigFile;
import net.mimefen.starter.config.ConfigFlag;
import net.mimefen.system.configuration.IConfiguration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StarterTest {

  @TempDir
  Path root;

  @Test
  void startsWithConfigurationFilesAndStops() throws IOException {
    // The variable is meant to be unset, so its ':-' default 'blue' is used and the loaded file is
    // flagged CONTAINS_VARIABLES.
    TestServer.configFile(root, "cluster.json",
        "{\"mode\": \"cluster\", \"name\": \"${MIMEFEN_TEST_UNSET_NAME:-blue}\"}");
    TestServer.configFile(root, "provider-local.json", "{\"sharedUsage\": true}");
    // A file placed in the temp folder before the start lets the test check that start empties
    // that folder.
    final File leftOver = root.resolve("data/temp/left-over.txt").toFile();
    leftOver.getParentFile().mkdirs();
    leftOver.createNewFile();

    final Starter starter = TestServer.start(root);
    try {
      // Starter.getInstance returns the running starter; after stop it is expected to return null.
      assertSame(starter, Starter.getInstance());
      final IConfiguration configuration = starter.getConfiguration();
      final ClusterConfig clusterConfig =
          configuration.getSettings().get(ConfigFile.CLUSTER, ClusterConfig.class);
      assertEquals(ClusterMode.CLUSTER, clusterConfig.getData().getMode());
      assertEquals("blue", clusterConfig.getData().getName());
      assertTrue(clusterConfig.getConfigFlags().contains(ConfigFlag.CONTAINS_VARIABLES));
      assertTrue(configuration.getSettings().get(ConfigFile.PROVIDER_FILE_LOCAL,
          net.mimefen.starter.config.LocalFileProviderConfig.class).getData().isSharedUsage());
      assertEquals("mimeFen 10.0.4.0", configuration.getServerNameAndVersion());
      assertFalse(leftOver.exists(), "the temporary folder is emptied at the start");
      assertEquals(configuration.getDirectories().getDirectoryFile(DirectoryName.TEMP),
          configuration.getTempDirectory().getBaseDirectory());
    } finally {
      // Stopping in finally means a failed assertion still leaves no registered instance behind
      // for later tests.
      starter.stop();
    }
    assertNull(Starter.getInstance());
    // The health check still answers after stop and reports the server as down.
    assertTrue(starter.getHealthCheckHolder().isServerDown());
  }

  @Test
  void stopsWhenAFolderIsMissing() throws IOException {
    final File serverFolder = TestServer.serverFolder(root);
    // Without the lib folder, start is expected to throw an IOException whose message names the
    // missing folder.
    new File(serverFolder, "lib").delete();
    final IOException ex = assertThrows(IOException.class,
        () -> Starter.start(serverFolder, root.resolve("data").toFile()));
    assertTrue(ex.getMessage().contains("lib' does not exist"), ex.getMessage());
  }

  @Test
  void stopsOnAnUnresolvedVariable() throws IOException {
    // Without a ':-' default the unset variable can't be resolved, and the error names the file it
    // came from.
    TestServer.configFile(root, "cluster.json", "{\"name\": \"${MIMEFEN_TEST_UNSET_NAME}\"}");
    final IOException ex = assertThrows(IOException.class, () -> TestServer.start(root));
    assertTrue(ex.getMessage().contains("cluster.json"), ex.getMessage());
  }
}
