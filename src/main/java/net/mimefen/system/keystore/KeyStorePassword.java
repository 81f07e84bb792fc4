/*
 * Serializable, JSON-mapped pair of a keystore password and a map from alias to password. The copy
 * constructor and update take one path: the keystore password is replaced outright, but aliases
 * are merged with putAll, so entries missing from the source remain.
 */
package net.mimefen.system.keystore;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The password of a keystore and the passwords of its aliases.
 */
public class KeyStorePassword implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("keyStorePassword")
    private String keyStorePassword = "";

    @JsonProperty("aliases")
    private HashMap<String, String> aliases = new HashMap<>();

    public KeyStorePassword() {
    }

    public KeyStorePassword(@NotNull KeyStorePassword keyStorePassword) {
        update(keyStorePassword);
    }

    /**
     * Takes the keystore password of the other instance and adds its alias passwords, replacing
     * those of the same aliases.
     */
    public void update(@NotNull KeyStorePassword keyStorePassword) {
        this.keyStorePassword = keyStorePassword.keyStorePassword;
        // putAll copies the entries into this instance's own map, so later changes to the source
        // map are not seen here.
        this.aliases.putAll(keyStorePassword.aliases);
    }

    @Nullable
    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    /**
     * @return alias to password; a password may be null
     */
    @NotNull
    public Map<String, String> getAliases() {
        // Returns the live field rather than a copy, so changes made through it alter this
        // instance.
        return aliases;
    }
}
