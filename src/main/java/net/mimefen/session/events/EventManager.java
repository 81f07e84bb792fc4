package net.mimefen.session.events;

import java.util.concurrent.RejectedExecutionException;

import org.jetbrains.annotations.NotNull;

/**
 * Queues storage events for handling. Callers must expect a RejectedExecutionException after
 * shutdown or when capacity runs out.
 */
public interface EventManager {
    /**
     * Enqueue and execute a storage event.
     *
     * @param event Event to add to queue.
     * @throws RejectedExecutionException if executor has been shutdown or if it has no more
     *                                    capacity
     */
    void enqueueMessage(@NotNull StorageStreamEvent event) throws RejectedExecutionException;

    /**
     * Stops the storage stream.
     */
    void shutdown();
}
