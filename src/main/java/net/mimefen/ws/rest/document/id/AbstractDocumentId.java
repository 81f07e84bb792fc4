/*
 * Base for document ids. It holds the id text and a revision, both written as JSON properties, and
 * defines equality on that pair. Subclasses supply getId and getFullId. The revision starts as
 * UNSET, so an id equals another only when the class, text and revision all match.
 */
package net.mimefen.ws.rest.document.id;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the document ids: the id and its revision, equal by value.
 */
public abstract class AbstractDocumentId implements DocumentId, Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("id")
    protected String id;

    @JsonProperty("historyId")
    protected HistoryId historyId = HistoryId.UNSET;

    protected AbstractDocumentId(@Nullable String id) {
        // Null becomes the empty string, so equals and hashCode can use id without null checks.
        this.id = id == null ? "" : id;
    }

    @Override
    public boolean hasHistoryId() {
        return historyId.isSet();
    }

    @Override
    @NotNull
    public HistoryId getHistoryId() {
        return historyId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes keeps ids of different subclasses apart even when their text and
        // revision match.
        if (o == null || getClass() != o.getClass()) return false;
        final AbstractDocumentId that = (AbstractDocumentId) o;
        return id.equals(that.id) && historyId.equals(that.historyId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, historyId);
    }

}
