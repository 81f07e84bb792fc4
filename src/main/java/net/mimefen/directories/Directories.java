package net.mimefen.directories;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.mimefen.result.Error;
import net.mimefen.result.Result;
import net.mimefen.result.ResultException;
import net.mimefen.server.ServerType;
import net.mimefen.system.Constants;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the server and data directories and the working directories.
 */
public class Directories {

  private static final Logger LOGGER = LoggerFactory.getLogger(Directories.class);
  /**
   * The counter is static, so directories created by all instances share one sequence. The number
   * plus the timestamp keeps working folder names distinct.
   */
  private static final AtomicInteger UNIQUE_DIR_ID = new AtomicInteger();
  /**
   * Despite the name this is a list. makeWorkingDir appends to it and nothing removes entries, so
   * repeated cleanup visits folders that are already gone.
   */
  private final @NotNull List<DirectoryEntry> workingDirMap = new ArrayList<>();
  /**
   * The constructor fills this with an entry for every DirectoryName. updatePath may later replace
   * an entry.
   */
  private final @NotNull Map<DirectoryName, DirectoryEntry> serverDirMap = new HashMap<>();
  /**
   * Holds the message of the first directory check that failed.
   */
  private @Nullable String errorMessage = "";

  /**
   * Server and data folder are the same folder here.
   */
  @TestOnly
  public static @NotNull Directories defaultInstance(final @NotNull File folder) {
    return new Directories(folder, folder);
  }

  /**
   * Initialize directories
   *
   * @param serverFolder folder that points to the application (e.g. jar file)
   * @param dataFolder   folder for storing data and temporary files
   */
  public Directories(final @NotNull File serverFolder, final @NotNull File dataFolder) {
    initDirectories(serverFolder, dataFolder);
  }

  /**
   * Never null after construction, because initDirectories maps every enum value.
   */
  public @NotNull DirectoryEntry getDirectory(final @NotNull DirectoryName directoryName) {
    return serverDirMap.get(directoryName);
  }

  public @NotNull File getDirectoryFile(final @NotNull DirectoryName directoryName) {
    return getDirectory(directoryName).getFile();
  }

  /**
   * Initializes all necessary configuration and temporary directories of mimeFen.
   *
   * @param serverFolder folder that points to the application (e.g. jar file)
   * @param dataFolder   folder for storing data and temporary files
   */
  private void initDirectories(final @NotNull File serverFolder, final @NotNull File dataFolder) {
    LOGGER.debug("Initializing base folder structure");
    LOGGER.debug("   Environment: {}={}", Constants.ENV_USER_DIR, System.getProperty(Constants.ENV_USER_DIR));

    final DirectoryEntry serverDirectoryEntry = DirectoryEntry.create(serverFolder.getAbsolutePath());
    final DirectoryEntry dataDirectoryEntry = DirectoryEntry.create(dataFolder.getAbsolutePath());

    LOGGER.debug("   Base server folder: {}", serverDirectoryEntry.getFile());
    LOGGER.debug("   Base data folder: {}", dataDirectoryEntry.getFile());

    // An empty folder name maps the name to the base entry itself, for example BASE to the server
    // folder and DATA to the data folder. Names sharing a folder name resolve to the same path.
    for (final DirectoryName directoryName : DirectoryName.values()) {
      if (StringUtils.isEmpty(directoryName.getFolderName())) {
        final DirectoryEntry directoryEntry = directoryName.isDataFolder() ? dataDirectoryEntry : serverDirectoryEntry;
        serverDirMap.put(directoryName, directoryEntry);
        LOGGER.debug("   Directory: {}={}", directoryName, directoryEntry.getFile());
      } else {
        final DirectoryEntry directoryEntry = DirectoryEntry.createSubFolder(directoryName.isDataFolder()
                ? dataDirectoryEntry
                : serverDirectoryEntry, directoryName);
        serverDirMap.put(directoryName, directoryEntry);
        LOGGER.debug("   Directory: {}={}", directoryName, directoryEntry.getFile());
      }
    }
  }

  /**
   * Check directories access.
   *
   * @return true if all necessary directories in server mode can be accessed.
   */
  public boolean checkDirectories() {
    // HashMap order is unspecified. validDirectory may clear or create folders, so how many
    // directories were processed before a failure is not fixed.
    for (Map.Entry<DirectoryName, DirectoryEntry> entry : serverDirMap.entrySet()) {
      final Result result = entry.getValue().validDirectory(entry.getKey());
      if (result.isError()) {
        // Only the first failure is recorded; the remaining directories are not checked.
        errorMessage = result.getMessage();
        return false;
      }
    }

    return true;
  }

  /**
   * Deletes a directory recursively.
   *
   * @param dir directory to delete
   * @return <code>true</code> if all deletions were successful. If a deletion fails, the method
   * stops attempting to delete and returns <code>false</code>.
   */
  private boolean deleteDir(final @NotNull File dir) {
    // A plain file is deleted directly. A directory is emptied depth-first, and work stops at the
    // first failed deletion.
    if (dir.isDirectory()) {
      final String[] children = dir.list();
      if (children == null) {
        return true;
      }
      for (final String child : children) {
        final boolean success = deleteDir(new File(dir, child));
        if (!success) {
          return false;
        }
      }
    }
    // The directory is now empty so delete it
    return dir.delete();
  }

