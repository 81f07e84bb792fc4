package net.mimefen.directories;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.TestOnly;
import org.slf4j.helpers.MessageFormatter;

/**
 * Directory in the <tt>temp</tt> directory, whose subfolders are named in the format
 * <tt>"temp-UNIQUEID-TIMESTAMP"</tt>.
 */
public class TempDirectory extends AbstractDirectory {

  /**
   * This counter is separate from the one in Directories, so both may produce the same numbers.
   */
  private static final AtomicInteger UNIQUE_DIR_ID = new AtomicInteger();

  /**
   * Get a temp directory instance for testing.
   *
   * @param file the base directory for the temp instance
   * @return the temp directory instance
   */
  @TestOnly
  public static @NotNull TempDirectory createInstance(
      final @NotNull File file
  ) {
    return new TempDirectory(new DirectoryEntry(file));
  }

  /**
   * Default constructor
   *
   * @param baseDirectory Base directory which is the location where the new created subfolders
   *                      (working directories) will be created.
   */
  public TempDirectory(final @NotNull DirectoryEntry baseDirectory) {
    super(baseDirectory, null);
  }

  @Override
  @NotNull
  String getDirectoryPrefix() {
    // Every call uses up a counter value, so successive calls differ. An example result is
    // "temp-0-" followed by the milliseconds.
    return MessageFormatter.format(
        "temp-{}-{}", UNIQUE_DIR_ID.getAndIncrement(), System.currentTimeMillis()).getMessage();
  }

  @Override
  @NotNull
  String getFilePrefix() {
    return "temp";
  }

  /**
   * Temp files need no follow-up after creation, so this is left empty.
   */
  @Override
  void createdFile(final @NotNull File file) {
    // Nothing to do for created files
  }
}
