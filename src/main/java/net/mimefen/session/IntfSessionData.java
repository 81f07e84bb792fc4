package net.mimefen.session;

import java.io.Serializable;
import java.time.Instant;

import net.mimefen.id.SessionId;
import net.mimefen.result.Result;
import net.mimefen.result.ResultException;
import net.mimefen.session.credentials.IUserCredentials;
import net.mimefen.session.options.ISessionOptions;
import net.mimefen.session.options.LoginOptions;
import net.mimefen.session.table.SessionTableEntry;
import net.mimefen.session.token.TokenType;
import net.mimefen.system.keystore.KeyStorePassword;
import net.mimefen.ws.rest.token.TokenProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.TestOnly;

/**
 * Session data interface.
 */
public interface IntfSessionData extends Serializable {
    /**
     * Get session state result.
     *
     * @return session state result.
     */
    @NotNull Result getResult();

    /**
     * Get session state.
     *
     * @return session state.
     * @see SessionState
     */
    @NotNull SessionState getState();

    /**
     * Get the session-id assigned to the session.
     *
     * @return Session-id.
     */
    @NotNull SessionId getSessionId();

    /**
     * Verifies state session
     *
     * @throws ResultException in case the session is not in a valid state (EXPIRED or UNKNOWN)
     */
    void verifyState() throws ResultException;

    /**
     * Check if session state is OK (not EXPIRED or UNKNOWN)
     *
     * @return true if session is active and working.
     */
    boolean isActive();

    /**
     * Sets the session state to EXPIRED
     */
    void setExpired();

    /**
     * Check for tokenType expiration the validation of expiration happens every time when the client taking the access
     * via the tokenType <em>(time by session&#39;s starting option)</em>.
     *
     * @return Session expiration status.
     */
    boolean isExpired();

    /**
     * Gets the providerId
     *
     * @return the providerId
     */
    @NotNull String getProviderId();

    /**
     * Gets reference to the user credentials object
     *
     * @return Reference to user credential.
     * @see IUserCredentials
     */
    @NotNull IUserCredentials getUserCredentials();

    /**
     * Update user credentials
     *
     * @param userCredentials Reference to user credential.
     * @see IUserCredentials
     */
    @TestOnly
    void updateUserCredentials(@NotNull IUserCredentials userCredentials);

    /**
     * Update interval key.
     *
     * @param keyStoreName     Key store identifier.
     * @param keyStorePassword Master password for inner encryption.
     * @return Operation result
     */
    @NotNull Result updatePassword(@NotNull String keyStoreName, @NotNull KeyStorePassword keyStorePassword);

    /**
     * Gets a tokenType for a specific tokenType type
     *
     * @param tokenType Request type
     * @return the token
     * @see TokenType
     */
    @NotNull String getToken(@NotNull TokenType tokenType);

    /**
     * Gets the time in seconds when the session tokenType will expire.
     *
     * @return Time left in seconds.
     */
    long getSessionExpiration();

    /**
     * Sets the expiration for the session.
     * @param sessionExpiration new expiration.
     */
    void setSessionExpiration(@NotNull Instant sessionExpiration);

    /**
     * Builds the token response for the client from the current tokens. In AbstractSessionData,
     * empty tokens are left out and expiresIn is the seconds remaining, which can be negative once
     * the session is past its expiry.
     */
    @NotNull SessionToken buildSessionToken();

    /**
     * Update the tokenType settings for the user.
     *
     * @param tokenProvider Reference to the provider to generate new tokens.
     * @param sessionOptions For new session parameters.
     * @param loginOptions For new login parameters.
     * @return Operation result.
     */
    @NotNull Result updateToken(@NotNull TokenProvider tokenProvider, @NotNull ISessionOptions sessionOptions,
                                @NotNull LoginOptions loginOptions);

    /**
     * Snapshot of this session for the session table listing. In AbstractSessionData it reads the
     * current state as it is, without running the expiry check first. Expiration is given in
     * seconds remaining and last access in epoch milliseconds.
     */
    @NotNull
    SessionTableEntry buildSessionEntry();
}
