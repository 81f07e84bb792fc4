/*
 * Storage check reported under the document-storage type; enable() sets it up, and it stays up
 * until setState() replaces it.
 */
package net.mimefen.health;

import net.mimefen.server.status.HealthStatus;

import org.jetbrains.annotations.NotNull;

public class DocumentStorageProviderHealthCheck extends StorageProviderHealthCheck {

    @NotNull
    @Override
    public HealthCheckType getType() {
        return HealthCheckType.DOCUMENT_STORAGE;
    }

    @Override
    protected HealthStatus initState() {
        return HealthStatus.createUp();
    }
}
