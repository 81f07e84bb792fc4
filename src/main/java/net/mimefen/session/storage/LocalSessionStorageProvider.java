package net.mimefen.session.storage;

import net.mimefen.provider.SessionStorageProvider;
import net.mimefen.result.Result;
import net.mimefen.system.Constants;
import net.mimefen.system.configuration.IConfiguration;

import org.jetbrains.annotations.NotNull;

/**
 * Provider for the in-memory session storage. The configuration is not read on creation or on
 * validation.
 */
public class LocalSessionStorageProvider extends SessionStorageProvider {

    /**
     * Creates a new instance of a storage.
     *
     * @param configuration full configuration
     * @return a new instance of a storage client according to configuration
     */
    @Override
    public @NotNull LocalSessionStorage create(@NotNull IConfiguration configuration) {
        try {
            return new LocalSessionStorage();
        } catch (Exception ex) {
            // Any construction failure is wrapped in an unchecked exception, because create
            // declares no checked ones.
            throw new RuntimeException("Unable to initialize the local session storage", ex);
        }
    }

    /**
     * Retrieves the identifier of the storage implementation.
     *
     * @return identifier of the storage implementation
     */
    @Override
    public @NotNull String getName() {
        return Constants.STORAGE_PROVIDER_LOCAL_NAME;
    }

    /**
     * Validates the configuration.
     *
     * @param configuration full configuration
     * @param content Configuration content
     * @return Result of validation
     */
    @Override
    public @NotNull Result validate(
            @NotNull IConfiguration configuration,
            @NotNull String content
    ) {
        // There is nothing to configure, so any content passes validation.
        return Result.SUCCESS;
    }
}
