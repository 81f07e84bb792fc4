package net.mimefen.health;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Top-level registry with one check per type. Each check is also indexed by its path without a
 * trailing slash, so request paths can be matched by their first segment.
 */
public class HealthCheckHolder {

    private final Map<HealthCheckType, HealthCheck> healthChecks = new ConcurrentHashMap<>();
    private final Map<String, HealthCheck> pathChecks = new ConcurrentHashMap<>();

    private boolean serverDown = false;

    public HealthCheckHolder(HealthCheck... healthChecks) {
        for (HealthCheck healthCheck : healthChecks) {
            addCheck(healthCheck);
        }
    }

    /**
     * Adds a check
     *
     * @param healthCheck the healthcheck to add
     */
    public void addCheck(@NotNull HealthCheck healthCheck) {
        healthChecks.put(healthCheck.getType(), healthCheck);
        // For example, "/api/" becomes "/api". The enum paths have no trailing slash, so the key
        // equals getPath().
        pathChecks.put(Strings.CS.removeEnd(healthCheck.getType().getPath(), "/"), healthCheck);
    }

    /**
     * Returns the healthcheck
     *
     * @param healthCheckType the healthcheck type
     * @return a {@link HealthCheck}, or null if not found
     */
    @Nullable
    public HealthCheck getCheck(HealthCheckType healthCheckType) {
        return healthChecks.get(healthCheckType);
    }

    /**
     * Returns whether the given healthcheck is healthy
     *
     * @param healthCheckType the healthcheck type
     * @return true if healthy, false otherwise (incl. if not found)
     */
    public boolean isHealthy(HealthCheckType healthCheckType) {
        HealthCheck healthCheck = healthChecks.get(healthCheckType);

        if (healthCheck == null) {
            return false;
        }

        return healthCheck.isHealthy();
    }

    /**
     * Returns true if no healthcheck is unhealthy.
     *
     * @return false if at least one healthcheck is not healthy.
     */
    public boolean isHealthy() {
        // Returns true when no checks are registered, because anyMatch on an empty stream is
        // false.
        boolean unhealthy = healthChecks.entrySet().stream().anyMatch(healthCheck -> !healthCheck.getValue().isHealthy());

        return !unhealthy;
    }

    /**
     * Constructs a {@link HealthStateBean} from a {@link HealthCheck} state
     *
     * @param healthCheckType the healthcheck type
     * @return a new {@link HealthStateBean}
     */
    @NotNull
    public HealthStateBean getState(@Nullable HealthCheckType healthCheckType) {
        // Null asks for the overview: status stays null and is left out of the JSON. With no
        // checks, the result is unhealthy.
        if (healthCheckType == null) {
            return new HealthStateBean(new ArrayList<>(healthChecks.values()));
        }

        // The first top-level check that is, or directly contains, the type wins. The order
        // follows map iteration.
        for (HealthCheck check : healthChecks.values()) {
            HealthCheck healthCheck = check.findCheck(healthCheckType);
            if (healthCheck != null) {
                return new HealthStateBean(healthCheck);
            }
        }

        // Unknown or unregistered type: DOWN and unhealthy.
        return new HealthStateBean();
    }

    /**
     * Disables all healthcheck and sets {@link HealthCheckHolder#serverDown} to true
     */
    public void allDown() {
        for (HealthCheck healthCheck : healthChecks.values()) {
            healthCheck.disable();
        }
        // Nothing in this class resets serverDown, and enable leaves it set.
        serverDown = true;
    }

    /**
     * Returns whether the given path contains unhealthy healthcheck
     *
     * @param path a target path, e.g. /api/file/rotate
     * @return true if status in unhealthy
     */
    public boolean isUnhealthyPath(@NotNull String path) {
        // An empty path, or a first segment with no registered check, counts as unhealthy.
        if (path.isEmpty()) {
            return true;
        }
        // "/api/file/rotate" becomes "api/file/rotate", then "api", then "/api". "/" becomes "/",
        // which matches no check.
        String subPath = Strings.CS.prependIfMissing(StringUtils.substringBefore(Strings.CS.removeStart(path, "/"), "/"), "/");
        HealthCheck healthCheck = pathChecks.get(subPath);
        if (healthCheck == null) {
            return true;
        }
        return !healthCheck.isHealthy();
    }

    /**
     * Enables an health check
     *
     * @param healthCheckType one or more healthcheck type
     */
    public void enable(@NotNull HealthCheckType... healthCheckType) {
        // Types with no registered check are ignored.
        for (HealthCheckType checkType : healthCheckType) {
            HealthCheck healthCheck = healthChecks.get(checkType);
            if (healthCheck != null) {
                healthCheck.enable();
            }
        }
    }

    public boolean isServerDown() {
        return serverDown;
    }
}
