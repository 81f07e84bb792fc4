/*
 * Gathers the running server's folders, loaded settings, a temp-folder wrapper and a file type
 * detector, and hands them out through the AbstractConfiguration getters. The namespace is read
 * from the cluster settings on every call rather than cached. shutdown closes
 * storageClientRegistry and nothing else.
 */
package net.mimefen.system.configuration;

import net.mimefen.directories.Directories;
import net.mimefen.directories.DirectoryName;
import net.mimefen.directories.TempDirectory;
import net.mimefen.server.worker.converter.FileTypeDetector;
import net.mimefen.starter.config.ClusterConfig;
import net.mimefen.starter.config.ConfigFile;
import net.mimefen.starter.config.ISettings;
import net.mimefen.system.Constants;
import net.mimefen.utils.namespace.NamespaceSettings;

import org.jetbrains.annotations.NotNull;

/**
 * The configuration of the running server: its folders, settings and shared resources.
 */
public class Configuration extends AbstractConfiguration
{

    /**
     * Product name and version, e.g. "mimeFen 10.0.4.0".
     */
    public static final String SERVER_NAME_AND_VERSION = Constants.PRODUCT_NAME + " "
            + Constants.PRODUCT_VERSION_MAIN + "." + Constants.PRODUCT_VERSION_MINOR + "."
            + Constants.PRODUCT_VERSION_PATCH + "." + Constants.PRODUCT_VERSION_REVISION;

    private final Directories directories;
    private final ISettings settings;
    private final TempDirectory tempDirectory;
    /**
     * Created eagerly, one per configuration, and the same instance is returned to every caller.
     */
    private final FileTypeDetector fileTypeDetector = new FileTypeDetector();

    /**
     * @param directories the checked folders
     * @param settings    the loaded settings
     */
    public Configuration(@NotNull Directories directories, @NotNull ISettings settings)
    {
        this.directories = directories;
        this.settings = settings;
        // The temp wrapper is created once, from the temp folder that Starter has already checked.
        this.tempDirectory = new TempDirectory(directories.getDirectory(DirectoryName.TEMP));
    }

    @NotNull
    @Override
    public NamespaceSettings getNamespace()
    {
        // Looked up on every call. With Settings as the settings, a missing cluster entry raises
        // IllegalArgumentException, and a config of another class raises ClassCastException.
        return settings.get(ConfigFile.CLUSTER, ClusterConfig.class).getData().getNamespaceSettings();
    }

    @NotNull
    @Override
    public Directories getDirectories()
    {
        return directories;
    }

    @NotNull
    @Override
    public ISettings getSettings()
    {
        return settings;
    }

    @NotNull
    @Override
    public TempDirectory getTempDirectory()
    {
        return tempDirectory;
    }

    @NotNull
    @Override
    public FileTypeDetector getFileTypeDetector()
    {
        return fileTypeDetector;
    }

    @NotNull
    @Override
    public String getServerNameAndVersion()
    {
        return SERVER_NAME_AND_VERSION;
    }

    @Override
    public void shutdown()
    {
        // Only the storage client registry is closed here; the folders are removed separately by
        // Starter.
        storageClientRegistry.close();
    }
}
