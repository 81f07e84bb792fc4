/*
 * Hands out random document ids per session and numbers their revisions in memory, keeping for
 * each document the highest revision made and the active one. Every lookup by DocumentKey goes to
 * the session first, then to the plain document id, and fails with WEBSERVICE_INVALID_DOCUMENT_ID
 * when either is missing. A document must therefore be registered by generateId before any
 * revision call, and once its session or the document itself is removed, later lookups fail.
 */
package net.mimefen.document.generator;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mimefen.document.DocumentKey;
import net.mimefen.id.SessionId;
import net.mimefen.result.Result;
import net.mimefen.result.ResultException;
import net.mimefen.ws.rest.document.id.DocumentId;
import net.mimefen.ws.rest.document.id.HistoryId;
import net.mimefen.ws.rest.document.id.RefDocumentId;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the document ids and revisions of each session in memory. A document starts as revision
 * 1 under its plain id; an active revision of 1 is reported as an unset history id.
 */
public class LocalIdGenerator implements IdGenerator {

    /**
     * Both counters start at DocumentId.REV_DEFAULT and are changed only while this object's
     * monitor is held.
     */
    private static final class Revisions {
        private int max = DocumentId.REV_DEFAULT;
        private int active = DocumentId.REV_DEFAULT;
    }

    private final Map<SessionId, Map<String, Revisions>> sessions = new ConcurrentHashMap<>();

    @Override
    public void shutdown() {
        sessions.clear();
    }

    @Override
    public String generateId(@NotNull SessionId sessionId) {
        // A random UUID with its hyphens removed, which leaves 32 hex characters.
        final String id = UUID.randomUUID().toString().replace("-", "");
        // computeIfAbsent on the concurrent map creates the per-session map once, even when two
        // threads start the same session at the same time.
        sessions.computeIfAbsent(sessionId, key -> new ConcurrentHashMap<>()).put(id, new Revisions());
        return id;
    }

    @NotNull
    private Revisions find(@NotNull DocumentKey documentKey) throws ResultException {
        final Map<String, Revisions> documents = sessions.get(documentKey.getSessionId());
        final Revisions revisions = documents == null ? null : documents.get(documentKey.getDocumentId().getId());
        if (revisions == null) {
            throw new ResultException(Result.build(net.mimefen.result.Error.WEBSERVICE_INVALID_DOCUMENT_ID));
        }
        return revisions;
    }

    /**
     * Numbers a new revision of the document and makes it the active one.
     */
    @Override
    public DocumentId generateRevision(@NotNull DocumentKey documentKey) throws ResultException {
        final Revisions revisions = find(documentKey);
        final int revision;
        synchronized (revisions) {
            // The increment and the change of the active revision happen together under the lock,
            // so concurrent calls get distinct numbers; e.g. with max 3 the call returns revision
            // 4 and makes 4 active.
            revision = ++revisions.max;
            revisions.active = revision;
        }
        return RefDocumentId.create(documentKey.getDocumentId().getId(), revision);
    }

    @Override
    public void removeId(@NotNull SessionId sessionId) {
        sessions.remove(sessionId);
    }

    @Override
    public void removeId(@NotNull DocumentKey documentKey) {
        final Map<String, Revisions> documents = sessions.get(documentKey.getSessionId());
        if (documents != null) {
            documents.remove(documentKey.getDocumentId().getId());
        }
    }

    @Override
    public int getMaxRevision(@NotNull DocumentKey documentKey) throws ResultException {
        return find(documentKey).max;
    }

    @Override
    public HistoryId getActiveRevision(@NotNull DocumentKey documentKey) throws ResultException {
        final int active = find(documentKey).active;
        // Revision REV_DEFAULT is the document under its plain id, so it is reported as
        // HistoryId.UNSET rather than as a number.
        return active == DocumentId.REV_DEFAULT ? HistoryId.UNSET : HistoryId.build(String.valueOf(active));
    }

    /**
     * Makes the revision of the key active; a key without history id names revision 1.
     *
     * @throws ResultException WEBSERVICE_INVALID_HISTORY_ID for a revision the document does not have
     */
    @Override
    public void changeActiveRevision(@NotNull DocumentKey documentKey) throws ResultException {
        final Revisions revisions = find(documentKey);
        final int revision = documentKey.getDocumentId().hasHistoryId()
                ? documentKey.getDocumentId().getHistoryId().getId()
                : DocumentId.REV_DEFAULT;
        synchronized (revisions) {
            // Any revision up to max is accepted; e.g. with max 4, asking for 5 throws and leaves
            // the active revision unchanged.
            if (revision > revisions.max) {
                throw new ResultException(Result.build(net.mimefen.result.Error.WEBSERVICE_INVALID_HISTORY_ID));
            }
            revisions.active = revision;
        }
    }
}
