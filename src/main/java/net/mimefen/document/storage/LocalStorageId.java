/*
 * Storage id for local files, exposed only through static factories. The factories build it either
 * from its parts or by parsing the "session/document" string that Jackson reads from the "id"
 * property.
 */
package net.mimefen.document.storage;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.mimefen.id.SessionId;
import net.mimefen.ws.rest.document.id.DocumentId;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalStorageId extends AbstractStorageId {

    /**
     * Parses the empty string, which yields no document id.
     */
    public static LocalStorageId create() {
        return new LocalStorageId("");
    }

    /**
     * Jackson uses this factory with the "id" value written by getId, so the string is split back
     * into its parts.
     */
    @JsonCreator
    public static LocalStorageId create(
            @JsonProperty("id") @NotNull String id) {
        return new LocalStorageId(id);
    }

    public static LocalStorageId create(@NotNull SessionId sessionId) {
        return new LocalStorageId(sessionId, null);
    }

    public static LocalStorageId create(@NotNull SessionId sessionId, @NotNull DocumentId documentId) {
        return new LocalStorageId(sessionId, documentId);
    }

    protected LocalStorageId(@NotNull SessionId sessionId, @Nullable DocumentId documentId) {
        super(sessionId, documentId);
    }

    protected LocalStorageId(@NotNull String id) {
        super(id);
    }
}
