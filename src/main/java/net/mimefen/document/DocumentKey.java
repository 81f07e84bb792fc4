/*
 * Pairs a session id with a document id to form the key under which document records are stored
 * and found. Equality and hash code use both parts, so two instances built from equal ids address
 * the same entry. Instances are created only through the factory, which also serves as the JSON
 * creator.
 */
package net.mimefen.document;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

import net.mimefen.id.SessionId;
import net.mimefen.ws.rest.document.id.DocumentId;

import org.jetbrains.annotations.NotNull;

public final class DocumentKey implements Serializable {

    @JsonProperty("sessionId")
    private final SessionId sessionId;

    @JsonProperty("documentId")
    private final DocumentId documentId;

    @JsonCreator
    public static DocumentKey create(@JsonProperty("sessionId") @NotNull SessionId sessionId, @JsonProperty("documentId") @NotNull DocumentId documentId) {
        return new DocumentKey(sessionId, documentId);
    }

    private DocumentKey(@NotNull SessionId sessionId, @NotNull DocumentId documentId) {
        this.sessionId = sessionId;
        this.documentId = documentId;
    }

    @NotNull
    public SessionId getSessionId() {
        return sessionId;
    }

    @NotNull
    public DocumentId getDocumentId() {
        return documentId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DocumentKey that = (DocumentKey) o;
        return Objects.equals(sessionId, that.sessionId) &&
                Objects.equals(documentId, that.documentId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionId, documentId);
    }

    @Override
    public String toString() {
        // Prints the session id and the document's full id joined by a colon.
        return sessionId.getId() + ":" + documentId.getFullId();
    }
}
