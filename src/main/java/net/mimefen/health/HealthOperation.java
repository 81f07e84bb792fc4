package net.mimefen.health;

/**
 * With no detailed checks, neither operation applies and the stored status is reported.
 */
public enum HealthOperation {
    /**
     * At least one detailed healthcheck must be healthy
     */
    OR,
    /**
     * All detailed healthcheck must be healthy
     */
    AND
}
