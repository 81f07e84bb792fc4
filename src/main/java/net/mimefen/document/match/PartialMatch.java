/*
 * Predicate that picks every stored revision of one document by its plain id, ignoring revision
 * and session, or accepts all entries when built with null.
 */
package net.mimefen.document.match;

import java.util.Map;
import java.util.function.Predicate;

import net.mimefen.document.DocumentInfo;
import net.mimefen.document.DocumentKey;
import net.mimefen.ws.rest.document.id.DocumentId;

import org.jetbrains.annotations.Nullable;

/**
 * Matches every revision of a document, or every entry when no document is given.
 */
public class PartialMatch implements Predicate<Map.Entry<DocumentKey, DocumentInfo>> {

    private final @Nullable DocumentId documentId;

    public PartialMatch(@Nullable DocumentId documentId) {
        this.documentId = documentId;
    }

    @Override
    public boolean test(Map.Entry<DocumentKey, DocumentInfo> entry) {
        // A null document id short-circuits to true before getId is reached.
        return documentId == null || documentId.getId().equals(entry.getKey().getDocumentId().getId());
    }
}
