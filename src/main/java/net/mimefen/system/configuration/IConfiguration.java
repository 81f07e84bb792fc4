package net.mimefen.system.configuration;

import net.mimefen.directories.Directories;
import net.mimefen.directories.TempDirectory;
import net.mimefen.server.worker.converter.FileTypeDetector;
import net.mimefen.starter.config.ISettings;
import net.mimefen.utils.namespace.NamespaceSettings;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for the configuration.
 * This contains all important paths and resources needed by classes
 */
public interface IConfiguration
{

    /**
     * Returns the {@link NamespaceSettings} for this configuration
     *
     * @return the namespace settings
     */
    @NotNull
    NamespaceSettings getNamespace();

    /**
     * {@link Directories} are the directories used to read configuration files
     *
     * @return the configuration directory
     */
    @NotNull
    Directories getDirectories();

    /**
     * Settings of the mimeFen server
     *
     * @return server configuration
     */
    @NotNull
    ISettings getSettings();

    /**
     * Handler, for temporary files
     *
     * @return the temporary data handler
     */
    @NotNull
    TempDirectory getTempDirectory();

    /**
     * Returns the file type detector for the current system.
     *
     * @return handler for checking file types
     */
    @NotNull
    FileTypeDetector getFileTypeDetector();

    /**
     * Server information
     *
     * @return the server information string
     */
    @NotNull
    String getServerNameAndVersion();

    /**
     * Returns the storage client registry for this configuration.
     *
     * @return the storage client registry (never {@code null})
     */
    @NotNull
    StorageClientRegistry getStorageClientRegistry();

    /**
     * Shuts down all resources managed by this configuration.
     */
    void shutdown();

}
