/*
 * Base for storage checks: AND operation, with no sub-checks given at construction.
 */
package net.mimefen.health;

public abstract class StorageProviderHealthCheck extends AbstractHealthCheck {

    public StorageProviderHealthCheck() {
        super(HealthOperation.AND);
    }
}
