/*
 * Holds one user's session. The constructor takes the user and session id from the login options,
 * marks the session OK and issues its tokens once, keeping that outcome for getResult. Keystore
 * passwords are kept per keystore name and are added or updated through updatePassword. Both the
 * result and the password map are written to JSON.
 */
package net.mimefen.session;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

import net.mimefen.result.Result;
import net.mimefen.session.options.ISessionOptions;
import net.mimefen.session.options.LoginOptions;
import net.mimefen.system.keystore.KeyStorePassword;
import net.mimefen.ws.rest.token.TokenProvider;

import org.jetbrains.annotations.NotNull;

/**
 * The data of one session: its user and id from the login options, its tokens and the passwords
 * of the user's keystores.
 */
public class SessionData extends AbstractSessionData {

    private static final long serialVersionUID = 1L;

    @JsonProperty
    private final Result result;

    @JsonProperty
    private final HashMap<String, KeyStorePassword> keyStorePasswords = new HashMap<>();

    /**
     * Creates the session under the session id of the login options and issues its tokens; the
     * outcome is given by {@link #getResult()}.
     */
    public SessionData(@NotNull TokenProvider tokenProvider, @NotNull LoginOptions loginOptions,
                       @NotNull ISessionOptions sessionOptions) {
        super(loginOptions.getUserCredentials());
        // The id is taken exactly as the login options hold it, so it is the empty id when
        // setSessionId was never called on them.
        this.sessionId = loginOptions.getSessionId();
        this.state = SessionState.OK;
        // The outcome of issuing the tokens is stored rather than thrown, so callers must check
        // getResult after construction.
        this.result = updateToken(tokenProvider, sessionOptions, loginOptions);
    }

    @Override
    public @NotNull Result getResult() {
        return result;
    }

    /**
     * Keeps the passwords of a keystore: a copy at first, later updates change it in place.
     */
    @Override
    public @NotNull Result updatePassword(@NotNull String keyStoreName,
                                          @NotNull KeyStorePassword keyStorePassword) {
        final KeyStorePassword current = keyStorePasswords.get(keyStoreName);
        if (current == null) {
            // A new object is built from the argument, so the map never holds the caller's
            // instance.
            keyStorePasswords.put(keyStoreName, new KeyStorePassword(keyStorePassword));
        } else {
            // Later calls for the same name update the stored object, so anyone holding a
            // reference to it sees the new values.
            current.update(keyStorePassword);
        }
        return Result.SUCCESS;
    }
}
