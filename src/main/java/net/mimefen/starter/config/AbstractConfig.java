/*
 * Base for configuration holders that keep one settings object of type T in memory and report its
 * state through a shared flag set. The constructor fills data from the subclass's defaults; load,
 * implemented by subclasses, records the backing file, and save writes text to that file, so save
 * only works after load. setData marks the config CHANGED, write checks and save maintain
 * READ_ONLY, and subclasses manage CONTAINS_VARIABLES.
 */
package net.mimefen.starter.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import net.mimefen.result.ResultException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

public abstract class AbstractConfig<T> implements Config<T> {

  protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractConfig.class);
  protected final ConfigFile configFile;
  @Nullable
  protected File configFileName;
  protected final Class<T> type;
  protected T data;
  protected boolean ignoreErrors;
  protected EnumSet<ConfigFlag> configFlags;

  /**
   * initDefaults runs here before any subclass constructor body, so an override must not depend on
   * subclass instance fields being set.
   */
  AbstractConfig(@NotNull final ConfigFile configFile, @NotNull final Class<T> type) {
    this.ignoreErrors = true;
    this.configFlags = EnumSet.noneOf(ConfigFlag.class);
    this.type = type;
    this.configFile = configFile;
    this.data = initDefaults();
  }

  @Override
  public boolean isChanged() {
    return configFlags.contains(ConfigFlag.CHANGED);
  }

  @Override
  public Class<T> getType() {
    return type;
  }

  @NotNull
  abstract T initDefaults();

  public void setData(@NotNull T data) throws IOException {
    // Validation runs first, so a rejected object leaves both the old data and the CHANGED flag as
    // they were.
    validate(data);
    changed();
    this.data = data;
  }

  @Override
  @NotNull
  public T getData() {
    return data;
  }

  protected abstract void validate(@NotNull T data) throws IOException;

  /**
   * Only the two-character sequence "${" counts, e.g. "port: ${PORT}" yields true while "cost $5
   * {x}" yields false.
   */
  protected boolean hasVariables(@NotNull String content) {
    return StringUtils.contains(content, "${");
  }

  @Override
  public abstract boolean load(
      @NotNull final File file,
      @Nullable final File schemaFile)
      throws IOException;

  /**
   * An existing path that is a folder or not writable makes the config read-only; otherwise the
   * parent folder must exist and be writable, so a file not yet created in a writable folder still
   * clears READ_ONLY.
   */
  protected void checkWriteAccess(@NotNull File file) {
    if (file.exists() && (!file.isFile() || !file.canWrite())) {
      configFlags.add(ConfigFlag.READ_ONLY);
      return;
    }
    File parentFolder = file.getParentFile();
    if (!parentFolder.exists() || !parentFolder.isDirectory() || !parentFolder.canWrite()) {
      configFlags.add(ConfigFlag.READ_ONLY);
      return;
    }
    configFlags.remove(ConfigFlag.READ_ONLY);
  }

  @Override
  public boolean save(@Nullable String content) throws IOException {
    if (configFileName == null) {
      LOGGER.warn("The configuration file cannot be saved because no file name is defined");
      throw new IOException("The configuration file cannot be saved because no file name is defined");
    }
    try {
      if (content == null) {
        content = generateAsString();
      }
      // Empty text, such as the empty string a subclass may produce for empty data, means nothing
      // is written and false is returned.
      if (StringUtils.isEmpty(content)) {
        return false;
      }
    } catch (ResultException ex) {
      throw new IOException(ex.getResult().getMessage());
    }
    if (configFileName.exists() && !configFileName.canWrite()) {
      configFlags.add(ConfigFlag.READ_ONLY);
      String message = MessageFormatter.format(
          "The configuration file '{}' is not writable, maybe the file or folder is write-protected",
          configFileName).getMessage();
      LOGGER.warn(message);
      throw new IOException(message);
    }
    FileUtils.writeStringToFile(
        configFileName, content, StandardCharsets.UTF_8);
    // A successful write clears READ_ONLY but leaves CHANGED set.
    configFlags.remove(ConfigFlag.READ_ONLY);
    return true;
  }

  @Override
  @NotNull
  public abstract T generateFromString(@NotNull String content)
      throws ResultException;

  @Override
  @NotNull
  public abstract String generateAsString() throws ResultException;

  @Override
  @TestOnly
  public void setIgnoreErrors(boolean ignoreErrors) {
    this.ignoreErrors = ignoreErrors;
  }

  @Override
  @NotNull
  public ConfigFile getConfigFile() {
    return configFile;
  }

  @Override
  @NotNull
  public EnumSet<ConfigFlag> getConfigFlags() {
    return configFlags;
  }

  protected void changed() {
    this.configFlags.add(ConfigFlag.CHANGED);
  }
}
