/*
 * Common settings for file storages: url, domain, credentials and a free-form map. Jackson binds
 * them through fields only, because getter and setter detection is off. Unknown JSON properties
 * are ignored and null fields are left out. Getters turn unset strings into "".
 */
package net.mimefen.document.storage;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

import net.mimefen.system.environment.Environment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * With detection off, only the annotated fields are read and written, so the getters below never
 * add JSON properties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class FileStorageSettings implements StorageSettings {

    @JsonProperty("url")
    @Environment(name = "url")
    private String url;

    @JsonProperty("domain")
    @Environment(name = "domain")
    private String domain;

    @JsonProperty("username")
    @Environment(name = "username", maskValueInLog = true)
    private String username;

    /**
     * The username and password values are marked to be masked when environment values are logged.
     */
    @JsonProperty("password")
    @Environment(name = "password", maskValueInLog = true)
    private String password;

    @JsonProperty("settings")
    private HashMap<String, String> settings;

    @JsonCreator
    public FileStorageSettings() {
    }

    @NotNull
    public String getUrl() {
        return url == null ? "" : url;
    }

    public void setUrl(@Nullable String url) {
        this.url = url;
    }

    @NotNull
    public String getDomain() {
        return domain == null ? "" : domain;
    }

    public void setDomain(@Nullable String domain) {
        this.domain = domain;
    }

    @NotNull
    public String getUsername() {
        return username == null ? "" : username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @NotNull
    public String getPassword() {
        return password == null ? "" : password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @NotNull
    public HashMap<String, String> getSettings() {
        // When unset, each call returns a new empty map that is not stored, so entries put into it
        // are not kept.
        return settings == null ? new HashMap<>() : settings;
    }
}
