/*
 * Registers one configuration object per file, keyed by the file each object reports, and lets
 * callers look them up by file, optionally cast to a concrete config class.
 */
package net.mimefen.starter.config;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The configurations of the server, one for each configuration file that has a data class.
 */
public class Settings implements ISettings {

  /**
   * An EnumMap keeps the entries in ConfigFile declaration order; files without a config here are
   * simply absent.
   */
  private final Map<ConfigFile, Config<?>> configs = new EnumMap<>(ConfigFile.class);

  public Settings() {
    for (Config<?> config : List.of(
        new ClusterConfig(),
        new LocalFileProviderConfig(),
        new SmbFileProviderConfig(),
        new MinIOFileProviderConfig(),
        new AzureBlobFileProviderConfig(),
        new RedisDocumentProviderConfig(),
        new ValkeyDocumentProviderConfig(),
        new RedisSessionProviderConfig(),
        new ValkeySessionProviderConfig())) {
      // If two configs reported the same file, the later one would replace the earlier.
      configs.put(config.getConfigFile(), config);
    }
  }

  public boolean contains(@NotNull ConfigFile configFile) {
    return configs.containsKey(configFile);
  }

  /**
   * @throws IllegalArgumentException if the file has no configuration here
   */
  @Override
  @NotNull
  public Config<?> get(@NotNull ConfigFile configFile) {
    final Config<?> config = configs.get(configFile);
    if (config == null) {
      throw new IllegalArgumentException("No configuration for '" + configFile.getFileName() + "'");
    }
    return config;
  }

  @Override
  @NotNull
  public <T extends Config<?>> T get(@NotNull ConfigFile configFile, @NotNull Class<T> configClass) {
    // Class.cast throws ClassCastException when the stored config is not of the requested class,
    // for example when CLUSTER is asked for as LocalFileProviderConfig.
    return configClass.cast(get(configFile));
  }
}
