package net.mimefen.session.generator;

import net.mimefen.id.SessionId;
import net.mimefen.session.storage.SessionStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the ids of new sessions.
 */
public interface SessionIdGenerator {

    /**
     * @return a new id that the storage does not hold yet, or an empty id when none can be made
     */
    @NotNull
    SessionId createId(@NotNull SessionStorage sessionStorage);
}
