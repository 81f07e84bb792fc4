/*
 * Bundles the inputs for creating a session: the user, an optional client token, the refresh-token
 * flag and a session id. All but the session id are fixed at construction. The id starts empty and
 * is set afterwards, so it must be set before the options reach SessionData, which takes the id as
 * it finds it.
 */
package net.mimefen.session.options;

import net.mimefen.id.SessionId;
import net.mimefen.session.credentials.IUserCredentials;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a login asks for: the user, a token the client brings, whether a refresh token is wanted
 * and the session id to use.
 */
public class LoginOptions {

    private final IUserCredentials userCredentials;
    private final @Nullable String token;
    private final boolean createRefreshToken;
    /**
     * Defaults to the empty id rather than null, so getSessionId never returns null.
     */
    private @NotNull SessionId sessionId = SessionId.create();

    /**
     * @param userCredentials    the user
     * @param token              a token the client brings, used as the access token; null or
     *                           empty to have the token provider issue one
     * @param createRefreshToken true to issue a refresh token as well
     */
    public LoginOptions(@NotNull IUserCredentials userCredentials, @Nullable String token,
                        boolean createRefreshToken) {
        this.userCredentials = userCredentials;
        this.token = token;
        this.createRefreshToken = createRefreshToken;
    }

    @NotNull
    public IUserCredentials getUserCredentials() {
        return userCredentials;
    }

    @Nullable
    public String getToken() {
        return token;
    }

    public boolean isCreateRefreshToken() {
        return createRefreshToken;
    }

    /**
     * @return the session id to use; an empty id when none is given
     */
    @NotNull
    public SessionId getSessionId() {
        return sessionId;
    }

    public void setSessionId(@NotNull SessionId sessionId) {
        this.sessionId = sessionId;
    }
}
