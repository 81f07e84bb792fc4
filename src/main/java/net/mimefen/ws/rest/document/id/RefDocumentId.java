/*
 * Builds and validates reference document ids of the form base or base-revision. Every factory
 * method ends in the package constructor. The constructor splits the string on REV_DELIMITER,
 * rejects an empty base or a second delimiter, passes any revision token to HistoryId.build, and
 * throws when a revision is present but not allowed. getFullId joins the stored parts back into
 * one string.
 */
package net.mimefen.ws.rest.document.id;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.mimefen.document.generator.IdGenerator;
import net.mimefen.id.SessionId;
import net.mimefen.result.Result;
import net.mimefen.result.ResultException;
import net.mimefen.ws.rest.exception.WebserviceException;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@JsonAutoDetect(
        getterVisibility = JsonAutoDetect.Visibility.NONE
)
public class RefDocumentId extends AbstractDocumentId {

    /**
     * Always appends the default revision, so a generated id g becomes "g-1", which is then parsed
     * with revisions allowed.
     */
    public static DocumentId generate(
            @NotNull IdGenerator idGenerator,
            @NotNull SessionId sessionid
    ) throws ResultException {
        return new RefDocumentId(
                idGenerator.generateId(sessionid) + DocumentId.REV_DELIMITER + DocumentId.REV_DEFAULT,
                true
        );
    }

    public static RefDocumentId create(
            @NotNull String id
    ) throws WebserviceException {
        return create(id, 0);
    }

    @JsonCreator
    public static RefDocumentId create(
            @JsonProperty(value = "id") @NotNull String id,
            @JsonProperty(value = "historyId") @Nullable HistoryId historyId
    ) throws WebserviceException {
        return create(
                id,
                historyId == null ? 0: historyId.getId()
        );
    }

    /**
     * A revision of 0 adds no suffix and disallows revisions, so create("abc", 0) gives "abc".
     * create("abc", 3) builds "abc-3", which parses back to base "abc" and token "3". A base that
     * already contains the delimiter, such as "a-2" with 3, splits into three parts and throws.
     */
    public static RefDocumentId create(
            @NotNull String id,
            int historyId
    ) throws WebserviceException {
        if ( historyId < 0 ) {
            throw new WebserviceException(Result.build(net.mimefen.result.Error.WEBSERVICE_INVALID_DOCUMENT_ID));
        }
        return new RefDocumentId(id + (historyId >= DocumentId.REV_DEFAULT ? DocumentId.REV_DELIMITER +
                        historyId : ""),
                historyId > 0
        );
    }

    /**
     * Allows revisions, so the history check never rejects "abc-2".
     */
    public static RefDocumentId parse(
            @Nullable String id
    ) throws WebserviceException {
        return new RefDocumentId(
                id,
                true
        );
    }

    public static RefDocumentId parse(
            @Nullable String id,
            boolean allowHistoryId
    ) throws WebserviceException {
        return new RefDocumentId(
                id,
                allowHistoryId
        );
    }

    RefDocumentId(
            @Nullable String id,
            boolean allowHistoryId
    ) throws WebserviceException {
        super(id);
        // Empty tokens are kept, so "abc-" splits into "abc" and "", "-3" fails as an empty id,
        // and "a-b-c" fails with three parts. A null or empty string gives no tokens and is rejected.
        String[] splittedId = StringUtils.splitPreserveAllTokens(
                StringUtils.defaultString(id),
                DocumentId.REV_DELIMITER
        );
        if (splittedId.length > 2) {
            throw new WebserviceException(Result.build(net.mimefen.result.Error.WEBSERVICE_INVALID_DOCUMENT_ID));
        }
        this.id = splittedId.length >= 1 ? splittedId[0] : "";
        if ( this.id.isEmpty() ) {
            throw new WebserviceException(Result.build(net.mimefen.result.Error.WEBSERVICE_INVALID_DOCUMENT_ID));
        }
        if (splittedId.length == 2) {
            historyId = HistoryId.build(splittedId[1]);
        }
        // Runs after the token is stored, so a string with a revision passed with allowHistoryId
        // false throws HISTORY_ID_NOT_SUPPORTED whenever that token makes hasHistoryId true.
        if (!allowHistoryId && hasHistoryId()) {
            throw new WebserviceException(Result.build(net.mimefen.result.Error.WEBSERVICE_HISTORY_ID_NOT_SUPPORTED));
        }
    }

    @Override
    @NotNull
    public String getId() {
        return id;
    }

    @Override
    @NotNull
    public String getFullId() {
        // Adds the delimiter and revision only when historyId is set, so a bare base is returned
        // unchanged.
        return id + (historyId.isSet() ? REV_DELIMITER + historyId.getId() : "");
    }

}
