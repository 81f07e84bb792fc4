/*
 * Lifecycle states of a session; SessionData starts every session as OK.
 */
package net.mimefen.session;

/**
 * State of a session.
 */
public enum SessionState {
    OK,
    EXPIRED,
    UNKNOWN
}
