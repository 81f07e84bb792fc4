/*
 * The two states a health check can report: up or down.
 */
package net.mimefen.health;

/**
 * State of a health check.
 */
public enum HealthState {
    UP,
    DOWN
}
