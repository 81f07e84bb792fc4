/*
 * Identifier for a stored item, made of a session id and an optional document id. Jackson
 * serializes it with a "type" property so that deserialization picks the right implementation.
 */
package net.mimefen.document.storage;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

import net.mimefen.id.SessionId;
import net.mimefen.ws.rest.document.id.DocumentId;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "type" value "local" maps to LocalStorageId. "noop" maps to the interface itself.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes(value = {
        @JsonSubTypes.Type(value = LocalStorageId.class, name = "local"),
        @JsonSubTypes.Type(value = StorageId.class, name = "noop")
})
@JsonAutoDetect(isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public interface StorageId extends Serializable {

    @NotNull
    String getId();

    boolean isEmpty();

    @NotNull
    SessionId getSessionId();

    @Nullable
    DocumentId getDocumentId();
}
