/*
 * Provides the shared logic for a health check that can combine sub-checks, keyed by type.
 * enable() and disable() pass down to every sub-check and then set the local flag. getState()
 * recomputes the status on each call. While disabled it reports down. With no sub-checks it
 * returns the stored status. Otherwise it applies an AND or OR over the sub-checks' isHealthy(). A
 * new instance starts disabled, so it reports down until enable() is called.
 */
package net.mimefen.health;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.mimefen.server.status.HealthStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractHealthCheck implements HealthCheck {

    /**
     * Starts false, so every instance reports down until enable() runs.
     */
    protected AtomicBoolean enabled = new AtomicBoolean(false);

    protected HealthStatus status = HealthStatus.createDown();
    /**
     * Keyed by type, so adding a second check of the same type replaces the first one.
     */
    protected final ConcurrentHashMap<HealthCheckType, HealthCheck> checks = new ConcurrentHashMap<>();

    HealthOperation checksOperation;

    public AbstractHealthCheck(@NotNull HealthOperation checksOperation, @Nullable HealthCheck... healthCheck) {
        this.checksOperation = checksOperation;
        // Null elements in the varargs are skipped instead of stored.
        for (HealthCheck check : healthCheck) {
            if (check != null) {
                addCheck(check);
            }
        }
    }

    @NotNull
    @Override
    abstract public HealthCheckType getType();

    protected abstract HealthStatus initState();

    @Override
    public void setState(@NotNull HealthStatus healthStatus) {
        // The next getState() overwrites this value; the stored status is returned only while the
        // check is enabled and has no sub-checks.
        status = healthStatus;
    }

    protected HealthStatus updateState() {
        if (!enabled.get()) {
            return HealthStatus.createDown("Health check is not enabled");
        }

        if (checks.isEmpty()) {
            return HealthStatus.create(status);
        } else {
            // Example with sub-check A up and B down: AND returns down once it reaches B, and OR
            // returns up once it reaches A, so the map's iteration order never changes the
            // outcome.
            if (checksOperation == HealthOperation.AND) {
                for (HealthCheck check : checks.values()) {
                    if (!check.isHealthy()) {
                        return HealthStatus.createDown("At least one detailed health check is not healthy");
                    }
                }
                return HealthStatus.createUp();
            } else {
                // OR: at least one detailed check must be healthy
                for (HealthCheck check : checks.values()) {
                    if (check.isHealthy()) {
                        return HealthStatus.createUp();
                    }
                }
                return HealthStatus.createDown("All detailed health checks are not healthy");
            }
        }
    }

    @Override
    @NotNull
    public HealthStatus getState() {
        // Each read recomputes and stores the status, so changes in sub-checks show up at once.
        status = updateState();
        return status;
    }

    @Override
    public boolean isHealthy() {
        return getState().getState() == HealthState.UP;
    }

    @Override
    public void addCheck(@NotNull HealthCheck check) {
        checks.put(check.getType(), check);
    }

    @NotNull
    @Override
    public List<HealthCheck> getChecks() {
        return List.copyOf(checks.values());
    }

    @Nullable
    @Override
    public HealthCheck findCheck(@NotNull HealthCheckType healthCheckType) {
        // Searches only this check and its direct sub-checks, not deeper levels.
        if (getType().equals(healthCheckType)) {
            return this;
        } else if (checks.containsKey(healthCheckType)) {
            return checks.get(healthCheckType);
        } else {
            return null;
        }
    }

    @Override
    public void disable() {
        // Sub-checks are disabled first, then this check is marked down with a fixed message.
        for (HealthCheck check : checks.values()) {
            check.disable();
        }
        this.enabled.set(false);
        this.status = HealthStatus.createDown("Health check is disabled");
    }

    @Override
    public void enable() {
        for (HealthCheck check : checks.values()) {
            check.enable();
        }
        this.enabled.set(true);
        // initState() runs after the flag is set, so a subclass that calls updateState() there
        // sees itself as enabled.
        this.status = initState();
    }
}
