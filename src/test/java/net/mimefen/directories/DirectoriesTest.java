/*
 * Exercises the folder layout kept by Directories, and the temporary folders of TempDirectory,
 * under a JUnit temporary root. The tests follow one order: build the instance, call
 * checkDirectories, then use working folders, path updates or zips. checkDirectories both
 * validates and prepares: it creates the data folders and empties TEMP. The failure cases check
 * the text that getErrorMessage and ResultException carry.
 */
package net.mimefen.directories;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.mimefen.result.ResultException;
import net.mimefen.server.ServerType;
import net.mimefen.starter.TestServer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectoriesTest {

  @TempDir
  Path root;

  @Test
  void laysOutChecksAndMakesWorkingFolders() throws Exception {
    final File data = root.resolve("data").toFile();
    final Directories directories = new Directories(TestServer.serverFolder(root), data);
    final File temp = directories.getDirectoryFile(DirectoryName.TEMP);
    // A stale nested file placed in TEMP before the check, so the check can be shown to empty it.
    FileUtils.writeStringToFile(new File(temp, "old/file.txt"), "x", StandardCharsets.UTF_8);

    // The error message is passed as the assertion message, so a failed check prints its reason.
    assertTrue(directories.checkDirectories(), directories.getErrorMessage());
    // CLUSTER is expected to resolve to the canonical conf folder under the data folder.
    assertEquals(new File(data, "conf").getCanonicalFile(), directories.getDirectoryFile(DirectoryName.CLUSTER));
    assertTrue(new File(data, "keystore").isDirectory(), "data folders are made");
    assertEquals(0, temp.list().length, "TEMP is emptied");

    final DirectoryEntry workingDir = directories.makeWorkingDir(ServerType.TOOLBOX);
    // A working folder's name starts with the lowered server type and a dash.
    assertTrue(workingDir.getFile().getName().startsWith("toolbox-"));
    directories.removeAllWorkingDirs();
    // removeAllWorkingDirs is expected to delete the folders that makeWorkingDir created.
    assertFalse(workingDir.getFile().exists());

    // After updatePath, LOGS is expected to point to a logs folder inside TEMP.
    directories.updatePath(DirectoryName.LOGS);
    assertEquals(new File(temp, "logs"), directories.getDirectoryFile(DirectoryName.LOGS));
  }

  @Test
  void failsOnAMissingServerFolderOrAFileInPlaceOfTemp() throws IOException {
    // defaultInstance on a folder that does not exist fails the check, with a message ending in
    // "does not exist".
    final Directories missing = Directories.defaultInstance(root.resolve("nothing").toFile());
    assertFalse(missing.checkDirectories());
    assertTrue(missing.getErrorMessage().endsWith("does not exist"), missing.getErrorMessage());

    final File data = root.resolve("data").toFile();
    // A plain file named temp in the data folder stands where the TEMP folder should be.
    FileUtils.writeStringToFile(new File(data, "temp"), "x", StandardCharsets.UTF_8);
    final Directories directories = new Directories(TestServer.serverFolder(root), data);
    assertFalse(directories.checkDirectories());
    assertTrue(directories.getErrorMessage().contains("is not a directory"));
    // makeWorkingDir still fails after the failed check, with a ResultException about the
    // temporary folder.
    final ResultException ex = assertThrows(ResultException.class, () -> directories.makeWorkingDir(ServerType.OCR));
    assertTrue(ex.getResult().getMessage().startsWith("Unable to access temporary folder '"));
  }

  @Test
  void zipsAFolder() throws IOException {
    final Directories directories = Directories.defaultInstance(root.toFile());
    final File logs = directories.getDirectoryFile(DirectoryName.LOGS);
    FileUtils.writeStringToFile(new File(logs, "a.log"), "line", StandardCharsets.UTF_8);
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(out)) {
      // The filter accepts every file, and entry names are expected to be relative to LOGS, so the
      // file appears as a.log with no folder prefix.
      directories.getDirectoryAsZip(DirectoryName.LOGS, TrueFileFilter.INSTANCE, zip);
    }
    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()))) {
      assertEquals("a.log", zip.getNextEntry().getName());
      assertEquals("line", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  @Test
  void makesAndRemovesTemporaryFoldersAndFiles() throws ResultException {
    final TempDirectory tempDirectory = TempDirectory.createInstance(root.toFile());
    final File first = tempDirectory.createDirectory();
    final File second = tempDirectory.createDirectory();
    // Two createDirectory calls give two distinct folders, each named with a temp- prefix.
    assertNotEquals(first, second);
    assertTrue(first.getName().startsWith("temp-"));

    final File file = tempDirectory.createFile(first, ".pdf");
    assertTrue(file.isFile() && file.getName().startsWith("temp") && file.getName().endsWith(".pdf"));
    assertTrue(tempDirectory.removeDirectory(first));
    assertFalse(first.exists());
    // Creating a file in a removed folder is expected to fail with a ResultException rather than
    // recreate the folder.
    assertThrows(ResultException.class, () -> tempDirectory.createFile(first, ".pdf"));
  }
}
