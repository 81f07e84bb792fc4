package net.mimefen.server.status;

import java.time.ZoneId;
import java.time.ZonedDateTime;

import net.mimefen.health.HealthState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable result of a health probe. State and message are fixed at construction, and the
 * timestamp is taken when the object is built.
 */
public class HealthStatus {
    
    private final HealthState healthState;
    private final String message;
    /**
     * This is set once per instance, in GMT. A copy made by create(HealthStatus) therefore gets
     * its own new time, not the time of its source.
     */
    private final ZonedDateTime time = ZonedDateTime.now(ZoneId.of("GMT"));
    
    /**
     * Returns a new DOWN status object
     * @return a DOWN HealthStatus object
     */
    public static HealthStatus createDown() {
        return new HealthStatus(HealthState.DOWN, "");
    }
    
    /**
     * Returns a new DOWN status object
     * @param message a message
     * @return a DOWN HealthStatus object
     */
    public static HealthStatus createDown(@NotNull String message) {
        return new HealthStatus(HealthState.DOWN, message);
    }
    
    /**
     * Returns a new UP status object
     * @return the HealthStatus instance
     */
    public static HealthStatus createUp() {
        return new HealthStatus(HealthState.UP, null);
    }
    
    /**
     * Returns a new status object
     * @param healthStatus old HealthStatus
     * @return a copy of the given HealthStatus instance
     */
    public static HealthStatus create(@NotNull HealthStatus healthStatus) {
        // The copy keeps the state and message but not the timestamp, which the field initializer
        // takes afresh.
        return new HealthStatus(healthStatus.getState(), healthStatus.getMessage());
    }
    
    /**
     * Returns a new status object
     * @return the HealthStatus instance
     */
    public static HealthStatus create(@NotNull HealthState healthState, @NotNull String message) {
        return new HealthStatus(healthState, message);
    }
    
    private HealthStatus(@NotNull HealthState healthState, @Nullable String message) {
        this.healthState = healthState;
        // Null becomes an empty string so getMessage never returns null. createUp depends on this.
        this.message = (message == null) ? "" : message;
    }
    
    /**
     * Get the info for this health state 
     * @return get the health state
     */
    public @NotNull HealthState getState() {
        return healthState;
    }
    
    /**
     * Get the message for this health state
     * @return the message
     */
    public @NotNull String getMessage() {
        return message;
    }
    
    /**
     * Get the time when this health state was created
     * @return UTC time of this status
     */
    public @NotNull ZonedDateTime getTime() {
        return time;
    }
    
    /**
     * Check for down
     * @return true if this health status is DOWN
     */
    public boolean isDown() {
        // Only DOWN counts. Every other state returns false.
        return healthState.equals(HealthState.DOWN);
    }
}
