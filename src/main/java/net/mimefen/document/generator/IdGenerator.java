package net.mimefen.document.generator;

import net.mimefen.document.DocumentKey;
import net.mimefen.id.SessionId;
import net.mimefen.result.ResultException;
import net.mimefen.ws.rest.document.id.DocumentId;
import net.mimefen.ws.rest.document.id.HistoryId;

import org.jetbrains.annotations.NotNull;

/**
 * Interface to manage ids for files
 *
 * A new id with a incremental revision can be generated.
 * Every generated id belongs to one document with the same base id.
 *
 * The interface also allows to remove ids of deleted files.
 */
public interface IdGenerator {

    /**
     * Shutdown routine
     */
    void shutdown();

    /**
     * Generate a session id for file uploads
     *
     * @param sessionId session id to connect the document to a session
     * @return session id
     * @throws ResultException processing exception
     */
    String generateId(@NotNull SessionId sessionId) throws ResultException;

    /**
     * Generate a document id
     *
     * @param documentKey key to identify the document to generate a revision for
     * @return document id
     * @throws ResultException processing exception
     */
    DocumentId generateRevision(@NotNull DocumentKey documentKey) throws ResultException;

    /**
     * Remove all document ids matching the provided session id
     *
     * @param sessionId session id
     * @throws ResultException processing exception
     */
    void removeId(@NotNull SessionId sessionId) throws ResultException;

    /**
     * Remove all document ids matching the provided document key
     *
     * @param documentKey key to identify the document to remove
     * @throws ResultException processing exception
     */
    void removeId(@NotNull DocumentKey documentKey) throws ResultException;

    /**
     * Returns the max. revision for a given document key
     *
     * @param documentKey key to identify the document
     * @return max. revision
     * @throws ResultException processing exception
     */
    int getMaxRevision(@NotNull DocumentKey documentKey) throws ResultException;

    /**
     * Returns the active history id a given document key
     *
     * @param documentKey key to identify the document
     * @return active history id
     * @throws ResultException processing exception
     */
    HistoryId getActiveRevision(@NotNull DocumentKey documentKey) throws ResultException;

    /**
     * Set max revision as active revision
     *
     * @param documentKey key to identify the document
     * @throws ResultException processing exception
     */
    public void changeActiveRevision(@NotNull DocumentKey documentKey) throws ResultException;
}
