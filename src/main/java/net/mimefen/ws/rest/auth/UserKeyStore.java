package net.mimefen.ws.rest.auth;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mimefen.result.Result;
import net.mimefen.result.ResultException;
import net.mimefen.system.keystore.CertificateEntry;
import net.mimefen.system.keystore.CertificateOptions;
import net.mimefen.system.keystore.CertificateReader;
import net.mimefen.system.keystore.KeyStoreOrigin;
import net.mimefen.system.keystore.KeyStorePassword;
import net.mimefen.system.keystore.KeyStoreType;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

/**
 * Key stores stored in the user
 */
@JsonAutoDetect(
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE
)
public class UserKeyStore {

    /**
     * Data of the keystore
     */
    private byte[] data = new byte[0];

    /**
     * Name of the key store
     */
    @JsonProperty(value = "keyStoreName")
    private final String keyStoreName;

    /**
     * Physical local keystore location
     */
    @JsonProperty(value = "keyStoreFile")
    @Nullable
    private File keyStoreFile = null;

    /**
     * KeyStore password
     */
    @JsonProperty(value = "keyStorePassword")
    @Nullable
    private KeyStorePassword keyStorePassword = null;

    /**
     * Key store origin (configuration file, user file etc.)
     */
    @JsonProperty(value = "keyStoreOrigin")
    private KeyStoreOrigin keyStoreOrigin;

    /**
     * Is the keystore accessible?
     */
    @JsonProperty(value = "isKeyStoreAccessible")
    private boolean keyStoreAccessible = false;

    /**
     * Constructor
     *
     * @param isKeyStoreAccessible Is the keystore accessible?
     * @param keyStoreOrigin Key store origin
     */
    @JsonCreator
    @TestOnly
    public UserKeyStore(
            @JsonProperty(value = "isKeyStoreAccessible") boolean isKeyStoreAccessible,
            @JsonProperty(value = "keyStoreOrigin") KeyStoreOrigin keyStoreOrigin
    ) {
        // Used only for JSON creation: the name is a random UUID with its dashes removed, so 32
        // characters (36 minus 4 dashes).
        this.keyStoreAccessible = isKeyStoreAccessible;
        this.keyStoreOrigin = keyStoreOrigin;
        this.keyStoreName = UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Constructor
     *
     * @param keyStoreName Name of the key store
     * @param data Data of the key store
     */
    public UserKeyStore(
            @NotNull String keyStoreName,
            byte @NotNull [] data
    ) {
        // PRINCIPAL stores are read from the in-memory data. They stay not accessible until
        // readKeyStore succeeds.
        this.keyStoreOrigin = KeyStoreOrigin.PRINCIPAL;
        this.keyStoreName = keyStoreName;
        this.data = data;
    }

    /**
     * Constructor
     */
    public UserKeyStore() {
        // GLOBAL is accessible from the start, and readKeyStore reads nothing for it, so it stays
        // accessible.
        this.keyStoreOrigin = KeyStoreOrigin.GLOBAL;
        this.keyStoreName = KeyStoreOrigin.GLOBAL.name();
        this.keyStoreAccessible = true;
    }

    /**
     * Constructor
     *
     * @param keyStoreName   Name of the key store
     * @param keyStoreFile   Key store file location
     */
    public UserKeyStore(
            @NotNull String keyStoreName,
            @NotNull File keyStoreFile
    ) {
        // LOCAL stores are read from the file. They are not accessible until readKeyStore
        // succeeds.
        this.keyStoreOrigin = KeyStoreOrigin.LOCAL;
        this.keyStoreName = keyStoreName;
        this.keyStoreFile = keyStoreFile;
    }

    /**
     * Is the keystore accessible?
     * @return Accessible?
     */
    public boolean isKeyStoreAccessible() {
        return keyStoreAccessible;
    }

    /**
     * Updates the key store password
     *
     * @param keyStorePassword KeyStore password instance for up-to-date key store passwords / aliases
     */
    public void updatePassword(@NotNull KeyStorePassword keyStorePassword) {
        // The first call creates this store's own instance from the argument. Later calls update
        // that same instance in place, so a reference from getKeyStorePassword sees the new
        // values.
        if ( null == this.keyStorePassword ) {
            this.keyStorePassword = new KeyStorePassword(keyStorePassword);
        } else {
            this.keyStorePassword.update(keyStorePassword);
        }
    }

    /**
     * Creates new CertificateOptions instance
     */
    private CertificateOptions createCertificateOptions() {
        // With no password set, a default KeyStorePassword is used, so reading works without
        // updatePassword.
        KeyStorePassword keyStorePassword = this.keyStorePassword == null
                ? new KeyStorePassword()
                : this.keyStorePassword;
        CertificateOptions certificateOptions =
                CertificateOptions.createInstance(keyStorePassword.getKeyStorePassword());
        certificateOptions.setKeyStoreOrigin(keyStoreOrigin);
        Map<String, String> aliases = keyStorePassword.getAliases();
        for ( Map.Entry<String, String> entry : aliases.entrySet() ) {
            // Aliases with a null password are left out of the options.
            if ( null != entry.getValue() ) {
                certificateOptions.addAliasPassword(
                        entry.getKey(),
                        entry.getValue()
                );
            }
        }
        certificateOptions.setSkipPrivateKeyAccessError(true);
        return certificateOptions;
    }

    /**
     * Loads the keystore
     *
     * @param certificateReader Certificate reader instance
     */
    public Result readKeyStore(
            @NotNull CertificateReader certificateReader
    ) {
        // GLOBAL falls to the default branch and keeps this SUCCESS.
        Result result = Result.SUCCESS;

        switch (keyStoreOrigin) {
            case LOCAL:
                result = readLocalKeyStore(certificateReader);
                break;
            case PRINCIPAL:
                result = readPrincipalCertificatesAndKeyStores(certificateReader);
                break;
            default:
                break;
        }

        // Accessibility always reflects the last read: a failed read marks the store not
        // accessible, and a later successful read restores it.
        keyStoreAccessible = result.isSuccess();
        return result;
    }

    /**
     * Reads a local keystore
     *
     * @param certificateReader the certificate reader
     */
    private Result readLocalKeyStore(
            @NotNull CertificateReader certificateReader
    ) {
        // A null, missing or unreadable file is not an error. The store counts as accessible but
        // contributes no certificates.
        if ( null != keyStoreFile && keyStoreFile.exists() && keyStoreFile.canRead() ) {
            try (
                    FileInputStream fileInputStream = new FileInputStream(keyStoreFile)
            ) {
                return readKeyStore(
                        fileInputStream,
                        certificateReader
                );
            } catch (IOException ex) {
                // Failures when opening or closing the file are both reported as a keystore decode
                // error.
                return Result.build(
                        net.mimefen.result.Error.PDF_CERTIFICATE_KEYSTORE_DECODE_ERROR,
                        ex
                );
            }
        }
        return Result.SUCCESS;
    }

    /**
     * Read principal certificates and private keys
     *
     * @param certificateReader the certificate reader
     */
    private Result readPrincipalCertificatesAndKeyStores(
            @NotNull CertificateReader certificateReader
    ) {
        // Null data reads as success with no certificates.
        if ( null == data ) {
            return Result.SUCCESS;
        }

        try (
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data)
        ) {
            return readKeyStore(
                    byteArrayInputStream,
                    certificateReader
            );
        } catch (IOException ex) {
            return Result.build(
                    net.mimefen.result.Error.PDF_CERTIFICATE_KEYSTORE_DECODE_ERROR,
                    ex
            );
        }
    }

