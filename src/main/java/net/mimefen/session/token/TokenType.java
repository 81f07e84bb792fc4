/*
 * Tells access tokens from refresh tokens, so that ISessionOptions can compute a separate expiry
 * for each.
 */
package net.mimefen.session.token;

/**
 * Kind of a session token.
 */
public enum TokenType {
    ACCESS,
    REFRESH
}
