/*
 * Storage check reported under the session-storage type; enable() sets it up, and it stays up
 * until setState() replaces it.
 */
package net.mimefen.health;

import net.mimefen.server.status.HealthStatus;

import org.jetbrains.annotations.NotNull;

public class SessionStorageProviderHealthCheck extends StorageProviderHealthCheck {

    @NotNull
    @Override
    public HealthCheckType getType() {
        return HealthCheckType.SESSION_STORAGE;
    }

    @Override
    protected HealthStatus initState() {
        return HealthStatus.createUp();
    }
}
