/*
 * Holds the settings for reading a keystore: the keystore password, per-alias passwords with a
 * wildcard fallback, an alias filter, a flag for skipping private key access errors, and where the
 * keystore comes from. Aliases are lowered with the root locale both when stored and when looked
 * up. So addAliasFilter must match testFilter on that conversion, and addAliasPassword must match
 * findPassword. Instances come only from createInstance, which fixes the keystore password; every
 * other setting can still be changed afterwards.
 */
package net.mimefen.system.keystore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Options for reading a keystore: its password, the passwords of its aliases and the aliases to
 * read. Aliases are compared ignoring case.
 */
public class CertificateOptions {

    private final @Nullable String keyStorePassword;
    /**
     * Fallback that findPassword returns for any alias without its own entry; null means there is
     * no fallback.
     */
    private @Nullable String wildcardPassword;
    private final Map<String, String> aliasPasswords = new HashMap<>();
    /**
     * Holds lowered aliases; while it is empty, testFilter accepts every alias.
     */
    private final Set<String> aliasFilter = new HashSet<>();
    private boolean skipPrivateKeyAccessError;
    /**
     * Starts as CALL, and setKeyStoreOrigin turns null back into CALL, so the getter never returns
     * null.
     */
    private @NotNull KeyStoreOrigin keyStoreOrigin = KeyStoreOrigin.CALL;

    private CertificateOptions(@Nullable String keyStorePassword) {
        this.keyStorePassword = keyStorePassword;
    }

    @NotNull
    public static CertificateOptions createInstance(@Nullable String keyStorePassword) {
        return new CertificateOptions(keyStorePassword);
    }

    @Nullable
    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    /**
     * @return the keystore password, an empty array when none is set
     */
    public char @NotNull [] getKeyStorePasswordAsChar() {
        // Each call returns a fresh array, so a caller may clear it after use without touching the
        // stored String.
        return keyStorePassword == null ? new char[0] : keyStorePassword.toCharArray();
    }

    /**
     * Reads only the given alias; each call adds one.
     */
    @NotNull
    public CertificateOptions addAliasFilter(@NotNull String alias) {
        aliasFilter.add(alias.toLowerCase(Locale.ROOT));
        return this;
    }

    /**
     * @return true if the alias is to be read; every alias is while no filter is set
     */
    public boolean testFilter(@NotNull String alias) {
        // Example: after addAliasFilter("Signer") the set holds "signer", so testFilter("SIGNER")
        // is true and testFilter("other") is false.
        return aliasFilter.isEmpty() || aliasFilter.contains(alias.toLowerCase(Locale.ROOT));
    }

    /**
     * @return the alias's own password, else the wildcard password, else null
     */
    @Nullable
    public String findPassword(@NotNull String alias) {
        final String password = aliasPasswords.get(alias.toLowerCase(Locale.ROOT));
        // An alias's own password wins over the wildcard: with "a" mapped to "x" and wildcard "w",
        // alias "A" gives "x" and alias "b" gives "w".
        return password != null ? password : wildcardPassword;
    }

    public void setWildcardPassword(@Nullable String wildcardPassword) {
        this.wildcardPassword = wildcardPassword;
    }

    public void addAliasPassword(@NotNull String alias, @NotNull String password) {
        // A later call for the same alias, in any letter case, replaces the earlier password.
        aliasPasswords.put(alias.toLowerCase(Locale.ROOT), password);
    }

    public boolean isSkipPrivateKeyAccessError() {
        return skipPrivateKeyAccessError;
    }

    public void setSkipPrivateKeyAccessError(boolean skipPrivateKeyAccessError) {
        this.skipPrivateKeyAccessError = skipPrivateKeyAccessError;
    }

    @NotNull
    public KeyStoreOrigin getKeyStoreOrigin() {
        return keyStoreOrigin;
    }

    public void setKeyStoreOrigin(@Nullable KeyStoreOrigin keyStoreOrigin) {
        this.keyStoreOrigin = keyStoreOrigin == null ? KeyStoreOrigin.CALL : keyStoreOrigin;
    }
}
