/*
 * Base for event managers; it keeps the in-memory storage client passed at construction so
 * subclasses can use it.
 */
package net.mimefen.session.events;

import net.mimefen.document.storage.InMemoryStorageClient;

public abstract class AbstractEventManager implements EventManager {
    protected InMemoryStorageClient<?, ?> inMemoryStorageClient;

    public AbstractEventManager(InMemoryStorageClient<?, ?> inMemoryStorageClient) {
        this.inMemoryStorageClient = inMemoryStorageClient;
    }

}
