/*
 * Contract for issuing a session's two tokens as strings. The access token is built from the
 * session, its validity window and the user's credentials. The refresh token is built from the
 * session and its window only. Either call may fail with a ResultException.
 */
package net.mimefen.ws.rest.token;

import java.time.Instant;

import net.mimefen.id.SessionId;
import net.mimefen.result.ResultException;
import net.mimefen.session.credentials.IUserCredentials;

import org.jetbrains.annotations.NotNull;

/**
 * Issues the signed tokens of a session. The web layer implements it and hands it to
 * {@code SessionStorage.createSession}.
 */
public interface TokenProvider {

    @NotNull
    String provideAccessToken(@NotNull SessionId sessionId, @NotNull Instant issuedAt,
                              @NotNull Instant expiresAt, @NotNull IUserCredentials userCredentials)
            throws ResultException;

    @NotNull
    String provideRefreshToken(@NotNull SessionId sessionId, @NotNull Instant issuedAt,
                               @NotNull Instant expiresAt) throws ResultException;
}
