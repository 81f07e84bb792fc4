/*
 * Identifies a stored item by a session id and an optional document id. Jackson writes it as a
 * single "id" string of the form "session/document". The string constructor parses that form back
 * into the two parts. Equality and hashing use both parts and the exact runtime class.
 */
package net.mimefen.document.storage;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.mimefen.id.SessionId;
import net.mimefen.ws.rest.document.id.DocumentId;
import net.mimefen.ws.rest.document.id.RefDocumentId;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AbstractStorageId implements StorageId {

    private final SessionId sessionId;
    @Nullable
    private final DocumentId documentId;

    protected AbstractStorageId(@NotNull SessionId sessionId, @Nullable DocumentId documentId) {
        this.sessionId = sessionId;
        this.documentId = documentId;
    }

    protected AbstractStorageId(@NotNull String id) {
        // StringUtils.split drops empty tokens. Example: "s1/d7" gives session "s1" and a document
        // parsed from "d7". An empty string gives no parts, and any parts after the second are
        // ignored.
        final String[] parts = StringUtils.split(id, "/");
        this.sessionId = SessionId.create(parts.length >= 1 ? parts[0] : "");
        this.documentId = parts.length >= 2 ? RefDocumentId.parse(parts[1]) : null;
    }

    @Override
    @JsonProperty(value = "id")
    @NotNull
    public String getId() {
        // Example: session "s1" and a document whose full id is "d7" give "s1/d7". An empty
        // session id gives "d7" with no slash.
        return sessionId.getId() + (documentId != null ? (sessionId.getId().isEmpty() ? "" : "/") + documentId.getFullId() : "");
    }

    @Override
    public boolean isEmpty() {
        // A null document id counts as empty.
        return sessionId.isEmpty() && (documentId == null || documentId.isEmpty());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes means two different subclasses with equal parts are never equal.
        if (o == null || getClass() != o.getClass()) return false;
        final AbstractStorageId that = (AbstractStorageId) o;
        return Objects.equals(sessionId, that.sessionId) && Objects.equals(documentId, that.documentId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionId, documentId);
    }

    @Override
    @JsonIgnore
    @NotNull
    public SessionId getSessionId() {
        return sessionId;
    }

    @Override
    @JsonIgnore
    @Nullable
    public DocumentId getDocumentId() {
        return documentId;
    }
}
