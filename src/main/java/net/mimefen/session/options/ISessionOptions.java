package net.mimefen.session.options;

import java.time.Instant;

import net.mimefen.session.token.TokenType;

import org.jetbrains.annotations.NotNull;

/**
 * Session settings that the web layer hands in when a session is created.
 */
public interface ISessionOptions {

    /**
     * @return the time at which a token of this type issued now expires
     */
    @NotNull
    Instant calcExpiration(@NotNull TokenType tokenType);
}
