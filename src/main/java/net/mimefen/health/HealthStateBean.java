/*
 * Builds the JSON body of a health response from one check, from a list of checks, or from nothing
 * found. Each constructor takes a snapshot at construction time: status and message from a single
 * check, plus one entry per sub-check keyed by its type's JSON name. Null fields are left out of
 * the output, and unhealthy is excluded from the JSON and read only through isUnhealthy().
 */
package net.mimefen.health;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;

import net.mimefen.server.status.HealthStatus;

import org.jetbrains.annotations.NotNull;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({"status", "message", "checks"})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class HealthStateBean {

    @JsonProperty("status")
    private HealthState status;

    @JsonProperty("message")
    private String message;

    @JsonProperty("checks")
    private HashMap<HealthCheckType, HealthEntry> checks;

    @JsonIgnore
    private final boolean unhealthy;

    // No matching check: reports down, with no message and no checks.
    public HealthStateBean() {
        unhealthy = true;
        status = HealthState.DOWN;
    }

    public HealthStateBean(@NotNull HealthCheck healthCheck) {
        this.unhealthy = !healthCheck.isHealthy();
        this.status = healthCheck.getState().getState();
        // An empty message becomes null, so the message key is dropped from the JSON.
        this.message = healthCheck.getState().getMessage().isEmpty() ? null : healthCheck.getState().getMessage();
        List<HealthCheck> healthChecks = healthCheck.getChecks();
        if (!healthChecks.isEmpty()) {
            checks = new HashMap<>();
            for (HealthCheck check : healthChecks) {
                this.checks.put(check.getType(), new HealthEntry(check.getState()));
            }
        }
    }

    public HealthStateBean(@NotNull List<HealthCheck> healthChecks) {
        // An empty list counts as unhealthy; status and message stay null here and are therefore
        // omitted.
        this.unhealthy = healthChecks.isEmpty() || healthChecks.stream().anyMatch(healthCheck -> !healthCheck.isHealthy());
        if (!healthChecks.isEmpty()) {
            checks = new HashMap<>();
            for (HealthCheck healthCheck : healthChecks) {
                this.checks.put(healthCheck.getType(), new HealthEntry(healthCheck.getState()));
            }
        }
    }

    public boolean isUnhealthy() {
        return unhealthy;
    }

    @JsonPropertyOrder({"status", "message", "time"})
    static class HealthEntry {
        // The X pattern prints the zone offset, or Z for UTC.
        private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssX");

        private final HealthStatus healthStatus;

        public HealthEntry(@NotNull HealthStatus healthStatus) {
            this.healthStatus = healthStatus;
        }

        @JsonProperty("status")
        public HealthState getState() {
            return healthStatus.getState();
        }

        @JsonProperty("message")
        public String getMessage() {
            String message = healthStatus.getMessage();
            // An empty message is turned into null, the same way as the outer message field.
            return message.isEmpty() ? null : message;
        }

        @JsonProperty("time")
        public String getTime() {
            return healthStatus.getTime().format(DATE_TIME_FORMATTER);
        }
    }
}
