/*
 * Keeps an in-memory map from session-and-document keys to document records, with each revision of
 * a document stored as its own entry, and answers lookups, listings, history queries and removals
 * from that map. The id generator owns which revision is active and hands out new document and
 * revision ids, while the file storage is only written to when a password changes. Lookups without
 * a history id go through the generator's active revision before reading the map. Locking is
 * optional: every lock call is skipped unless useLock is true, and the constructor leaves both
 * documents and lock unassigned.
 */
package net.mimefen.document;

import jakarta.ws.rs.core.MediaType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.mimefen.document.generator.IdGenerator;
import net.mimefen.document.match.AllMatch;
import net.mimefen.document.match.ParentMatch;
import net.mimefen.document.match.PartialMatch;
import net.mimefen.document.property.DocumentProperty;
import net.mimefen.document.storage.FileStorage;
import net.mimefen.id.SessionId;
import net.mimefen.password.IPasswordExtended;
import net.mimefen.result.Result;
import net.mimefen.result.ResultException;
import net.mimefen.ws.rest.document.id.DocumentId;
import net.mimefen.ws.rest.document.id.HistoryId;
import net.mimefen.ws.rest.document.id.RefDocumentId;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the interface {@link DocumentStorage} to manage a local document
 * cache. Provided methods:
 * - fetchHistory(DocumentKey)
 * - getDocumentCount()
 * - updateCache(DocumentKey, DocumentInfo)
 *
 * @param <T_ID>    The type of the id generator implementing {@link IdGenerator}.
 * @param <T_STORAGE> The {@link FileStorage} used for caching documents on file base.
 * @param <T_MAP>   The concurrent {@link Map} used for this implementation.
 */
