package net.mimefen.system.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Supplier;

import net.mimefen.document.storage.StorageClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Centralized registry for managing {@link StorageClient} instances in server.
 * <p>
 * This registry stores storage clients using their class as a
 * unique identifier. Only one instance of each storage client type is allowed.
 * The storage clients are stored in a central but thread-safe registry.
 * </p>
 *
 * <p><b>Thread Safety:</b></p>
 * <p>
 * All operations are thread-safe using read/write locks.
 * Multiple threads can read concurrently, while write operations are mutually exclusive.
 * </p>
 */
public class StorageClientRegistry
{

    /**
     * Keyed by class, and not synchronized itself, so every access goes through the lock below.
     * LinkedHashMap keeps insertion order, so close() shuts clients down in the order they were
     * registered.
     */
    private final Map<Class<?>, StorageClient<?>> clients = new LinkedHashMap<>();
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Adds a storage client to the registry.
     * <p>
     * Only one instance of each storage client type (class) is allowed.
     * If a storage client of the same type already exists, the new client will not be added.
     * </p>
     * <p>
     * <b>Thread Safety:</b> This method acquires a write lock and is thread-safe.
     * </p>
     *
     * @param client the storage client to add (must not be null)
     * @return {@code true} if the client was added, {@code false} if a client of the same type already exists
     */
    public boolean add(@NotNull StorageClient<?> client)
    {
        lock.writeLock().lock();
        try {
            // The key is the runtime class, so a client added here is found by get() only with
            // that exact class, not with a supertype or interface.
            Class<?> clientClass = client.getClass();
            if (clients.containsKey(clientClass)) {
                return false;
            }
            clients.put(clientClass, client);
            return true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Retrieves a storage client by its class.
     * <p>
     * <b>Thread Safety:</b> This method acquires a read lock and is thread-safe.
     * </p>
     *
     * @param clientClass the class of the storage client to retrieve (must not be null)
     * @param <T> the type of the storage client
     * @return the storage client instance, or {@code null} if not found
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends StorageClient<?>> T get(@NotNull Class<T> clientClass)
    {
        lock.readLock().lock();
        try {
            // Class.cast(null) returns null, so a missing entry yields null rather than a
            // ClassCastException.
            return clientClass.cast(clients.get(clientClass));
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Checks whether a storage client of the specified type exists in the registry.
     * <p>
     * <b>Thread Safety:</b> This method acquires a read lock and is thread-safe.
     * </p>
     *
     * @param clientClass the class of the storage client to check (must not be null)
     * @return {@code true} if a client of this type exists, {@code false} otherwise
     */
    public boolean contains(@NotNull Class<? extends StorageClient<?>> clientClass)
    {
        lock.readLock().lock();
        try {
            return clients.containsKey(clientClass);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Retrieves a storage client by its class, or creates and registers a new instance if it doesn't exist.
     * <p>
     * If a storage client of the specified type already exists, it is returned.
     * Otherwise, the supplier is invoked to create a new instance,
     * which is then registered and returned within a single write lock.
     * </p>
     * <p>
     * <b>Thread Safety:</b> This method prevents race conditions where multiple
     * threads might try to create the same storage client simultaneously.
     * </p>
     *
     * @param clientClass the class of the storage client to retrieve or create (must not be null)
     * @param supplier factory for creating a new instance if not found (must not be null)
     * @param <T> the type of the storage client
     * @return the existing or newly created storage client instance (never {@code null})
     */
    @SuppressWarnings("unchecked")
    @NotNull
    public <T extends StorageClient<?>> T getOrAdd(
            @NotNull Class<T> clientClass,
            @NotNull Supplier<T> supplier
    ) {
        // First try with read lock for the common case
        lock.readLock().lock();
        try {
            StorageClient<?> existing = clients.get(clientClass);
            if (existing != null) {
                return clientClass.cast(existing);
            }
        } finally {
            // The read lock must be released before the write lock is requested, because
            // ReentrantReadWriteLock cannot upgrade a held read lock and the thread would block
            // forever.
            lock.readLock().unlock();
        }

        // Not found, acquire the write lock to create new instance
        lock.writeLock().lock();
        try {
            // Double-check after acquiring write lock (another thread might have added it)
            StorageClient<?> existing = clients.get(clientClass);
            if (existing != null) {
                return clientClass.cast(existing);
            }

            // Still not found, create and add new instance
            T newClient = supplier.get();
            // The supplier runs while the write lock is held, so it is called at most once per
            // class, and all other registry calls wait until it returns. The entry is keyed by
            // clientClass as passed, not by newClient.getClass() as in add(). If the supplier
            // throws, nothing is stored and finally releases the lock.
            clients.put(clientClass, newClient);
            return newClient;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Closes all registered storage clients and clears the registry.
     * <p>
     * After calling this method, the registry will be empty and can be reused.
     * </p>
     * <p>
     * <b>Thread Safety:</b> This method acquires a write lock and is thread-safe.
     * </p>
     */
    public void close()
    {
        lock.writeLock().lock();
        try {
            for (StorageClient<?> client : clients.values()) {
                try {
                    // A failure in one client's shutdown is swallowed so the remaining clients are
                    // still shut down and the map is still cleared.
                    client.shutdown();
                } catch (Exception ignored) {
                }
            }
            // Clearing after the loop lets add() and getOrAdd() register fresh clients afterwards.
            clients.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

}
