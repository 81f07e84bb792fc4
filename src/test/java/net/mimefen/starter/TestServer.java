/*
 * Builds a server folder holding every non-data directory plus a data folder, both under one root.
 * Tests then only pass that root around and can write configuration files before the start.
 */
package net.mimefen.starter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.mimefen.directories.DirectoryName;

import org.apache.commons.io.FileUtils;

/**
 * Lays out a server folder and a data folder for tests and starts the server on them.
 */
public final class TestServer {

  private TestServer() {
  }

  /**
   * Makes the folders that the server folder must hold.
   */
  public static File serverFolder(Path root) throws IOException {
    final File serverFolder = root.resolve("server").toFile();
    // Only the directories that are not data folders belong in the server folder. forceMkdir also
    // creates parents and accepts a folder that already exists.
    for (DirectoryName directoryName : DirectoryName.values()) {
      if (!directoryName.isDataFolder()) {
        FileUtils.forceMkdir(new File(serverFolder, directoryName.getFolderName()));
      }
    }
    return serverFolder;
  }

  /**
   * Writes a file into the conf folder of the data folder.
   */
  public static void configFile(Path root, String name, String content) throws IOException {
    // writeStringToFile creates missing parent folders, so the conf folder need not exist before
    // the first write.
    FileUtils.writeStringToFile(root.resolve("data").resolve("conf").resolve(name).toFile(), content,
        StandardCharsets.UTF_8);
  }

  public static Starter start(Path root) throws IOException {
    // Each call lays the folders out again, so tests that delete one first must use serverFolder
    // and Starter.start themselves.
    return Starter.start(serverFolder(root), root.resolve("data").toFile());
  }
}
