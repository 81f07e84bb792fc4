/*
 * Finds a ConfigFile's configuration, typed as a requested Config class or untyped.
 */
package net.mimefen.starter.config;

import org.jetbrains.annotations.NotNull;

public interface ISettings {

  @NotNull
  <T extends Config<?>> T get(ConfigFile configFile, Class<T> configClass);

  @NotNull
  Config<?> get(ConfigFile configFile);

}
