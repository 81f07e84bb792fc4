/*
 * Client wrapper contract: a name, the wrapped client, health state, and two-step shutdown
 * signaling.
 */
package net.mimefen.document.storage;

import net.mimefen.server.status.HealthStatus;

import org.jetbrains.annotations.NotNull;

public interface StorageClient<T> {

    @NotNull
    String getName();

    @NotNull
    T getClient();

    @NotNull
    HealthStatus getHealthState();

    boolean isDown();

    void signalShutdown();

    void shutdown();
}
