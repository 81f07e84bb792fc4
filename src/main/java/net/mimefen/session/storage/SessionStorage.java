package net.mimefen.session.storage;

import java.util.List;

import net.mimefen.document.storage.Storage;
import net.mimefen.document.storage.StorageClient;
import net.mimefen.id.SessionId;
import net.mimefen.result.ResultException;
import net.mimefen.session.IntfSessionData;
import net.mimefen.session.options.ISessionOptions;
import net.mimefen.session.options.LoginOptions;
import net.mimefen.session.table.SessionTable;
import net.mimefen.system.keystore.KeyStorePassword;
import net.mimefen.ws.rest.token.TokenProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contract for where sessions are kept. fetchSessionData returns null for an unknown id. Sessions
 * removed by terminateSession are handed out by the next processExpiration call, and only once.
 * Several methods declare ResultException so implementations can fail; the ones inherited from
 * AbstractSessionStorage throw only from createSession and updatePassword.
 */
public interface SessionStorage extends Storage {
    /**
     * Shuts down session storage.
     *
     * @param isClusterMode Cluster mode to close only local sessions.
     */
    @Override
    void shutdown(boolean isClusterMode);

    /**
     * Check if the storage already contains a provided sessionId.
     *
     * @param sessionId Session-id.
     * @return true when session-id found.
     */
    boolean hasSessionId(@NotNull final SessionId sessionId) throws ResultException;

    /**
     * Request all information of a session (e.g. tokenType, storage handle ...)
     *
     * @param sessionId Session-id of the session to request.
     * @return Information for the specific session request.
     */
    @Nullable IntfSessionData fetchSessionData(@NotNull SessionId sessionId) throws ResultException;

    /**
     * Create a session based on the parameters given
     *
     * @param tokenProvider Reference to the provider to generate new tokens.
     * @param sessionOptions for session parameters.
     * @param loginOptions for login parameters.
     * @return the data of the created session
     * @throws ResultException in case the session could not be created
     */
    @NotNull IntfSessionData createSession(
            @NotNull TokenProvider tokenProvider,
            @NotNull ISessionOptions sessionOptions,
            @NotNull LoginOptions loginOptions
    ) throws ResultException;

    /**
     * Fill session table.
     *
     * @return List of sessions from different classed marked with type (e.g. "EXPIRED" or "ACTIVE")
     * @see SessionTable
     */
    @NotNull SessionTable fillSessionTable();

    /**
     * Terminate a specific session.
     *
     * @param sessionId Session-id to terminate.
     * @return True when a session has been terminated.
     */
    boolean terminateSession(@NotNull final SessionId sessionId) throws ResultException;

    /**
     * Gets number of current sessions.
     *
     * @return Number of current sessions.
     */
    int getNumberOfSessions();

    /**
     * Run the expiration job.
     *
     * @return List containing the expired sessions.
     */
    @NotNull
    List<IntfSessionData> processExpiration();

    /**
     * Add session-id and sessionData to the internal cache.
     *
     * @param sessionData Information to store.
     * @return Provided session data
     * @throws ResultException in case the session data could not be stored
     */
    @NotNull IntfSessionData updateCache(@NotNull final IntfSessionData sessionData) throws ResultException;

    /**
     * Update encryption interval key.
     *
     * @param sessionId        Session-id.
     * @param keyStoreName     Interval identifier.
     * @param keyStorePassword Master password for inner encryption.
     * @return Resulting session-data.
     * @throws ResultException in case the key could not be updated
     */
    @NotNull IntfSessionData updatePassword(
            @NotNull final SessionId sessionId,
            @NotNull final String keyStoreName,
            @NotNull final KeyStorePassword keyStorePassword
    ) throws ResultException;

    /**
     * Gets the client used
     */
    @Nullable StorageClient<?> getClient();
}
