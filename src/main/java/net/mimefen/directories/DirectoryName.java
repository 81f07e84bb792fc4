package net.mimefen.directories;

import org.jetbrains.annotations.NotNull;

/**
 * Each constant holds a folder name relative to the server or data folder, whether it lies under
 * the data folder, and whether the directory check empties it. An empty name means the base folder
 * itself.
 */
public enum DirectoryName {

  /**
   * Temp folder
   */
  TEMP("temp", true, true),
  /**
   * Base folder
   */
  BASE("", false, false),
  /**
   * Default data folder
   */
  DATA("", true, false),

  /**
   * CONFIG and CLUSTER share "conf", so both resolve to the same directory.
   */
  CONFIG("conf", true, false),

  CLUSTER("conf", true, false),
  KEYSTORE("keystore", true, false),
  /**
   * Resources folder
   */
  RESOURCES("resources", false, false),
  /**
   * Default templates folder
   */
  TEMPLATES("templates", false, false),
  /**
   * Default logs folder
   */
  LOGS("logs", true, false),
  /**
   * Default webservice folder
   */
  WEBSERVICE("webservice", false, false),
  /**
   * Default library folder
   */
  LIB("lib", false, false),
  /**
   * Default pdftools folder
   */
  PDFTOOLS("pdftools", false, false),
  /**
   * Default OutsideIn folder
   */
  OUTSIDEIN("outsidein", false, false),
  /**
   * Default Tesseract folder
   */
  TESSERACT("tesseract", false, false),
  /**
   * Default Chromium folder
   */
  CHROMIUM("chromium", false, false),
  /**
   * Default ImageMagick folder
   */
  IMAGEMAGICK("imagemagick", false, false);

  private final String folderName;
  private final boolean isDataFolder;
  /**
   * Only TEMP is cleaned. The check deletes its content on every run.
   */
  private final boolean clean;

  DirectoryName(final @NotNull String folderName, final boolean isDataFolder, final boolean clean) {
    this.folderName = folderName;
    this.isDataFolder = isDataFolder;
    this.clean = clean;

  }

  public String getFolderName() {
    return folderName;
  }

  public boolean isDataFolder() {
    return isDataFolder;
  }

  public boolean isCleanFolder() {
    return clean;
  }

}
