/*
 * Creates folders and files below a base directory and deletes folders with everything in them,
 * leaving the names to a subclass through two abstract hooks and a callback. createDirectory gives
 * a folder, createFile puts an empty file in it and reports it through createdFile, and
 * removeDirectory takes the folder away again. Failures surface as ResultException carrying the
 * failing path as parameter.
 */
package net.mimefen.directories;

import java.io.File;
import java.io.IOException;

import net.mimefen.result.Error;
import net.mimefen.result.Result;
import net.mimefen.result.ResultException;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes uniquely named folders below a base directory, files in them, and removes them again. The
 * subclass names the folders and files.
 */
public abstract class AbstractDirectory {

  private final @NotNull DirectoryEntry baseDirectory;
  private final @NotNull Logger logger;

  /**
   * @param baseDirectory the folder below which the folders are made
   * @param logger        logger for the created and removed folders; null uses this class's own
   */
  protected AbstractDirectory(final @NotNull DirectoryEntry baseDirectory,
                              final @Nullable Logger logger) {
    this.baseDirectory = baseDirectory;
    // Falls back to this class's logger, so the debug lines below always have a target.
    this.logger = logger == null ? LoggerFactory.getLogger(AbstractDirectory.class) : logger;
  }

  @NotNull
  abstract String getDirectoryPrefix();

  @NotNull
  abstract String getFilePrefix();

  /**
   * Called with each file createFile has just made, before the file is returned to the caller.
   */
  abstract void createdFile(final @NotNull File file);

  public @NotNull File getBaseDirectory() {
    return baseDirectory.getFile();
  }

  /**
   * Makes a new folder below the base directory, named by {@link #getDirectoryPrefix()}.
   *
   * @return the new folder
   * @throws ResultException TEMPORARY_FOLDER_ERROR if the folder cannot be made
   */
  public @NotNull File createDirectory() throws ResultException {
    final File directory = new File(baseDirectory.getFile(), getDirectoryPrefix());
    // mkdirs also returns false when the folder already exists, so an existing name is reported as
    // an error just like a failed creation.
    if (!directory.mkdirs()) {
      throw new ResultException(Result.build(Error.TEMPORARY_FOLDER_ERROR)
          .addParameter(directory.getAbsolutePath()));
    }
    logger.debug("Created folder '{}'", directory);
    return directory;
  }

  /**
   * Makes a new empty file in the given folder, named by {@link #getFilePrefix()} and the
   * extension, and reports it to {@link #createdFile(File)}.
   *
   * @param directory the folder, e.g. one made by {@link #createDirectory()}
   * @param extension the file extension including the dot, e.g. ".pdf"
   * @return the new file
   * @throws ResultException TEMPORARY_FOLDER_ERROR if the file cannot be made
   */
  public @NotNull File createFile(final @NotNull File directory, final @NotNull String extension)
      throws ResultException {
    try {
      // createTempFile puts a random part between prefix and extension, so repeated calls in one
      // folder give distinct files; a prefix under three characters raises
      // IllegalArgumentException, which is caught below like an I/O failure.
      final File file = File.createTempFile(getFilePrefix(), extension, directory);
      createdFile(file);
      return file;
    } catch (IOException | IllegalArgumentException ex) {
      throw new ResultException(Result.build(Error.TEMPORARY_FOLDER_ERROR, ex)
          .addParameter(directory.getAbsolutePath()));
    }
  }

  /**
   * Removes a folder with its content.
   *
   * @param directory the folder
   * @return true if the folder is gone
   */
  public boolean removeDirectory(final @NotNull File directory) {
    // deleteQuietly removes the folder recursively and never throws; the exists check makes a
    // folder that was already gone count as removed.
    final boolean removed = FileUtils.deleteQuietly(directory) || !directory.exists();
    logger.debug("Removed folder '{}': {}", directory, removed);
    return removed;
  }
}