    /**
     * Reads certificate information from JKS keystores
     *
     * @param inputStreamKeystore JKS keystore data as input stream
     * @param certificateReader   Certificate reader instance
     */
    private Result readKeyStore(
            @NotNull InputStream inputStreamKeystore,
            @NotNull CertificateReader certificateReader
    ) {
        // The options are rebuilt for every read, so the current password and alias passwords are
        // always applied.
        CertificateOptions certificateOptions = createCertificateOptions();
        try {
            // The data is always parsed as JKS, whatever the origin.
            CertificateReader userCertificateReader = new CertificateReader(
                    KeyStoreType.JKS,
                    inputStreamKeystore,
                    certificateOptions
            );
            List<CertificateEntry> certificateEntries = userCertificateReader.getCertificates();
            for ( CertificateEntry certificateEntry : certificateEntries ) {
                // Each entry is tagged with this store's name before it is merged into the shared
                // reader.
                certificateEntry.setKeyStoreName(keyStoreName);
            }
            // Certificates are added only when the whole store was read. On failure nothing from
            // this store is added.
            certificateReader.addAllCertificates(certificateEntries);
            return Result.SUCCESS;
        } catch (
                ResultException ex
        ) {
            // Reader failures come back as a Result instead of being thrown.
            return ex.getResult();
        }
    }

    /**
     * Returns the key store origin
     *
     * @return Key store origin (LOCAL, PRINCIPAL, GLOBAL)
     */
    public KeyStoreOrigin getKeyStoreOrigin() {
        return keyStoreOrigin;
    }

    /**
     * Returns the key store name
     *
     * @return Key store name
     */
    public @NotNull String getKeyStoreName() {
        // A null or empty name is returned as "".
        return StringUtils.isEmpty(keyStoreName) ? "" : keyStoreName;
    }

    /**
     * Returns the key store password
     *
     * @return Key store password configuration
     */
    public @Nullable KeyStorePassword getKeyStorePassword() {
        return keyStorePassword;
    }

}
