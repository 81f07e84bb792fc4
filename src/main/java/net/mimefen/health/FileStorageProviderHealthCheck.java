/*
 * Storage check reported under the file-storage type; enable() sets it up, and it stays up until
 * setState() replaces it.
 */
package net.mimefen.health;

import net.mimefen.server.status.HealthStatus;

import org.jetbrains.annotations.NotNull;

public class FileStorageProviderHealthCheck extends StorageProviderHealthCheck {

    @NotNull
    @Override
    public HealthCheckType getType() {
        return HealthCheckType.FILE_STORAGE;
    }

    @Override
    protected HealthStatus initState() {
        return HealthStatus.createUp();
    }
}
