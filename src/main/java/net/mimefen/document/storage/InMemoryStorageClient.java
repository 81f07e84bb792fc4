/*
 * Base for storage clients whose client object lives in memory, with no extra behavior.
 */
package net.mimefen.document.storage;

import org.jetbrains.annotations.NotNull;

public abstract class InMemoryStorageClient<T, T_SETTINGS> extends AbstractStorageClient<T, T_SETTINGS> {

    protected InMemoryStorageClient(@NotNull T client, @NotNull T_SETTINGS settings) {
        super(client, settings);
    }
}
