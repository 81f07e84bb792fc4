package net.mimefen.document;

import java.util.List;

import net.mimefen.document.property.DocumentProperty;
import net.mimefen.document.storage.InMemoryStorageClient;
import net.mimefen.document.storage.Storage;
import net.mimefen.id.SessionId;
import net.mimefen.result.ResultException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A storage managing REST-resources on server side (this case documents)
 * that are part of a certain session, including the revisions of a document:
 * If history is used for a document, each operation on it creates a new
 * revision derived from its parent document.
 * A document id without history id points to the revision currently
 * activated for this document. The active revision may be changed via
 * switchActiveHistory.
 */
public interface DocumentStorage extends Storage {

    /**
     * Shuts down the {@link DocumentStorage}-instance.
     *
     * @param force If true the shutdown should not wait for current processes to end.
     */
    @Override
    void shutdown(boolean force);

    /**
     * Method for setting a history entry as active.
     *
     * @param documentKey document key to check that session and document and version, if used, match up
     * @return The {@link DocumentInfo} which was fetched.
     * @throws ResultException In case the document can't be resolved.
     */
    @NotNull
    DocumentInfo switchActiveHistory(@NotNull DocumentKey documentKey) throws ResultException;


    /**
     * Fetches the document belonging to the identifier.
     *
     * @param documentKey document key to check that session and document and version, if used, match up.
     * @return The {@link DocumentInfo} which was fetched.
     * @throws ResultException In case of an invalid document or history id.
     */
    @NotNull
    DocumentInfo fetchDocument(@NotNull DocumentKey documentKey) throws ResultException;

    /**
     * Fetches the documents belonging to the session.
     *
     * @param sessionId The session identifier.
     * @param includeHistory If history of documents should be returned too.
     * @return A list of matching {@link DocumentInfo}s.
     */
    @NotNull
    List<DocumentInfo> fetchDocuments(@NotNull SessionId sessionId, boolean includeHistory) throws ResultException;

    /**
     * Fetches the parent documents of the given document in the context of its session.
     *
     * @param documentKey For matching documents
     * @return A list of matching {@link DocumentInfo}s.
     */
    @NotNull
    List<DocumentInfo> fetchParentDocuments(@NotNull DocumentKey documentKey) throws ResultException;

    /**
     * Removes the session and all related documents and document revisions
     * from the managed cache.
     *
     * @param sessionId The identifier uniquely identifying the session.
     * @return The list of information to the removed resources.
     */
    @NotNull
    List<DocumentInfo> removeSession(@NotNull SessionId sessionId) throws ResultException;

    /**
     * Removes a document and its revisions from the managed cache.
     *
     * @param documentKey document key to check that session and document and version, if used, match up.
     * @return The list of information to the removed resources.
     */
    @NotNull
    List<DocumentInfo> removeDocument(@NotNull DocumentKey documentKey) throws ResultException;

    /**
     * Creates a new revision for a given parent {@link DocumentInfo} in the context of the given session.
     *
     * @param documentKey document key to check that session and document and version, if used, match up.
     * @param parentDocumentInfo The {@link DocumentInfo} to derive the response from.
     * @return The new revision, or the parent document if it doesn't use history.
     */
    @NotNull
    DocumentInfo createResponseDocument(@NotNull DocumentKey documentKey, @NotNull DocumentInfo parentDocumentInfo) throws ResultException;

    /**
     * Creates a document in context of the given session.
     *
     * @param sessionId   The session identifier for grouping resources.
     * @param useHistory Flag for switching history management on / off.
     * @return A {@link DocumentInfo} for the requested document.
     */
    @NotNull DocumentInfo createDocument(@NotNull SessionId sessionId, boolean useHistory) throws ResultException;

    /**
     * Fetch document history for a specific document managed by this cache.
     *
     * @param documentKey document key to check that session and document and version, if used, match up.
     * @return An ordered {@link List} containing the according {@link DocumentHistoryEntry} POJOs wrapping the documents for that are available to web-service clients.
     */
    @NotNull
    List<DocumentHistoryEntry> fetchHistory(@NotNull DocumentKey documentKey) throws ResultException;

    /**
     * Fetch a document history entry for a specific document.
     *
     * @param documentKey document key to check that session and document and version, if used, match up.
     * @return The {@link DocumentHistoryEntry} wrapping the document for that is available to web-service clients.
     */
    @NotNull
    DocumentHistoryEntry fetchHistoryEntry(@NotNull DocumentKey documentKey) throws ResultException;

    /**
     * Updates {@link DocumentProperty}s of the document for a specific {@link DocumentKey}.
     *
     * @param documentKey        for document
     * @param documentProperties properties need to be updated
     * @return updated document
     */
    @NotNull
    DocumentInfo updateDocument(@NotNull DocumentKey documentKey, @NotNull List<DocumentProperty<?>> documentProperties) throws ResultException;

    /**
     * Updates the cached information of a document.
     * @param documentKey for document
     * @param documentInfo properties need to be updated
     */
    void updateCache(@NotNull DocumentKey documentKey, @NotNull DocumentInfo documentInfo) throws ResultException;

    /**
     * Returns the number of documents in the storage.
     *
     * @return The number of documents.
     */
    int getDocumentCount();

    /**
     * Retrieve the {@link InMemoryStorageClient}.
     *
     * @return The current {@link InMemoryStorageClient} or {@code null}.
     */
    @Nullable InMemoryStorageClient<?, ?> getClient();

    /**
     * {@link Enum} marking the different functionality modes new {@link DocumentId}s and
     * {@link DocumentInfo}s may represent.
     */
    enum Mode {
        /**
         * ordinal() follows this declaration order, so reordering or inserting constants changes
         * any ordinal-based value.
         */
        MAIN, REVISION;
    }
}
