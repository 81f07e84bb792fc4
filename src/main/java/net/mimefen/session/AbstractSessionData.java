/*
 * Holds the state that concrete session data classes share: the lifecycle state, the expiry
 * instant, the access and refresh tokens and the user credentials, all marked for Jackson.
 * isExpired moves the state between OK and EXPIRED by comparing the expiry with the current time.
 * updateToken sets a new expiry and then either adopts a supplied token or asks the token provider
 * for new ones. buildSessionToken and buildSessionEntry read these fields into the objects that go
 * out to clients and to the session table.
 */
package net.mimefen.session;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import net.mimefen.id.SessionId;
import net.mimefen.result.Result;
import net.mimefen.result.ResultException;
import net.mimefen.session.credentials.IUserCredentials;
import net.mimefen.session.options.ISessionOptions;
import net.mimefen.session.options.LoginOptions;
import net.mimefen.session.table.SessionTableEntry;
import net.mimefen.session.token.TokenType;
import net.mimefen.ws.rest.token.TokenProvider;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.TestOnly;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * getResult and updatePassword from IntfSessionData are not implemented here, so each concrete
 * subclass must supply them.
 */
public abstract class AbstractSessionData implements IntfSessionData {
    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractSessionData.class);
    @JsonProperty
    protected SessionState state;
    /**
     * Starts at creation time, so isExpired reports the session as expired once any time passes,
     * unless setSessionExpiration or updateToken sets a later instant first.
     */
    @JsonProperty
    protected Instant sessionExpiration = Instant.now();
    @JsonProperty
    protected SessionId sessionId = SessionId.create();
    @JsonProperty
    protected String providerId = "";
    @JsonProperty
    protected Instant lastAccess = Instant.now();
    @JsonProperty
    protected String accessToken = "";
    @JsonProperty
    protected String refreshToken = "";
    @JsonProperty
    protected IUserCredentials userCredentials;

    public AbstractSessionData(@NotNull IUserCredentials userCredentials) {
        this.userCredentials = userCredentials;
    }

    @Override
    public @NotNull SessionState getState() {
        return state;
    }

    @Override
    public @NotNull SessionId getSessionId() {
        return sessionId;
    }

    @Override
    public void verifyState() throws ResultException {
        // An OK state passes. isExpired is not consulted here, so a session whose expiry has
        // passed still passes while its state is OK.
        if (state.equals(SessionState.UNKNOWN))
            throw new ResultException(Result.build(net.mimefen.result.Error.WEBSERVICE_SESSION_TOKEN_NOT_FOUND));
        if (state.equals(SessionState.EXPIRED))
            throw new ResultException(Result.build(net.mimefen.result.Error.WEBSERVICE_SESSION_EXPIRED));
    }

    @Override
    public boolean isActive() {
        return state.equals(SessionState.OK);
    }

    @Override
    public void setExpired() {
        state = SessionState.EXPIRED;
    }

    @Override
    public boolean isExpired() {
        // Once the state is EXPIRED it stays expired, even if setSessionExpiration later moves the
        // expiry forward.
        if (state.equals(SessionState.EXPIRED))
            return true;

        boolean isExpired = sessionExpiration.isBefore(Instant.now());
        if (isExpired) {
            state = SessionState.EXPIRED;
            return true;
        }
        // Any check that finds the session not expired sets the state to OK, which also clears an
        // UNKNOWN state.
        state = SessionState.OK;
        return false;
    }

    @Override
    public @NotNull String getToken(@NotNull TokenType tokenType) {
        return switch (tokenType) {
            case REFRESH -> refreshToken;
            case ACCESS -> accessToken;
        };
    }

    @Override
    public long getSessionExpiration() {
        // The result is in whole seconds and turns negative once the expiry has passed. For
        // example, an expiry 90.7 s ahead gives 90, and one 5 s behind gives -5.
        return ChronoUnit.SECONDS.between(Instant.now(), sessionExpiration);
    }

    @Override
    public void setSessionExpiration(@NotNull Instant sessionExpiration) {
        this.sessionExpiration = sessionExpiration;
        // Setting a new expiry counts as an access, so the session table shows a fresh last-access
        // time.
        this.lastAccess = Instant.now();
    }

    @Override
    public @NotNull SessionToken buildSessionToken() {
        // Empty tokens are not set, so the SessionToken keeps its own defaults instead of empty
        // strings.
        SessionToken sessionToken = new SessionToken();
        if (!StringUtils.isEmpty(accessToken))
            sessionToken.setToken(accessToken);
        if (!StringUtils.isEmpty(refreshToken))
            sessionToken.setRefreshToken(refreshToken);
        sessionToken.setExpiresIn(getSessionExpiration());
        return sessionToken;
    }

    @Override
    public @NotNull Result updateToken(@NotNull TokenProvider tokenProvider, @NotNull ISessionOptions sessionOptions,
                                       @NotNull LoginOptions loginOptions) {
        // The expiry is set before either branch runs, so a supplied token also moves the expiry,
        // and it skips both the provider and any refresh token.
        this.sessionExpiration = sessionOptions.calcExpiration(TokenType.ACCESS);
        if (!StringUtils.isEmpty(loginOptions.getToken())) {
            this.accessToken = loginOptions.getToken();
            return Result.SUCCESS;
        }

        try {
            // The access token's validity ends at the expiry just computed, while the refresh
            // token gets its own REFRESH expiry. If the refresh call throws, the new access token
            // and expiry are already stored when the error result is returned.
            accessToken = tokenProvider.provideAccessToken(sessionId, Instant.now(), sessionExpiration,
                    userCredentials);
            if (loginOptions.isCreateRefreshToken()) {
                refreshToken = tokenProvider.provideRefreshToken(sessionId, Instant.now(),
                        sessionOptions.calcExpiration(TokenType.REFRESH));
            }
        } catch (ResultException ex) {
            return ex.getResult();
        }
        return Result.SUCCESS;
    }

    @Override
    public @NotNull IUserCredentials getUserCredentials() {
        return userCredentials;
    }

    @Override
    @TestOnly
    public void updateUserCredentials(@NotNull IUserCredentials userCredentials) {
        this.userCredentials = userCredentials;
    }

    @Override
    public @NotNull String getProviderId() {
        return providerId;
    }

    @Override
    public @NotNull SessionTableEntry buildSessionEntry() {
        SessionTableEntry sessionTableEntry = new SessionTableEntry();
        sessionTableEntry.setSessionId(getSessionId().getId());
        sessionTableEntry.setSessionState(getState());
        // Last access is stored as epoch milliseconds, while the expiry is given as seconds
        // remaining.
        sessionTableEntry.setLastAccess(lastAccess.toEpochMilli());
        sessionTableEntry.setSessionExpiration(getSessionExpiration());
        sessionTableEntry.setUserName(getUserCredentials().getUserName());
        sessionTableEntry.setAdmin(getUserCredentials().isAdmin());
        sessionTableEntry.setProviderId(getProviderId());

        return sessionTableEntry;
    }
}
