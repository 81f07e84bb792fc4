/*
 * Lists the web services of the server, each with a fixed name that names its working folder.
 */
package net.mimefen.server;

import org.jetbrains.annotations.NotNull;

/**
 * The web services of the server; the name is used for their working folders.
 */
public enum ServerType {
  CONVERTER("Converter"),
  TOOLBOX("Toolbox"),
  PDFA("PDFA"),
  OCR("OCR"),
  SIGNATURE("Signature");

  private final String name;

  ServerType(@NotNull String name) {
    this.name = name;
  }

  /**
   * The returned name differs from name() in case for CONVERTER, TOOLBOX and SIGNATURE.
   */
  public @NotNull String getName() {
    return name;
  }
}
