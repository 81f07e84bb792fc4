/*
 * Carries a session id and an optional document id as a JSON-mappable event. The two factories
 * build it from a document key or from a session id alone, and toMap flattens it to plain strings.
 */
package net.mimefen.session.events;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Map;

import net.mimefen.document.DocumentKey;
import net.mimefen.id.SessionId;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@JsonPropertyOrder({ "sessionId", "documentId" })
public class StorageStreamEvent {
    @JsonProperty("sessionId")
    private String sessionId;
    @JsonProperty("documentId")
    @Nullable
    private String documentId;

    public static StorageStreamEvent create(@NotNull DocumentKey documentKey) {
        return new StorageStreamEvent(documentKey.getSessionId(), documentKey.getDocumentId().getId());
    }

    public static StorageStreamEvent create(@NotNull SessionId sessionId) {
        return new StorageStreamEvent(sessionId, null);
    }

    // Used by Jackson: a missing sessionId becomes an empty string, while a missing documentId
    // stays null.
    @JsonCreator
    private StorageStreamEvent(
            @JsonProperty("sessionId") @Nullable String sessionId,
            @JsonProperty("documentId") @Nullable String documentId
    ) {

        this.sessionId = (sessionId == null) ? "" : sessionId;
        this.documentId = documentId;
    }

    private StorageStreamEvent(
            @NotNull SessionId sessionId,
            @Nullable String documentId
    ) {

        this.sessionId = sessionId.getId();
        this.documentId = documentId;
    }

    // Builds a new SessionId from the stored string on every call.
    public @NotNull SessionId getSessionId() {
        return SessionId.create(this.sessionId);
    }

    public @Nullable String getDocumentId() {
        return this.documentId;
    }

    // A null documentId is replaced by an empty string because Map.of throws on null values. The
    // keys match the JSON property names.
    public @NotNull Map<String, String> toMap() {
        return Map.of(
                "sessionId", this.sessionId,
                "documentId", (this.documentId == null) ? "" : this.documentId
        );
    }
}