public abstract class AbstractDocumentStorage<T_ID extends IdGenerator, T_STORAGE extends FileStorage, T_MAP extends ConcurrentMap<DocumentKey, DocumentInfo>> implements DocumentStorage {

    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractDocumentStorage.class);

    protected T_MAP documents;
    protected T_ID idGenerator;
    protected T_STORAGE storage;
    protected ReadWriteLock lock;
    /**
     * When false, no method touches lock, so lock may stay null; when true, writers take the write
     * lock and searches and lookups the read lock.
     */
    protected boolean useLock = false;

    /**
     * Constructs the respective implementation.
     *
     * @param idGenerator The identifier generator {@link IdGenerator}.
     * @param storage     The {@link FileStorage}.
     */
    public AbstractDocumentStorage(@NotNull T_ID idGenerator, @NotNull T_STORAGE storage) {
        this.idGenerator = idGenerator;
        this.storage = storage;
    }

    /**
     * @param force {@code true} on force close, {@code false} for healthy shutdown
     * @see AbstractDocumentStorage#shutdown(boolean)
     */
    @Override
    public abstract void shutdown(boolean force);

    /**
     * Filter resources in context of a specific session by predicate.
     *
     * @param sessionIdPredicate        Predicate for refining check on session.
     * @param documentKeyPredicate The filter function on documentKeys to be used with
     *                          {@link java.util.stream.Stream#filter(Predicate)}.
     * @return A filtered list of documents.
     */
    private List<DocumentInfo> search(@NotNull Predicate<SessionId> sessionIdPredicate, @NotNull Predicate<Map.Entry<DocumentKey, DocumentInfo>> documentKeyPredicate) {
        // The read lock is held for the whole stream, so the filtered, sorted snapshot is built
        // without concurrent writes when locking is on.
        if (useLock) {
            lock.readLock().lock();
        }
        try {
            // Matches are sorted ascending by history id, so callers that keep the first hit per
            // document get its lowest revision.
            return documents.entrySet().stream().filter(entry -> sessionIdPredicate.test(entry.getKey().getSessionId()) && documentKeyPredicate.test(entry)).sorted(Comparator.comparingInt(entry -> entry.getValue().getHistoryId())).map(Map.Entry::getValue).collect(Collectors.toList());
        } finally {
            if (useLock) {
                lock.readLock().unlock();
            }
        }
    }

    @Override
    @NotNull
    public DocumentInfo switchActiveHistory(@NotNull DocumentKey documentKey) throws ResultException {
        // Only the generator's active revision changes; the map is untouched, and the fetch below
        // resolves through the new active revision unless the key carries an explicit history id.
        idGenerator.changeActiveRevision(documentKey);
        return fetchDocument(documentKey);
    }

    private static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        // The seen set is created per call, so the returned predicate is stateful and only lets
        // through the first element for each key, in stream order.
        Map<Object, Boolean> seen = new ConcurrentHashMap<>();
        return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

    @Override
    @NotNull
    public List<DocumentInfo> fetchDocuments(@NotNull SessionId sessionId, boolean includeHistory) throws ResultException {
        List<DocumentInfo> documentInfoResults = new ArrayList<>();

        // The session id itself is passed as the session predicate, and a partial match on null is
        // used to take every document in the session.
        List<DocumentInfo> documentInfoListSearch = search(sessionId, new PartialMatch(null));
        // When history is requested, or nothing matched, every revision is returned as sorted by
        // search.
        if (!documentInfoListSearch.isEmpty() && !includeHistory) {
            List<DocumentInfo> documentInfoListFiltered = documentInfoListSearch.stream()
                    .filter(distinctByKey(p -> p.getDocument().getId())).toList();

            for (DocumentInfo documentInfo : documentInfoListFiltered) {
                // The key is rebuilt from the base id alone, so fetchDocument resolves each
                // document to its active revision rather than the first one found.
                DocumentKey documentKey = DocumentKey.create(sessionId, RefDocumentId.create(documentInfo.getDocument().getId()));
                documentInfoResults.add(fetchDocument(documentKey));

            }
            return documentInfoResults;
        }
        return documentInfoListSearch;
    }

    @Override
    @NotNull
    public List<DocumentInfo> fetchParentDocuments(@NotNull DocumentKey documentKey) {
        return search(documentKey.getSessionId(), new ParentMatch(documentKey.getDocumentId()));
    }

    @Override
    @NotNull
    public DocumentInfo fetchDocument(@NotNull DocumentKey documentKey) throws ResultException {
        if (useLock) {
            lock.readLock().lock();
        }
        try {
            final DocumentInfo documentInfo;
            // check if we search an initial document or a specific revision
            if (documentKey.getDocumentId().hasHistoryId()) {
                // check the requested revision (revision 1 is stored under the plain document id)
                final DocumentId documentId = RefDocumentId.parse(
                        documentKey.getDocumentId().getHistoryId().getId() == 1
                        ? documentKey.getDocumentId().getId()
                        : documentKey.getDocumentId().getFullId()
                );

                documentInfo = documents.get(DocumentKey.create(documentKey.getSessionId(), documentId));
                if (documentInfo == null) {
                    throw new ResultException(Result.build(net.mimefen.result.Error.WEBSERVICE_INVALID_HISTORY_ID));
                }
            } else {
                // check active revision
                final HistoryId historyId = idGenerator.getActiveRevision(documentKey);
                // With active revision 2 for "abc" this parses "abc-2"; with no active revision
                // set it parses "abc" and reads the original entry.
                final DocumentId documentId = RefDocumentId.parse(documentKey.getDocumentId().getId() + (historyId.isSet() ? "-" + historyId.getId() : ""));

                documentInfo = documents.get(DocumentKey.create(documentKey.getSessionId(), documentId));
                if (documentInfo == null) {
                    throw new ResultException(Result.build(net.mimefen.result.Error.WEBSERVICE_INVALID_DOCUMENT_ID));
                }
            }

            // return found document
            return documentInfo;
        } finally {
            if (useLock) {
                lock.readLock().unlock();
            }
        }
    }

    /**
     * Takes no lock itself; removeSession calls it while holding the write lock.
     */
    protected List<DocumentInfo> removeSessionDocuments(@NotNull SessionId sessionId) {
        List<DocumentInfo> documentInfoList = search(sessionId, new AllMatch());
        for (DocumentInfo documentInfo : documentInfoList) {
            // The key is rebuilt from each record's own document id so every revision entry is
            // removed, not only the one a caller named.
            DocumentKey documentKey = DocumentKey.create(sessionId, documentInfo.getDocument());
            documents.remove(documentKey);
        }

        return documentInfoList;
    }

    @Override
    @NotNull
    public List<DocumentInfo> removeSession(@NotNull SessionId sessionId) throws ResultException {
        if (useLock) {
            lock.writeLock().lock();
        }
        try {
            // The generator's ids for the session are dropped before the map entries, both under
            // the same write lock.
            idGenerator.removeId(sessionId);
            return removeSessionDocuments(sessionId);
        } finally {
            if (useLock) {
                lock.writeLock().unlock();
            }
        }
    }

    @Override
    @NotNull
    public List<DocumentInfo> removeDocument(@NotNull DocumentKey documentKey) throws ResultException {
        if (useLock) {
            lock.writeLock().lock();
        }
        try {
            idGenerator.removeId(documentKey);

            // remove all revisions of document
            List<DocumentInfo> documentInfoList = search(documentKey.getSessionId(), new PartialMatch(documentKey.getDocumentId()));
            for (DocumentInfo documentInfo : documentInfoList) {
                documents.remove(DocumentKey.create(documentKey.getSessionId(), documentInfo.getDocument()));
            }

            return documentInfoList;
        } finally {
            if (useLock) {
                lock.writeLock().unlock();
            }
        }
    }

    @Override
    @NotNull
    public List<DocumentHistoryEntry> fetchHistory(@NotNull DocumentKey documentKey) throws ResultException {
        List<DocumentHistoryEntry> documentHistoryEntries = new ArrayList<>();

        List<DocumentInfo> documentInfoList = search(documentKey.getSessionId(), new PartialMatch(documentKey.getDocumentId()));
        final HistoryId historyId = idGenerator.getActiveRevision(documentKey);
        // An unset active revision counts as revision 1, the plain-id entry, so that entry is
        // marked active in the result.
        final int id = historyId.isSet() ? historyId.getId() : 1;
        for (DocumentInfo documentInfo : documentInfoList) {
            // Records with history turned off are left out, so a document without history yields
            // an empty list.
            if (documentInfo.isUseHistory()) {
                documentHistoryEntries.add(DocumentHistoryEntry.from(documentInfo, id));
            }
        }

        return documentHistoryEntries;
    }

    @Override
    @NotNull
    public DocumentHistoryEntry fetchHistoryEntry(@NotNull DocumentKey documentKey) throws ResultException {
        // Throws for an unknown document or history id before any history entry is built.
        DocumentInfo documentInfo = fetchDocument(documentKey);
        final HistoryId historyId = idGenerator.getActiveRevision(documentKey);
        final int id = historyId.isSet() ? historyId.getId() : 1;
        return DocumentHistoryEntry.from(documentInfo, id);
    }

    @Override
    @NotNull
    public DocumentInfo updateDocument(@NotNull DocumentKey documentKey, @NotNull List<DocumentProperty<?>> documentProperties) throws ResultException {
        // fetch document / parent document
        DocumentInfo documentInfo = fetchDocument(documentKey);

        // update the selected values
        for (DocumentProperty<?> documentProperty : documentProperties) {
            switch (documentProperty.getType()) {
                // Property types not listed here are ignored.
                default:
                    break;
                case FILENAME:
                    documentInfo.setFileName(documentProperty.getValue(String.class));
                    break;
                case PARENT_ID:
                    documentInfo.setParentDocumentId(documentProperty.getValue(String.class));
                    break;
                case OPERATION:
                    documentInfo.setOperation(documentProperty.getValue(String.class));
                    break;
                case EXTENSION:
                    documentInfo.setFileExtension(documentProperty.getValue(String.class));
                    break;
                case PASSWORD:
                    documentInfo.setPasswords(documentProperty.getValue(IPasswordExtended.class));
                    // Only a password change is also written to the file storage metadata, right
                    // after the record is updated.
                    storage.updateMetadata(documentInfo.getStorageId(), documentInfo);
                    break;
                case HISTORY:
                    documentInfo.setUseHistory(documentProperty.getValue(Boolean.class));
                    break;
                case MIME_TYPE:
                    documentInfo.setMimeType(documentProperty.getValue(MediaType.class));
                    break;
            }
        }

        // save changes in the document storage
        final DocumentKey documentKeyUpdate = DocumentKey.create(documentKey.getSessionId(), documentInfo.getDocument());
        updateCache(documentKeyUpdate, documentInfo);

        // return the updated document
        return documentInfo;
    }

    @Override
    public void updateCache(@NotNull DocumentKey documentKey, @NotNull DocumentInfo documentInfo) {}

    @Override
    @NotNull
    public DocumentInfo createDocument(@NotNull SessionId sessionId, boolean useHistory) throws ResultException {
        DocumentInfo documentInfo = new DocumentInfo();
        documentInfo.setUseHistory(useHistory);
        // The id is generated before the write lock is taken; only the map insert is guarded.
        documentInfo.setFullQualifiedId(idGenerator.generateId(sessionId));
        if (useLock) {
            lock.writeLock().lock();
        }
        try {
            DocumentKey documentKey = DocumentKey.create(sessionId, documentInfo.getDocument());
            documents.put(documentKey, documentInfo);
            return documentInfo;
        } finally {
            if (useLock) {
                lock.writeLock().unlock();
            }
        }
    }

    @Override
    @NotNull
    public DocumentInfo createResponseDocument(@NotNull DocumentKey documentKey, @NotNull DocumentInfo parentDocumentInfo) throws ResultException {
        if (useLock) {
            lock.writeLock().lock();
        }
        try {
            // check if this entry should be saved in history
            if (!parentDocumentInfo.isUseHistory()) {
                // Without history no revision is made: the parent is returned and the map is left
                // unchanged.
                return parentDocumentInfo;
            }

            final DocumentId documentId = parentDocumentInfo.getDocument();

            // The new revision id is derived from the parent's own document id, not from the
            // caller's key.
            final DocumentId responseDocumentId = idGenerator.generateRevision(DocumentKey.create(documentKey.getSessionId(), documentId));

            final DocumentInfo responseDocumentInfo = DocumentInfo.createResponse(responseDocumentId, parentDocumentInfo);

            // add the response to the document storage
            documents.put(DocumentKey.create(documentKey.getSessionId(), responseDocumentInfo.getDocument()), responseDocumentInfo);

            // return the response document
            return responseDocumentInfo;
        } finally {
            if (useLock) {
                lock.writeLock().unlock();
            }
        }
    }

    @Override
    public int getDocumentCount() {
        // Counts every entry in the map, so each revision of each document in every session counts
        // once.
        return documents.size();
    }
}
