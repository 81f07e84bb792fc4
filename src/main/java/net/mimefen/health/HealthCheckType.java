/*
 * Lists the kinds of health check, each with a lowercase JSON name and a path segment.
 * HealthCheckHolder strips a trailing slash from getPath() and matches the result against the
 * first segment of a request path, e.g. /api/file/rotate maps to API.
 */
package net.mimefen.health;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;

public enum HealthCheckType {
    @JsonProperty("live")
    LIVE("/live"),

    @JsonProperty("ready")
    READY("/ready"),

    @JsonProperty("api")
    API("/api"),

    @JsonProperty("rest")
    REST("/rest"),

    @JsonProperty("soap")
    SOAP("/soap"),

    @JsonProperty("cluster")
    CLUSTER("/cluster"),

    @JsonProperty("fileStorage")
    FILE_STORAGE("/fileStorage"),

    @JsonProperty("documentStorage")
    DOCUMENT_STORAGE("/documentStorage"),

    @JsonProperty("sessionStorage")
    SESSION_STORAGE("/sessionStorage");

    private final String path;

    HealthCheckType(@NotNull String path) {
        this.path = path;
    }

    @NotNull
    public String getPath() {
        return path;
    }
}
