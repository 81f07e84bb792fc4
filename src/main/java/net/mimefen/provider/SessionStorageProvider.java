/*
 * Base for one kind of session storage: a subclass gives its name, checks a configuration text
 * with validate, and builds the storage from the configuration with create.
 */
package net.mimefen.provider;

import net.mimefen.result.Result;
import net.mimefen.session.storage.SessionStorage;
import net.mimefen.system.configuration.IConfiguration;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the session storage of one provider, e.g. the local one.
 */
public abstract class SessionStorageProvider {

    @NotNull
    public abstract SessionStorage create(@NotNull IConfiguration configuration);

    @NotNull
    public abstract String getName();

    /**
     * @param content the provider's configuration
     * @return SUCCESS if the provider can work with the configuration
     */
    @NotNull
    public abstract Result validate(@NotNull IConfiguration configuration, @NotNull String content);
}
