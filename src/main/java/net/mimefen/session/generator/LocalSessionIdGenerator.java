/*
 * Draws random ids of 32 hex characters (a 36-character UUID string minus its 4 dashes) and checks
 * each one against the session storage, retrying on a collision.
 */
package net.mimefen.session.generator;

import java.util.UUID;

import net.mimefen.id.SessionId;
import net.mimefen.result.ResultException;
import net.mimefen.session.storage.SessionStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Makes random session ids: a UUID without its dashes.
 */
public class LocalSessionIdGenerator implements SessionIdGenerator {

    /**
     * If ten ids in a row already exist, the loop ends and the empty id is returned instead.
     */
    private static final int MAX_ATTEMPTS = 10;

    @Override
    @NotNull
    public SessionId createId(@NotNull SessionStorage sessionStorage) {
        try {
            for (int attempt = 0; attempt < MAX_ATTEMPTS; attempt++) {
                final SessionId sessionId = SessionId.create(UUID.randomUUID().toString().replace("-", ""));
                if (!sessionStorage.hasSessionId(sessionId)) {
                    return sessionId;
                }
            }
        } catch (ResultException ignored) {
            // the storage cannot be asked, so no id can be made
        }
        // Reached after a failing storage lookup, which ends the attempts at once, or after all
        // attempts collided.
        return SessionId.create();
    }
}
