package net.mimefen.starter.config;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;

import net.mimefen.result.ResultException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

/**
 * Common contract for one configuration file: typed data, its text form, and flags describing the
 * file's state.
 */
public interface Config<T> {

  @NotNull
  T getData();

  Class<T> getType();

  /**
   * Update the data in the configuration.
   *
   * @param data       contains the new data
   * @param saveConfig specifies if the configuration should be saved to a file
   * @throws IOException if the configuration could not be validated or saved
   */
  void updateData(@NotNull T data, boolean saveConfig)
      throws IOException;

  /**
   * Update the data in the configuration.
   *
   * @param content    contains the new data as string
   * @param saveConfig specifies if the configuration should be saved to a file
   * @throws IOException if the configuration could not be validated or saved
   */
  default void updateData(@NotNull String content, boolean saveConfig) throws IOException {
    // Parse failures are rethrown as IOException carrying only the result message, so callers deal
    // with a single exception type.
    try {
      updateData(generateFromString(content), saveConfig);
    } catch (ResultException ex) {
      throw new IOException(ex.getResult().getMessage());
    }
  }

  boolean load(
      @NotNull final File file,
      @Nullable final File schemaFile)
      throws IOException;

  boolean isChanged();

  @NotNull
  ConfigFile getConfigFile();

  @NotNull
  EnumSet<ConfigFlag> getConfigFlags();

  @NotNull
  T generateFromString(@NotNull String content) throws ResultException;

  @NotNull
  String generateAsString() throws ResultException;

  boolean save(@Nullable String content) throws IOException;

  @TestOnly
  void setIgnoreErrors(boolean ignoreErrors);
}
