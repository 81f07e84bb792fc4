/*
 * One row of the session table as written to JSON. The two times use different units: lastAccess
 * is an absolute epoch time in milliseconds, while sessionExpiration is a remaining duration in
 * seconds, so the two cannot be compared directly.
 */
package net.mimefen.session.table;

import com.fasterxml.jackson.annotation.JsonProperty;

import net.mimefen.session.SessionState;

import org.jetbrains.annotations.NotNull;

/**
 * One session in the session table.
 */
public class SessionTableEntry {

    /**
     * String and enum fields are written as null until they are set, because this class has no
     * JsonInclude rule to drop them.
     */
    @JsonProperty("sessionId")
    private String sessionId;

    @JsonProperty("sessionState")
    private SessionState sessionState;

    /**
     * When unset it is written as 0, since a primitive cannot be null.
     */
    @JsonProperty("lastAccess")
    private long lastAccess;

    @JsonProperty("sessionExpiration")
    private long sessionExpiration;

    @JsonProperty("userName")
    private String userName;

    @JsonProperty("admin")
    private boolean admin;

    @JsonProperty("providerId")
    private String providerId;

    public void setSessionId(@NotNull String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionState(@NotNull SessionState sessionState) {
        this.sessionState = sessionState;
    }

    /**
     * @param lastAccess epoch milliseconds
     */
    public void setLastAccess(long lastAccess) {
        this.lastAccess = lastAccess;
    }

    /**
     * @param sessionExpiration seconds until the session expires
     */
    public void setSessionExpiration(long sessionExpiration) {
        this.sessionExpiration = sessionExpiration;
    }

    public void setUserName(@NotNull String userName) {
        this.userName = userName;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setProviderId(@NotNull String providerId) {
        this.providerId = providerId;
    }
}
