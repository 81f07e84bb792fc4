/*
 * Document id whose full id is always the plain id, whatever the revision. Jackson builds it
 * through create from the "id" property. Getter detection is off, so getId and getFullId are not
 * written as extra JSON properties.
 */
package net.mimefen.ws.rest.document.id;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;

/**
 * Id of a file: a plain id without revisions.
 */
@JsonAutoDetect(
        getterVisibility = JsonAutoDetect.Visibility.NONE
)
public class FileDocumentId extends AbstractDocumentId {

    @JsonCreator
    public static FileDocumentId create(@JsonProperty(value = "id") @NotNull String id) {
        return new FileDocumentId(id);
    }

    /**
     * Package-private, so code outside this package must go through create.
     */
    FileDocumentId(@NotNull String id) {
        super(id);
    }

    @Override
    @NotNull
    public String getId() {
        return id;
    }

    @Override
    @NotNull
    public String getFullId() {
        return id;
    }
}
