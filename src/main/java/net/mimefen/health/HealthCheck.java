package net.mimefen.health;

import java.util.List;

import net.mimefen.server.status.HealthStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node in a health tree of typed sub-checks, one per type. In this package the state is
 * recomputed on getState, so read it fresh instead of caching it.
 */
public interface HealthCheck {

    /**
     * Returns the healthcheck type
     *
     * @return a {@link HealthCheckType}
     */
    @NotNull
    HealthCheckType getType();

    /**
     * Add a detailed healthcheck
     *
     * @param check the {@link HealthCheck} to add
     */
    void addCheck(@NotNull HealthCheck check);

    /**
     * Looks for a detailed healthcheck
     *
     * @param healthCheckType the healthcheck type to find
     * @return a {@link HealthCheck}, or null if not found
     */
    @Nullable
    HealthCheck findCheck(@NotNull HealthCheckType healthCheckType);

    /**
     * Returns all detailed health checks
     *
     * @return a list of {@link HealthCheck}
     */
    @NotNull
    List<HealthCheck> getChecks();

    /**
     * Returns the healthcheck state
     *
     * @return a {@link HealthStatus}
     */
    @NotNull
    HealthStatus getState();

    /**
     * Sets the healthcheck state
     *
     * @param healthStatus the {@link HealthStatus}
     */
    void setState(@NotNull HealthStatus healthStatus);

    /**
     * Returns whether this healthcheck is healthy
     *
     * @return true if status is {@link HealthState#UP}
     */
    boolean isHealthy();

    /**
     * Disables this healthcheck and all its subchecks
     */
    void disable();

    /**
     * Enables this healthcheck and all its subchecks
     */
    void enable();
}
