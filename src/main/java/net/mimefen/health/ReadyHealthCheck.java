/*
 * Readiness check that is up only when every sub-check passed to it is up; enabling it computes
 * that result at once instead of assuming up.
 */
package net.mimefen.health;

import net.mimefen.server.status.HealthStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReadyHealthCheck extends AbstractHealthCheck {

    public ReadyHealthCheck(@Nullable HealthCheck... healthCheck) {
        super(HealthOperation.AND, healthCheck);
    }

    @NotNull
    @Override
    public HealthCheckType getType() {
        return HealthCheckType.READY;
    }

    @Override
    protected HealthStatus initState() {
        return updateState();
    }
}
