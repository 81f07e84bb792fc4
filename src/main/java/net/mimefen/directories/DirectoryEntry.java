package net.mimefen.directories;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import net.mimefen.result.Error;
import net.mimefen.result.Result;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.helpers.MessageFormatter;

/**
 * Represents a folder containing a name and directory type information.
 */
public class DirectoryEntry {

  /**
   * This is the canonical path, or "." when canonicalisation fails.
   */
  private final @NotNull File file;

  /**
   * Create a folder instance based on a given file. If the given file is <code>null</code> the
   * current working directory will be chosen.
   *
   * @param directory file instance
   */
  @SuppressWarnings("SpellCheckingInspection")
  public DirectoryEntry(final @Nullable File directory) {
    File file;

    try {
      if (directory == null) {
        file = new File(".").getCanonicalFile();
      } else {
        // On Linux a drive prefix is dropped and backslashes become slashes. For example
        // "C:\data\x" becomes "/data/x".
        if (SystemUtils.IS_OS_LINUX) {
          String path = directory.getPath();
          if (path.matches("^[a-zA-Z]:.*")) {
            path = path.split(":")[1];
          }
          path = path.replace('\\', '/');
          file = new File(path).getCanonicalFile();
        } else {
          file = directory.getCanonicalFile();
        }
      }
    } catch (IOException ex) {
      // The fallback is relative and not canonical, so it depends on the current working
      // directory.
      file = new File(".");
    }

    this.file = file;
  }

  /**
   * Create a directory.
   *
   * @param folder     folder name
   * @return the instance
   */
  static @NotNull DirectoryEntry create(final @Nullable String folder) {
    // A null or empty name selects the current working directory.
    return new DirectoryEntry(folder != null && !folder.isEmpty() ? new File(folder) : null);
  }

  /**
   * Create a subfolder with a given name and folder information based on parent folder.
   *
   * @param folder      folder instance
   * @param subFolder sub folder name
   * @return the instance
   */
  static @NotNull DirectoryEntry createSubFolder(final @NotNull DirectoryEntry folder,
                                                 final @NotNull DirectoryName subFolder) {
    return new DirectoryEntry(new File(folder.getFile(), subFolder.getFolderName()));
  }

  /**
   * Create a subfolder with a given name and folder information based on parent folder.
   *
   * @param folder      folder instance
   * @param subFolder sub folder name
   * @return the instance
   */
  static @NotNull DirectoryEntry createSubFolder(final @NotNull DirectoryEntry folder,
                                                 final @Nullable String subFolder) {
    // A null name gives the parent folder itself.
    return new DirectoryEntry(new File(folder.getFile(), subFolder == null ? "" : subFolder));
  }

  /**
   * Return the file instance.
   *
   * @return the file
   */
  public @NotNull File getFile() {
    return file;
  }

  /**
   * Removes the content of a directory.
   *
   * @param dir directory
   * @return true if successful otherwise false
   */
  private boolean deleteDirContent(final @NotNull File dir) {

    // The listing includes dir itself, which is skipped, so only the content is removed and the
    // directory stays.
    final Collection<File> files =
            FileUtils.listFilesAndDirs(dir, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);

    for (final File file : files) {
      // Skip root directory
      if (file.equals(dir)) {
        continue;
      }

      // Stops at the first entry that cannot be deleted and reports failure.
      if (!FileUtils.deleteQuietly(file)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Determines whether a path contains entries.
   *
   * @param path the path
   * @return true if directory exists and contains no entry otherwise false.
   * @throws IOException if something goes wrong.
   */
  public boolean isEmpty(final @NotNull Path path) throws IOException {
    // A missing path or a plain file counts as not empty.
    if (Files.isDirectory(path)) {
      // wrap in try-with-resources, so the directory stream is always closed
      try (final DirectoryStream<Path> directory = Files.newDirectoryStream(path)) {
        return !directory.iterator().hasNext();
      }
    } else {
      return false;
    }
  }

  /**
   * Check if passed directory exists and the current user of mimeFen has write access.<br>
   * If the directory exists and the type of directory entry does not allow to clean the directory
   * entry the result is always success.<br>
   * If the directory exists and the type of directory entry allows the directory entry to clean the
   * directory entry then (a) the content of the directory is deleted (b) the current user of mimeFen
   * must have write access to clean the directory (result is error if the current user has not the
   * greatest need permissions)<br>
   * If the directory does not exists and the type of directory entry allows the directory entry to
   * clean the directory entry then (a) the directory is created (b) the current user of mimeFen must
   * have write access to create the directory (result is error if the current user has not the
   * greatest need permissions).
   *
   * @param directoryName directory name for displaying where the error is occurring.
   * @return The function return the result of this operation. If an error is occurring the result
   * is an error result.
   */
  Result validDirectory(final @NotNull DirectoryName directoryName) {
    // Clean folders are emptied if they exist and created if missing. An existing plain file is an
    // error.
    final boolean cleanFolder = directoryName.isCleanFolder();
    if (cleanFolder) {
      if (file.isFile()) {
        return Result.build(Error.INTERNAL_ERROR)
                .replaceDefaultMessage(
                        MessageFormatter.format("The path '{}' is not a directory", file)
                                .getMessage());
      } else {
        try {
          if (file.isDirectory()) {
            if (!deleteDirContent(file)) {
              return Result.build(Error.INTERNAL_ERROR)
                      .replaceDefaultMessage(
                              MessageFormatter.format("Unable to delete directory '{}'", file)
                                      .getMessage());
            }
          } else {
            FileUtils.forceMkdir(file);
          }

          // If the folder is still not empty, control falls through to the checks below, which
          // accept any existing directory.
          if (isEmpty(file.toPath())) {
            return Result.SUCCESS;
          }
        } catch (IOException ex) {
          return Result.build(Error.INTERNAL_ERROR)
                  .replaceDefaultMessage(MessageFormatter.format(
                          "Directory '{}' does not exist. Unable to create the directory.", file)
                          .getMessage());
        }
      }
    }

    // Non-clean folders must already be directories. Only a data folder that does not exist at all
    // is created.
    if (file.isDirectory()) {
      return Result.SUCCESS;
    } else {
      if (!directoryName.isDataFolder() || file.exists()) {
        return Result.build(Error.INTERNAL_ERROR)
                .replaceDefaultMessage(
                        MessageFormatter.format("Directory '{}' does not exist", file)
                                .getMessage());
      } else {
        try {
          FileUtils.forceMkdir(file);
        } catch (IOException ex) {
          return Result.build(Error.INTERNAL_ERROR)
                  .replaceDefaultMessage(
                          MessageFormatter.format("Directory '{}' does not exist", file)
                                  .getMessage());
        }
      }
    }
    return Result.SUCCESS;
  }

  /**
   * Returns all files in the given directory, without searching subdirectories
   *
   * @param fileFilter filter what files to include
   */
  public Collection<File> listFiles(final @NotNull IOFileFilter fileFilter) {
    // A null directory filter means subdirectories are not searched, and only files are returned.
    return FileUtils.listFiles(file, fileFilter, null);
  }

}