  /**
   * Removes all working directories
   */
  public void removeAllWorkingDirs() {
    for (final DirectoryEntry dir : workingDirMap) {
      removeWorkingDir(dir);
    }
  }

  /**
   * Removes a working directory if it exists
   *
   * @param directoryEntry the working directory to delete
   */
  private void removeWorkingDir(final @NotNull DirectoryEntry directoryEntry) {
    // Delete if directory exists
    if (directoryEntry.getFile().isDirectory()) {
      deleteDir(directoryEntry.getFile());
    }
  }

  /**
   * Creates an working directory in the temp directory in the format
   * <tt>"SERVERTYPE-UNIQUEID-TIMESTAMP"</tt>, with the server type name in lower case.
   *
   * @param serverType the server type
   * @return the working directory
   * @throws ResultException a {@link Result} as exception
   */
  public @NotNull DirectoryEntry makeWorkingDir(final @NotNull ServerType serverType)
          throws ResultException {
    // Working folders are always created under TEMP, which must already exist.
    final DirectoryEntry directoryEntry = getDirectory(DirectoryName.TEMP);

    if (!directoryEntry.getFile().isDirectory()) {
      throw new ResultException(
              Result.build(Error.TEMPORARY_FOLDER_ERROR)
                      .addParameter(directoryEntry.getFile().getAbsolutePath()));
    }

    // For a server type named "Foo" with counter 3 this gives "foo-3-" followed by the current
    // milliseconds.
    final String subFolder = String.format(serverType.getName().toLowerCase() + "-%d-%d",
            UNIQUE_DIR_ID.getAndIncrement(), System.currentTimeMillis());

    final DirectoryEntry newDirectoryEntry = DirectoryEntry.createSubFolder(directoryEntry, subFolder);

    // mkdirs also returns false when the folder already exists, so a clashing name fails instead
    // of reusing the folder. The error reports the temp folder path.
    if (!newDirectoryEntry.getFile().mkdirs()) {
      throw new ResultException(
              Result.build(Error.TEMPORARY_FOLDER_ERROR)
                      .addParameter(directoryEntry.getFile().getAbsolutePath()));
    }

    // It is recorded so that removeAllWorkingDirs deletes it later.
    workingDirMap.add(newDirectoryEntry);

    return newDirectoryEntry;
  }

  /**
   * Updates the path of a specific directory to a subfolder of the temp directory
   *
   * @param directoryName the name of the directory to update
   */
  public void updatePath(final DirectoryName directoryName) {
    // The replacement lives under TEMP. If it cannot be created, the previous entry for this name
    // stays in the map.
    final DirectoryEntry directoryEntry = serverDirMap.get(DirectoryName.TEMP);
    final DirectoryEntry directoryEntryNew = new DirectoryEntry(new File(directoryEntry.getFile(),
            directoryName.getFolderName()));

    try {
      FileUtils.forceMkdir(directoryEntryNew.getFile());
      serverDirMap.put(directoryName, directoryEntryNew);
    } catch (Exception e) {
      // If we cannot create the directory, just use the default
    }
  }

  /**
   * Return the error message.
   *
   * @return the error message or empty string if error does not exist.
   */
  public @NotNull String getErrorMessage() {
    return errorMessage == null ? "" : errorMessage;
  }

  /**
   * Adds all files in the given directory to the output stream, representing a Zip archive.
   *
   * @param directoryName    name of the directory
   * @param fileFilter       filter what files to include
   * @param zipOutputStream the output stream
   * @throws IOException if an I/O error is thrown when accessing the starting file.
   */
  public void getDirectoryAsZip(final @NotNull DirectoryName directoryName,
                                final @NotNull IOFileFilter fileFilter,
                                final @NotNull ZipOutputStream zipOutputStream) throws IOException {
    final DirectoryEntry directoryEntry = serverDirMap.get(directoryName);
    final String dir = directoryEntry.getFile().getAbsolutePath();

    // If dir is "/data/logs" (length 10), dirLength is 11, so "/data/logs/a.log" becomes "a.log".
    final int dirLength = dir.length() + 1; // add one because of folder separator character

    final Collection<File> files = directoryEntry.listFiles(fileFilter);

    for (File file : files) {
      // One missing or unreadable file aborts the whole archive, with the earlier entries already
      // written to the stream.
      if (file.isDirectory() || !file.exists() || !file.canRead()) {
        throw new IOException("Unable to read file '" + file.getAbsolutePath()+"'");
      }

      final File fileName = new File(file.getAbsolutePath().substring(dirLength));

      ZipEntry zipEntry = null;
      try {
        // Only the last name part is used, giving a flat archive. listFiles does not recurse, so
        // no subfolder paths occur.
        zipEntry = new ZipEntry(fileName.getName());
        zipOutputStream.putNextEntry(zipEntry);

        FileUtils.copyFile(file, zipOutputStream);
      } finally {
        // The entry is closed even when copying fails.
        if (zipEntry != null) {
          zipOutputStream.closeEntry();
        }
      }
    }
  }
}
