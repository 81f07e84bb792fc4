package net.mimefen.system.configuration;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract base class for {@link IConfiguration} implementations that provides a fully
 * thread-safe registry for {@link StorageClient} instances.
 *
 * <p>The registry thread-safety is fully handled by this abstract base class, so subclasses do not need
 * to implement any synchronization logic for storage client access.</p>
 *
 * <p><b>Thread Safety:</b></p>
 * <p>All public methods are thread-safe and can be called concurrently from multiple threads.</p>
 *
 * @see StorageClientRegistry for detailed information about storage client management
 */
public abstract class AbstractConfiguration implements IConfiguration
{

    /**
     * Thread-safe registry for {@link StorageClient} instances.
     */
    protected final StorageClientRegistry storageClientRegistry = new StorageClientRegistry();

    /**
     * Returns the storage client registry for this configuration.
     *
     * @return the storage client registry (never {@code null})
     * @see StorageClientRegistry
     */
    @NotNull
    @Override
    public StorageClientRegistry getStorageClientRegistry()
    {
        // The same registry instance is returned on every call, because the field is final and
        // created once per configuration object, so all callers share one set of storage clients.
        return storageClientRegistry;
    }

}
