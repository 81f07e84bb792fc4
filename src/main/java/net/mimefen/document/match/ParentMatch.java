/*
 * Predicate that picks the storage entries made from a given document by comparing the plain part
 * of each entry's parent id with that document's id.
 */
package net.mimefen.document.match;

import java.util.Map;
import java.util.function.Predicate;

import net.mimefen.document.DocumentInfo;
import net.mimefen.document.DocumentKey;
import net.mimefen.ws.rest.document.id.DocumentId;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Matches the documents whose parent is the given document, in any of its revisions.
 */
public class ParentMatch implements Predicate<Map.Entry<DocumentKey, DocumentInfo>> {

    private final @NotNull DocumentId documentId;

    public ParentMatch(@NotNull DocumentId documentId) {
        this.documentId = documentId;
    }

    @Override
    public boolean test(Map.Entry<DocumentKey, DocumentInfo> entry) {
        final String parentDocumentId = entry.getValue().getParentDocumentId();
        // substringBefore keeps the text before the first REV_DELIMITER, or all of it when there
        // is none, so a parent naming any revision of the document matches; entries without a
        // parent never match.
        return parentDocumentId != null
                && documentId.getId().equals(StringUtils.substringBefore(parentDocumentId, DocumentId.REV_DELIMITER));
    }
}
