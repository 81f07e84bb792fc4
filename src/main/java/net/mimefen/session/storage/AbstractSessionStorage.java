package net.mimefen.session.storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReadWriteLock;

import net.mimefen.id.SessionId;
import net.mimefen.result.Result;
import net.mimefen.result.ResultException;
import net.mimefen.session.IntfSessionData;
import net.mimefen.session.SessionData;
import net.mimefen.session.SessionState;
import net.mimefen.session.generator.SessionIdGenerator;
import net.mimefen.session.options.ISessionOptions;
import net.mimefen.session.options.LoginOptions;
import net.mimefen.session.table.SessionTable;
import net.mimefen.system.keystore.KeyStorePassword;
import net.mimefen.ws.rest.token.TokenProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Session store over a concurrent map keyed by SessionId. Terminated sessions move to
 * expiredSessions and stay there until the next processExpiration drains them.
 */
public abstract class AbstractSessionStorage<T_MAP extends ConcurrentMap<SessionId, IntfSessionData>> implements SessionStorage {
    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractSessionStorage.class);
    protected T_MAP sessions;
    protected final SessionIdGenerator sessionIdGenerator;
    /**
     * The synchronized list guards single calls only. Iterating it explicitly still needs its
     * monitor, as processExpiration holds.
     */
    protected final List<IntfSessionData> expiredSessions = Collections.synchronizedList(new ArrayList<>());
    protected ReadWriteLock lock;
    protected boolean useLock = false;

    public AbstractSessionStorage() {
        // This runs inside the base constructor, before any subclass constructor body. An
        // implementation must not read subclass fields here.
        sessionIdGenerator = this.provideIdGeneratorInstance();
    }

    /**
     * Gets the implementation of a sessionIdGenerator
     */
    protected abstract @NotNull SessionIdGenerator provideIdGeneratorInstance();

    /**
     * Check if the storage already contains a provided sessionId.
     *
     * @param sessionId Session-id.
     * @return true when session-id found.
     */
    @Override
    public boolean hasSessionId(@NotNull final SessionId sessionId) {
        return sessions.containsKey(sessionId);
    }

    /**
     * Request all information of a session (e.g. tokenType, storage handle ...)
     *
     * @param sessionId Session-id of the session to request.
     * @return Information for the specific session request.
     */
    @Override
    public @Nullable IntfSessionData fetchSessionData(@NotNull SessionId sessionId) {
        return sessions.get(sessionId);
    }


    /**
     * Iterate over all sessions to close the session, if it has expired.
     */
    protected void validateSessionExpiration() {
        // The map's iterator is weakly consistent. Calling terminateSession inside the loop
        // removes entries without a ConcurrentModificationException.
        for (Map.Entry<SessionId, IntfSessionData> entry : sessions.entrySet()) {
            // isExpired also writes the state, setting it to OK or EXPIRED.
            if (entry.getValue().isExpired()) {
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("Session '{}' has expired (auto close)", entry.getValue().getSessionId().getId());

                terminateSession(entry.getValue().getSessionId());
            }
        }
    }

    /**
     * Run the expiration job.
     *
     * @return List containing deleted sessionIds.
     */
    @Override
    public @NotNull List<IntfSessionData> processExpiration() {
        List<IntfSessionData> expiredSessionIds = new ArrayList<>();
        // Clean up internal session list
        this.validateSessionExpiration();
        // The list's iterator is not synchronized by itself, so the monitor is held while draining
        // and removing.
        synchronized (expiredSessions) {
            Iterator<IntfSessionData> iterator = expiredSessions.iterator();
            while (iterator.hasNext()) {
                IntfSessionData sessionData = iterator.next();
                expiredSessionIds.add(sessionData);

                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("Session '{}' has expired", sessionData.getSessionId().getId());

                iterator.remove();
            }
        }
        return expiredSessionIds;
    }

    /**
     * Create a new session.
     */
    @Override
    public @NotNull IntfSessionData createSession(
            @NotNull TokenProvider tokenProvider,
            @NotNull ISessionOptions sessionOptions,
            @NotNull LoginOptions loginOptions
    ) throws ResultException {
        // A session id supplied by the caller is used as is. An id is generated only when that one
        // is empty. If the generator also yields an empty id, creation fails below.
        SessionId uniqueSessionId = loginOptions.getSessionId().isEmpty()
                ? sessionIdGenerator.createId(this)
                : loginOptions.getSessionId();
        if (uniqueSessionId.isEmpty())
            throw new ResultException(Result.build(net.mimefen.result.Error.WEBSERVICE_SESSION_UNABLE_TO_CREATE));

        // The chosen id is written back into the login options, which are passed to SessionData
        // next.
        loginOptions.setSessionId(uniqueSessionId);
        // updateCache uses put, so an existing session with the same id is replaced.
        return updateCache(new SessionData(tokenProvider, loginOptions, sessionOptions));
    }

    /**
     * Fill session table.
     *
     * @return List of sessions from different classed marked with type (e.g. "EXPIRED" or "ACTIVE")
     * @see SessionTable
     */
    @Override
    public @NotNull SessionTable fillSessionTable() {
        SessionTable sessionTable = new SessionTable();
        // The count covers live sessions only. Terminated sessions waiting in expiredSessions are
        // counted separately but still appear in the session list below.
        sessionTable.setSessionCount(sessions.size());
        sessionTable.setActiveSessions(sessions.values().stream().mapToInt(
                sessionData -> sessionData.getState().equals(SessionState.OK) ? 1 : 0).sum()
        );
        sessionTable.setExpiredSessions(expiredSessions.size());
        sessionTable.setUnstableSessions(sessions.values().stream().mapToInt(
                sessionData -> sessionData.getState().equals(SessionState.UNKNOWN) ? 1 : 0).sum()
        );
        sessions.forEach((key, value) -> sessionTable.getSessionList().add(value.buildSessionEntry()));
        expiredSessions.forEach(value -> sessionTable.getSessionList().add(value.buildSessionEntry()));

        return sessionTable;
    }

    /**
     * Terminate a specific session.
     *
     * @param sessionId Session-id to terminate.
     * @return True when a session has been terminated.
     */
    @Override
    public boolean terminateSession(@NotNull final SessionId sessionId) {
        // remove is atomic. When two calls race for the same id, only one gets true and queues the
        // session.
        IntfSessionData removedSessionData = sessions.remove(sessionId);
        if (removedSessionData == null)
            return false;

        // Save expired sessions for one whole processInterval
        removedSessionData.setExpired();
        expiredSessions.add(removedSessionData);

        return true;
    }

    /**
     * Gets number of current sessions.
     *
     * @return Number of current sessions.
     */
    @Override
    public int getNumberOfSessions() {
        return sessions.size();
    }

    /**
     * Add session-id and sessionData to the internal cache.
     *
     * @param sessionData Information to store.
     */
    @Override
    public @NotNull IntfSessionData updateCache(
            @NotNull final IntfSessionData sessionData
    ) {
        // The key comes from the data itself, and an entry with the same id is overwritten.
        sessions.put(sessionData.getSessionId(), sessionData);
        return sessionData;
    }

    /**
     * Update encryption interval key.
     *
     * @param sessionId        Session-id.
     * @param keyStoreName     Interval identifier.
     * @param keyStorePassword Master password for inner encryption.
     * @return Resulting session-data.
     * @throws ResultException in case the key could not be stored
     */
    @Override
    public @NotNull IntfSessionData updatePassword(
            @NotNull final SessionId sessionId,
            @NotNull final String keyStoreName,
            @NotNull final KeyStorePassword keyStorePassword
    ) throws ResultException {
        IntfSessionData sessionData = fetchSessionData(sessionId);
        if (sessionData == null)
            throw new ResultException(Result.build(net.mimefen.result.Error.WEBSERVICE_SESSION_ID_NOT_VALID));

        // On failure the cache is left untouched. On success the same object is put again.
        Result result = sessionData.updatePassword(keyStoreName, keyStorePassword);
        if (result.isError())
            throw new ResultException(result);

        return updateCache(sessionData);
    }
}
