/*
 * Carries the tokens and expiry sent back to a client; only the fields that were set are written,
 * because null fields are dropped from the JSON.
 */
package net.mimefen.session;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;

/**
 * The token answer of a session. What is not set stays out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SessionToken {

    @JsonProperty("token")
    private String token;

    @JsonProperty("refreshToken")
    private String refreshToken;

    /**
     * Boxed so that it stays null, and out of the JSON, until setExpiresIn is called.
     */
    @JsonProperty("expiresIn")
    private Long expiresIn;

    public void setToken(@NotNull String token) {
        this.token = token;
    }

    public void setRefreshToken(@NotNull String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * @param expiresIn seconds until the session expires
     */
    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }
}
