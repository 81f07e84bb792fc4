/*
 * Defines the contract for document identifiers. Jackson reads and writes them polymorphically,
 * picking the implementation from the "type" property ("document" or "file"). An id may carry a
 * revision appended after REV_DELIMITER.
 */
package net.mimefen.ws.rest.document.id;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.jetbrains.annotations.NotNull;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = RefDocumentId.class, name = "document"),
        @JsonSubTypes.Type(value = FileDocumentId.class, name = "file")
})
public interface DocumentId {

    int REV_DEFAULT = 1;

    String REV_DELIMITER = "-";

    @NotNull String getId();

    @NotNull String getFullId();

    boolean hasHistoryId();

    @NotNull HistoryId getHistoryId();

    // Ignored by Jackson; the result depends only on the base id from getId.
    @JsonIgnore
    default boolean isEmpty() {
        return getId().isEmpty();
    }

}
