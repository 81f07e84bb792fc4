/*
 * Wraps a session id string that is never null, is written to JSON as a plain string and read back
 * from one, and compares by its text, so it works as a map key and as a filter.
 */
package net.mimefen.id;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Id of a session, written to JSON as its plain string. As a predicate it accepts an equal id.
 */
public final class SessionId implements Serializable, Predicate<SessionId> {

    private static final long serialVersionUID = 1L;

    private final String id;

    private SessionId(@Nullable String id) {
        // Null becomes "", so create(null) and create() give equal, empty ids.
        this.id = id == null ? "" : id;
    }

    public static @NotNull SessionId create() {
        return new SessionId("");
    }

    @JsonCreator
    public static @NotNull SessionId create(@Nullable String id) {
        return new SessionId(id);
    }

    @JsonValue
    public @NotNull String getId() {
        return id;
    }

    public boolean isEmpty() {
        return id.isEmpty();
    }

    @Override
    public boolean test(@Nullable SessionId sessionId) {
        // Same as equals, so a SessionId can filter a stream of ids for the ones equal to it.
        return equals(sessionId);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof SessionId that && id.equals(that.id));
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
