package net.mimefen.session.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.mimefen.document.storage.StorageClient;
import net.mimefen.id.SessionId;
import net.mimefen.provider.StorageProviderCheck;
import net.mimefen.server.status.HealthStatus;
import net.mimefen.session.IntfSessionData;
import net.mimefen.session.generator.LocalSessionIdGenerator;
import net.mimefen.session.generator.SessionIdGenerator;
import net.mimefen.system.Constants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Session storage keeping the sessions in local memory.
 */
public class LocalSessionStorage extends AbstractSessionStorage<ConcurrentHashMap<SessionId, IntfSessionData>> {

    public LocalSessionStorage() {
        // A lock is created, but useLock is false, so shutdown runs without taking it.
        this.lock = new ReentrantReadWriteLock();
        this.sessions = new ConcurrentHashMap<>();
        this.useLock = false;
    }

    @Override
    protected @NotNull SessionIdGenerator provideIdGeneratorInstance() {
        return new LocalSessionIdGenerator();
    }

    /**
     * Shuts down session storage.
     *
     * @param isClusterMode Cluster mode to close only local sessions.
     */
    @Override
    public void shutdown(boolean isClusterMode) {
        if (this.useLock)
            this.lock.writeLock().lock();

        try {
            for (Map.Entry<SessionId, IntfSessionData> entry : this.sessions.entrySet()) {
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("Session manager: Ending session: {}", entry.getValue().getSessionId());
                terminateSession(entry.getKey());
            }

            // Every session was terminated above; this drains the expired list.
            processExpiration();
        } finally {
            if (this.useLock)
                this.lock.writeLock().unlock();
        }
    }

    /**
     * Gets the name of the storage client implementation
     *
     * @return the storage client name
     */
    @Override
    public @NotNull String getProviderName() {
        // The same identifier that LocalSessionStorageProvider.getName returns.
        return Constants.STORAGE_PROVIDER_LOCAL_NAME;
    }

    @Override
    public @Nullable StorageClient<?> getClient() {
        // Sessions live only in this JVM's memory, so there is no backing client.
        return null;
    }

    @Override
    public @NotNull HealthStatus probe(@NotNull StorageProviderCheck storageProviderCheck) {
        // There is nothing external to check, so the probe always reports UP.
        return HealthStatus.createUp();
    }
}
