/*
 * Immutable revision number of a document, read from and written to JSON as a bare int. build
 * parses text, rejects anything that is not all digits, and maps 0 to the shared UNSET; isSet
 * separates a real revision from that unset value.
 */
package net.mimefen.ws.rest.document.id;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

import net.mimefen.result.Result;
import net.mimefen.ws.rest.exception.WebserviceException;

import org.apache.commons.lang3.math.NumberUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Revision number of a document. 0 is the unset value: the document under its plain id.
 */
public final class HistoryId implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final HistoryId UNSET = new HistoryId(0);

    private final int id;

    private HistoryId(int id) {
        this.id = id;
    }

    /**
     * @param id the revision number as text, e.g. "3"
     * @throws WebserviceException WEBSERVICE_INVALID_HISTORY_ID for text that is no revision number
     */
    @JsonCreator
    public static @NotNull HistoryId build(@NotNull String id) throws WebserviceException {
        // isDigits accepts only decimal digits, so "", "-1", "+2" and "3a" all end here with
        // WEBSERVICE_INVALID_HISTORY_ID.
        if (!NumberUtils.isDigits(id)) {
            throw new WebserviceException(Result.build(net.mimefen.result.Error.WEBSERVICE_INVALID_HISTORY_ID));
        }
        // A digit string beyond the int range, such as "3000000000", makes parseInt throw
        // NumberFormatException instead.
        final int value = Integer.parseInt(id);
        return value == 0 ? UNSET : new HistoryId(value);
    }

    public boolean isSet() {
        // build never yields a negative value, so in practice this only tests against 0.
        return id > 0;
    }

    @JsonValue
    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // Compares by value, so a deserialized 0 still equals UNSET even when it is a different
        // instance.
        return this == o || (o instanceof HistoryId that && id == that.id);
    }

    @Override
    public int hashCode() {
        return id;
    }
}
