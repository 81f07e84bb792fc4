/*
 * Summarizes the sessions of a storage for JSON output: four counts set one by one and a list of
 * entries filled through getSessionList. The counts are not derived from the list, so whoever
 * fills the table must keep them consistent with it.
 */
package net.mimefen.session.table;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The sessions of a session storage with their counts.
 */
public class SessionTable {

    @JsonProperty("sessionCount")
    private int sessionCount;

    @JsonProperty("activeSessions")
    private int activeSessions;

    @JsonProperty("expiredSessions")
    private int expiredSessions;

    @JsonProperty("unstableSessions")
    private int unstableSessions;

    /**
     * Final and handed out directly: callers add entries to the returned list, since there is no
     * setter.
     */
    @JsonProperty("sessions")
    private final List<SessionTableEntry> sessionList = new ArrayList<>();

    public void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
    }

    public void setActiveSessions(int activeSessions) {
        this.activeSessions = activeSessions;
    }

    public void setExpiredSessions(int expiredSessions) {
        this.expiredSessions = expiredSessions;
    }

    public void setUnstableSessions(int unstableSessions) {
        this.unstableSessions = unstableSessions;
    }

    /**
     * @return the list of entries, to be added to
     */
    @NotNull
    public List<SessionTableEntry> getSessionList() {
        return sessionList;
    }
}
