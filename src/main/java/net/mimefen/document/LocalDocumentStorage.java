/*
 * Keeps the document records in a concurrent map inside this JVM, takes ids and revisions from a
 * LocalIdGenerator and leaves the content to the given file storage. Shutdown drops both the ids
 * and the records.
 */
package net.mimefen.document;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.mimefen.document.generator.LocalIdGenerator;
import net.mimefen.document.storage.FileStorage;
import net.mimefen.document.storage.InMemoryStorageClient;
import net.mimefen.provider.StorageProviderCheck;
import net.mimefen.server.status.HealthStatus;
import net.mimefen.system.Constants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Document storage in this JVM's memory.
 */
public class LocalDocumentStorage extends AbstractDocumentStorage<LocalIdGenerator, FileStorage, ConcurrentHashMap<DocumentKey, DocumentInfo>> {

    /**
     * @param storage the file storage that holds the content of the documents
     */
    public LocalDocumentStorage(@NotNull FileStorage storage) {
        super(new LocalIdGenerator(), storage);
        // Sets the state the base class expects here: the map of records, a read-write lock and
        // the flag that turns locking on.
        this.documents = new ConcurrentHashMap<>();
        this.lock = new ReentrantReadWriteLock();
        this.useLock = true;
    }

    @Override
    public void shutdown(boolean force) {
        // The force flag changes nothing here: ids and records are always cleared, and the file
        // storage is not shut down.
        idGenerator.shutdown();
        documents.clear();
    }

    @Override
    @NotNull
    public String getProviderName() {
        return Constants.STORAGE_PROVIDER_LOCAL_NAME;
    }

    @Override
    @Nullable
    public InMemoryStorageClient<?, ?> getClient() {
        // The documents live only in this JVM's memory, so there is no backing client.
        return null;
    }

    @Override
    @NotNull
    public HealthStatus probe(@NotNull StorageProviderCheck probeConfig) {
        // There is nothing external to check, so the probe always reports UP.
        return HealthStatus.createUp();
    }
}
