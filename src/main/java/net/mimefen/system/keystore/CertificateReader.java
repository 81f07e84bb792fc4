package net.mimefen.system.keystore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.security.AuthProvider;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import javax.crypto.SecretKey;
import javax.security.auth.login.LoginException;
import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import net.mimefen.result.Error;
import net.mimefen.result.Result;
import net.mimefen.result.ResultException;
import net.mimefen.system.Messages;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.EncryptionException;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.PasswordException;
import org.bouncycastle.openssl.bc.BcPEMDecryptorProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.util.CollectionStore;
import org.bouncycastle.util.Store;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads certificates and private keys from PEM content, from a keystore, from a Windows certificate store or from a
 * PKCS#11 token and provides them in a certificate entry list ({@link #getCertificates()}).
 */
public class CertificateReader {

    /** Logger instance */
    private static final Logger LOGGER = LoggerFactory.getLogger(CertificateReader.class);

    /*
     * The read certificate entries.
     */
    private final List<CertificateEntry> certificates;

    /*
     * The key pairs whose keys are not assigned to a certificate entry.
     */
    private final List<KeyPair> keyPairs;

    /*
     * The PKCS#11 configuration file
     */
    private File pkcs11ConfigFile;

    /*
     * Type of used key store when creating the instance
     */
    private KeyStoreType keyStoreType;

    /** Determines which windows cert store should be read */
    public enum WindowsCertStore {
        /** Read the windows cert store of the current user */
        USER,
        /** Read the windows cert store of the machine */
        MACHINE
    }

    /**
     * Creates an empty instance.
     */
    public CertificateReader() {
        // An empty instance has no keystore type, so getInitialKeyStoreType returns NONE.
        this.certificates = new ArrayList<>();
        this.keyPairs = new ArrayList<>();
        this.pkcs11ConfigFile = null;
        this.keyStoreType = KeyStoreType.NONE;
    }

    /**
     * Creates an instance for the {@link KeyStoreType#WINDOWS_USER} or
     * {@link KeyStoreType#WINDOWS_MACHINE}.
     *
     * @param windowsCertStore
     *            Identification of the windows certificate store to read
     * @param certificateOptions
     *            The certificate options
     * @throws ResultException
     *             if the store cannot be read
     */
    public CertificateReader(@NotNull final WindowsCertStore windowsCertStore,
                             @NotNull final CertificateOptions certificateOptions) throws ResultException {
        this.certificates = new ArrayList<>();
        this.keyPairs = new ArrayList<>();
        this.pkcs11ConfigFile = null;
        this.keyStoreType = windowsCertStore.equals(WindowsCertStore.USER)
                ? KeyStoreType.WINDOWS_USER : KeyStoreType.WINDOWS_MACHINE;
        // The Windows stores are loaded from the operating system and never read this stream. The
        // empty stream only satisfies the non-null parameter.
        this.loadKeyStore(this.keyStoreType, new ByteArrayInputStream(new byte[0]), certificateOptions);
    }

    /**
     * Creates an instance for PKCS#11.
     *
     * @param pkcs11ConfigFile
     *            The configuration file
     * @param certificateOptions
     *            The certificate options
     * @throws ResultException
     *             if the PKCS#11 keystore cannot be accessed or read
     */
    public CertificateReader(@NotNull final File pkcs11ConfigFile,
                             @NotNull final CertificateOptions certificateOptions) throws ResultException {
        this.certificates = new ArrayList<>();
        this.keyPairs = new ArrayList<>();
        this.pkcs11ConfigFile = pkcs11ConfigFile;
        this.keyStoreType = KeyStoreType.PKCS11;
        // The PKCS#11 branch of loadKeyStore ignores the stream, so an empty one is enough.
        this.loadKeyStore(KeyStoreType.PKCS11, new ByteArrayInputStream(new byte[0]), certificateOptions);
    }

    /**
     * Creates an instance for the given reader with PEM content.
     *
     * @param reader
     *            The reader with PEM content
     * @param certificateOptions
     *            The certificate options
     * @throws ResultException
     *             if the PEM content cannot be decoded or decrypted
     */
    public CertificateReader(@NotNull final Reader reader,
                             @NotNull final CertificateOptions certificateOptions) throws ResultException {
        this.certificates = new ArrayList<>();
        this.keyPairs = new ArrayList<>();
        this.pkcs11ConfigFile = null;
        this.keyStoreType = KeyStoreType.NONE;
        // PEM content has no keystore, so the type stays NONE.
        this.loadPEM(reader, certificateOptions);
    }

    /**
     * Creates an instance for the given keystore.
     *
     * @param keyStoreType
     *            The keystore type
     * @param keyStoreInputStream
     *            The keystore content
     * @param certificateOptions
     *            The certificate options with the keystore password and the passwords of the entries
     * @throws ResultException
     *             if the keystore cannot be read
     */
    public CertificateReader(@NotNull final KeyStoreType keyStoreType,
                             @NotNull final InputStream keyStoreInputStream,
                             @NotNull final CertificateOptions certificateOptions) throws ResultException {
        this.certificates = new ArrayList<>();
        this.keyPairs = new ArrayList<>();
        this.pkcs11ConfigFile = null;
        this.keyStoreType = keyStoreType;
        this.loadKeyStore(keyStoreType, keyStoreInputStream, certificateOptions);
    }

    /**
     * Get the key store type the instance was created with.
     *
     * @return The key store type, or {@link KeyStoreType#NONE} if the instance was created empty or from PEM content
     */
    @NotNull
    public KeyStoreType getInitialKeyStoreType() {
        return this.keyStoreType;
    }

    /**
     * Checks whether the certificate already exists in the certificate entries.
     *
     * @param x509Certificate
     *            The certificate
     * @return true if the certificate already exists, false if not
     */
    private boolean exists(@NotNull final X509Certificate x509Certificate) {
        for (final CertificateEntry certificateEntry : this.certificates) {
            // Certificate.equals compares the encoded form, so the same certificate read from two
            // aliases or sources counts as one entry.
            if (certificateEntry.getX509Certificate().equals(x509Certificate)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Load the given keystore and add the certificates of all aliases passing the filter, together with their
     * private keys, to the reader.
     *
     * @param keyStoreType
     *            The keystore type
     * @param inputStream
     *            The keystore content
     * @param certificateOptions
     *            The certificate options
     * @throws ResultException
     *             A converted {@link IOException}, {@link NoSuchProviderException},
     *             {@link KeyStoreException}, {@link NoSuchAlgorithmException} or {@link CertificateException}
     */
    private void loadKeyStore(@NotNull final KeyStoreType keyStoreType,
                              @NotNull final InputStream inputStream,
                              @NotNull final CertificateOptions certificateOptions) throws ResultException {
        KeyStore keyStore = null;
        PKCS11PasswordCallbackHandler passwordCallbackHandler = null;

        try {
            /*
             * Get the keystore (with PKCS#11 support) based on the keystore type
             */
            if (keyStoreType.equals(KeyStoreType.PKCS11)) {
                if (this.pkcs11ConfigFile == null || !this.pkcs11ConfigFile.exists()) {
                    throw new ResultException(Result.build(Error.ADMIN_INVALID_KEYSTORE_DATA).addMessage("PKCS#11 configuration file not available"));
                }
                // A missing keystore password becomes an empty string, so the PKCS#11 callback
                // handler always answers with a non-null value.
                passwordCallbackHandler = new PKCS11PasswordCallbackHandler(certificateOptions.getKeyStorePassword() == null ? "" : certificateOptions.getKeyStorePassword());
                keyStore = this.accessPKCS11(this.pkcs11ConfigFile, passwordCallbackHandler);
            } else if (keyStoreType.equals(KeyStoreType.WINDOWS_USER)
                    || keyStoreType.equals(KeyStoreType.WINDOWS_MACHINE)) {
                keyStore = KeyStoreType.getKeyStoreInstance(keyStoreType);
                // Windows stores take neither data nor a password, so both are null.
                keyStore.load(null, null);
            } else {
                keyStore = KeyStoreType.getKeyStoreInstance(keyStoreType);

                // File based stores need a password. A null password is rejected before load so
                // that it is never passed on as a null char array.
                if (certificateOptions.getKeyStorePassword() == null) {
                    throw new ResultException(Result.build(Error.PDF_CERTIFICATE_WRONG_PASSWORD));
                }
                keyStore.load(inputStream, certificateOptions.getKeyStorePassword().toCharArray());
            }

            /*
             * Read all entries of the keystore
             */
            final Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                final String aliasName = aliases.nextElement();

                /*
                 * Ignore the keystore alias name if it does not match the filter requirements
                 */
                if (!certificateOptions.testFilter(aliasName)) {
                    continue;
                }

                /*
                 * Collect the certificate chain of the alias, or its single certificate if no chain is available.
                 */
                final List<Certificate> certificateList = new ArrayList<>();
                final Certificate[] certificateChain = keyStore.getCertificateChain(aliasName);
                if (certificateChain != null) {
                    certificateList.addAll(List.of(certificateChain));
                } else {
                    final Certificate certificateSingle = keyStore.getCertificate(aliasName);
                    if (certificateSingle != null) {
                        certificateList.add(certificateSingle);
                    }
                }

                /*
                 * Read the key of the alias for every certificate.
                 */
                for (final Certificate certificate : certificateList) {
                    // The password is looked up by alias name, so all certificates of one chain
                    // use the same password.
                    final String password = certificateOptions.findPassword(aliasName);
                    Key key = null;
                    boolean hasPrivateKey;
                    try {
                        // getKey returns null when the alias holds no key, so hasPrivateKey is
                        // false only then. An UnrecoverableKeyException means a key exists but the
                        // password does not open it. In that case the entry is kept as "has a
                        // private key" without the key object, unless the options demand an error.
                        // The same alias key is looked up for every certificate of the chain.
                        key = keyStore.getKey(aliasName, password != null ? password.toCharArray() : null);
                        hasPrivateKey = key != null;
                    } catch (UnrecoverableKeyException ex) {
                        hasPrivateKey = true;
                        if (!certificateOptions.isSkipPrivateKeyAccessError()) {
                            throw new ResultException(Result.build(Error.PDF_CERTIFICATE_WRONG_PASSWORD, ex));
                        }
                    }

                    /*
                     * A certificate with a key
                     */
                    if (certificate != null && key != null) {

                        /*
                         * Add the certificate to the list if the entry is unknown
                         */
                        if (certificate instanceof X509Certificate && key instanceof PrivateKey
                                && !this.exists((X509Certificate) certificate)) {
                            final CertificateEntry certificateEntry = new CertificateEntry((X509Certificate) certificate,
                                    (PrivateKey) key, aliasName, keyStore, certificateOptions.getKeyStoreOrigin());

                            certificateEntry.setCallbackHandler(passwordCallbackHandler);
                            // Keys of PKCS#11 and Windows stores are handles that only work
                            // through the provider of their store, so the entry must carry that
                            // provider to use the key later.
                            if (keyStoreType.equals(KeyStoreType.PKCS11) || keyStoreType.isWindowsCertStore()) {
                                certificateEntry.setProvider(keyStore.getProvider());
                            }
                            this.certificates.add(certificateEntry);
                        }

                    /*
                     * A certificate without a readable key
                     */
                    } else if (certificate != null) {

                        /*
                         * Add the certificate to the list if the entry is unknown
                         */
                        if (certificate instanceof X509Certificate && !exists((X509Certificate) certificate)) {
                            final CertificateEntry certificateEntry = new CertificateEntry(
                                    (X509Certificate) certificate, hasPrivateKey, aliasName, keyStore, certificateOptions.getKeyStoreOrigin());

                            certificateEntry.setCallbackHandler(passwordCallbackHandler);
                            // Entries without a readable key get the provider only for PKCS#11,
                            // not for the Windows stores.
                            if (keyStoreType.equals(KeyStoreType.PKCS11)) {
                                certificateEntry.setProvider(keyStore.getProvider());
                            }
                            this.certificates.add(certificateEntry);
                        }
                    } else if (key instanceof SecretKey) {
                        /* skip */
                    }
                }
            }

            /*
             * Link the certificates to their parent certificates.
             */
            this.buildChain();

            /*
             * Remove certificates which are the parent of another entry
             */
            this.certificates.removeIf(CertificateEntry::isHasChild);

        } catch (IOException ex) {
            // KeyStore.load reports an incorrect store password as an IOException, so every
            // IOException here is reported as a wrong password, including unreadable content.
            throw new ResultException(Result.build(Error.PDF_CERTIFICATE_WRONG_PASSWORD, ex));
        } catch (NoSuchProviderException ex) {
            throw new ResultException(Result.build(Error.PDF_CERTIFICATE_PROVIDER_NOT_AVAILABLE, ex));
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException ex) {
            throw new ResultException(Result.build(Error.PDF_CERTIFICATE_KEYSTORE_DECODE_ERROR, ex));
        } finally {
            // The logout runs on success and on failure. keyStore is still null when accessPKCS11
            // threw, which logoutFromPKCS11 tolerates. The entries keep the callback handler
            // holding the PKCS#11 password.
            if (keyStoreType.equals(KeyStoreType.PKCS11)) {
                this.logoutFromPKCS11(keyStore);
            }
        }
    }

    /**
     * Load the certificates, key pairs, private keys and public keys from the reader with PEM content. Encrypted keys
     * are decrypted with the keystore password of the options.
     *
     * @param reader
     *            The reader with content in PEM format
     * @param certificateOptions
     *            The certificate options
     * @throws ResultException
     *             if the content cannot be decoded or decrypted
     */
    private void loadPEM(@NotNull final Reader reader, @NotNull final CertificateOptions certificateOptions)
            throws ResultException {
        try {
            final Provider provider = Security.getProvider("BC");

            // Certificate conversion uses its own BouncyCastleProvider instance. Key conversion
            // uses the provider registered under "BC".
            final JcaX509CertificateConverter jcaX509CertificateConverter = new JcaX509CertificateConverter()
                    .setProvider(new BouncyCastleProvider());

            final JcaPEMKeyConverter jcaPEMKeyConverter = new JcaPEMKeyConverter().setProvider(provider);

            final List<KeyPair> privateKeyPairs = new ArrayList<>();

            try (PEMParser parser = new PEMParser(reader)) {
                Object holder;
                while ((holder = parser.readObject()) != null) {
                    if (holder instanceof PEMKeyPair) {
                        privateKeyPairs.add(jcaPEMKeyConverter.getKeyPair((PEMKeyPair) holder));
                    } else if (holder instanceof  PEMEncryptedKeyPair) {
                        // Encrypted PEM keys are decrypted with the keystore password of the
                        // options; there is no per-key password.
                        final PEMDecryptorProvider pemDecryptorProvider = new BcPEMDecryptorProvider(certificateOptions.getKeyStorePasswordAsChar());
                        final PEMKeyPair pemKeyPair = ((PEMEncryptedKeyPair)holder).decryptKeyPair(pemDecryptorProvider);
                        privateKeyPairs.add(jcaPEMKeyConverter.getKeyPair(pemKeyPair));
                    } else if (holder instanceof X509CertificateHolder) {
                        final X509Certificate certificate = jcaX509CertificateConverter
                                .getCertificate((X509CertificateHolder) holder);
                        if (certificate != null && !exists(certificate)) {
                            // PEM certificates have no alias and no keystore. Private keys are
                            // attached to them later by matchPrivateKeys.
                            certificates.add(new CertificateEntry(certificate, false, null, null, KeyStoreOrigin.CALL));
                        }
                    } else if (holder instanceof PKCS8EncryptedPrivateKeyInfo) {
                        final InputDecryptorProvider inputDecryptorProvider = new JceOpenSSLPKCS8DecryptorProviderBuilder().build(certificateOptions.getKeyStorePasswordAsChar());
                        final PrivateKeyInfo privateKeyInfo = ((PKCS8EncryptedPrivateKeyInfo)holder).decryptPrivateKeyInfo(inputDecryptorProvider);
                        final PrivateKey privateKey = jcaPEMKeyConverter.getPrivateKey(privateKeyInfo);
                        // PKCS#8 keys carry no public key, so the pair holds only the private key
                        // until it is matched.
                        privateKeyPairs.add(new KeyPair(null, privateKey));
                    } else if (holder instanceof PrivateKeyInfo) {
                        final PrivateKey privateKey = jcaPEMKeyConverter.getPrivateKey((PrivateKeyInfo)holder);
                        privateKeyPairs.add(new KeyPair(null, privateKey));
                    } else if (holder instanceof SubjectPublicKeyInfo) {
                        final PublicKey publicKey = jcaPEMKeyConverter.getPublicKey((SubjectPublicKeyInfo)holder);
                        // Public keys go straight into keyPairs, while private keys are buffered
                        // until the whole content is parsed. This lets a key that appears before
                        // its certificate or public key still be matched by matchPrivateKeys.
                        this.keyPairs.add(new KeyPair(publicKey, null));
                    }
                }

                /*
                 * The private keys are assigned to the matching certificates, the remaining ones are kept as
                 * key pairs.
                 */
                this.matchPrivateKeys(privateKeyPairs);

                /*
                 * Link the certificates to their parent certificates.
                 */
                this.buildChain();

                /*
                 * Remove certificates which are the parent of another entry
                 */
                this.certificates.removeIf(CertificateEntry::isHasChild);
            }
        } catch (EncryptionException | PasswordException | PKCSException ex) {
            // An OperatorCreationException behind the PKCSException means the decryption algorithm
            // could not be set up. That is reported as a missing provider rather than as a wrong
            // password.
            if (ex instanceof PKCSException && ex.getCause() instanceof OperatorCreationException) {
                throw new ResultException(Result.build(Error.PDF_CERTIFICATE_PROVIDER_NOT_AVAILABLE, ex));
            } else {
                throw new ResultException(Result.build(Error.PDF_CERTIFICATE_WRONG_PASSWORD, ex));
            }
        } catch (IOException | CertificateException | OperatorCreationException ex) {
            throw new ResultException(Result.build(Error.PDF_CERTIFICATE_PEM_DECODE_ERROR, ex));
        }
    }

    /**
     * Find for all certificates the parent certificates from the certificate entry list.
     */
    private void buildChain() {
        for (final CertificateEntry certificateEntry : this.certificates) {
            certificateEntry.findParent(this.certificates);
        }
    }

    /**
     * Match the private keys to the certificates or add them to the separate key pair list.
     *
     * @param keyPairList
     *            The private keys as key pair without a public key
     */
    void matchPrivateKeys(@NotNull final List<KeyPair> keyPairList) {
        final List<KeyPair> collect = new ArrayList<>();
        for (final KeyPair privateKeyPair : keyPairList) {
            boolean found = false;

            /*
             * If a certificate exist which is matching the private key, then add them.
             */
            for (final CertificateEntry certificateEntry : this.certificates) {
                // The first certificate entry that accepts the key takes it, and later entries are
                // not tried.
                found = certificateEntry.addPrivateKey(privateKeyPair.getPrivate());
                if (found) {
                    break;
                }
            }

            /*
             * If no certificate matches the private key, then a matching separate public key is removed and kept
             * together with the private key as key pair.
             */
            if (!found) {
                // A standalone public key matching the private key is removed from the list and
                // joins the private key in one pair. Without a match the private key is kept in
                // the pair it came in.
                KeyPair matchedPair = privateKeyPair;
                for (final KeyPair keyPair : this.keyPairs) {
                    found = CertificateEntry.match(keyPair.getPublic(), privateKeyPair.getPrivate());
                    if (found) {
                        // Removing from this.keyPairs while iterating it is only possible because
                        // the loop breaks right after. Continuing the iteration after remove would
                        // throw a ConcurrentModificationException.
                        this.keyPairs.remove(keyPair);
                        matchedPair = new KeyPair(keyPair.getPublic(), privateKeyPair.getPrivate());
                        break;
                    }
                }
                collect.add(matchedPair);
            }
        }
        // Unmatched keys are appended only after all keys are processed, so they are not searched
        // as candidates for the other keys.
        this.keyPairs.addAll(collect);
    }

    /**
     * Get the certificates.
     *
     * @return The certificates. Never {@code null}.
     */
    @NotNull
    public List<CertificateEntry> getCertificates() {
        // The list is copied so callers cannot add or remove entries. The entries themselves are
        // shared.
        return new ArrayList<>(this.certificates);
    }

    /**
     * Get the certificate at the given position or null.
     *
     * @param position
     *            The element position
     * @return The certificate or null if the position is out of bound or no certificate is added
     */
    @Nullable
    public CertificateEntry getCertificate(final int position) {
        // Any position outside 0 to size - 1 returns null instead of throwing.
        if (this.certificates.isEmpty() || position < 0 || position >= this.certificates.size()) {
            return null;
        }
        return this.certificates.get(position);
    }

    /**
     * Get the certificate count.
     *
     * @return The certificate count
     */
    public int getCertificateCount() {
        return this.certificates.size();
    }

    /**
     * Get the number of certificate entries with a private key.
     *
     * @return The certificate private key count
     */
    public int getCertificatePrivateKeyCount() {
        int count = 0;
        for (final CertificateEntry certificateEntry : this.certificates) {
            if (certificateEntry.getPrivateKey() != null) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Get the public keys (not part of any certificate) and optional all public keys from certificate entries.
     *
     * @param includeCertificates
     *            Determines whether the public keys from certificate entries must be listed too
     * @return The list of public keys. Never {@code null}
     */
    @NotNull
    public List<PublicKey> getPublicKeys(final boolean includeCertificates) {
        final List<PublicKey> publicKeys = new ArrayList<>();
        for (final KeyPair keyPair : this.keyPairs) {
            if (keyPair.getPublic() != null) {
                publicKeys.add(keyPair.getPublic());
            }
        }
        if (includeCertificates) {
            for (final CertificateEntry certificateEntry : this.certificates) {
                publicKeys.add(certificateEntry.getPublicKey());
            }
        }
        return publicKeys;
    }

    /**
     * Get the private keys (not part of any certificate) and optional all private keys from certificate entries.
     *
     * @param includeCertificates
     *            Determines whether the private keys from certificate entries must be listed too
     * @return The list of private keys. Never {@code null}
     */
    @NotNull
    public List<PrivateKey> getPrivateKeys(final boolean includeCertificates) {
        final List<PrivateKey> privateKeys = new ArrayList<>();
        for (final KeyPair keyPair : this.keyPairs) {
            if (keyPair.getPrivate() != null) {
                privateKeys.add(keyPair.getPrivate());
            }
        }
        if (includeCertificates) {
            for (final CertificateEntry certificateEntry : this.certificates) {
                if (certificateEntry.getPrivateKey() != null) {
                    privateKeys.add(certificateEntry.getPrivateKey());
                }
            }
        }
        return privateKeys;
    }

    /**
     * Get the number of private keys.
     *
     * @param includeCertificates
     *            Determines whether the private keys of certificate entries are counted too
     * @return The number of private keys according to the requirement
     */
    public int getPrivateKeyCount(final boolean includeCertificates) {
        int count = 0;
        for (final KeyPair keyPair : this.keyPairs) {
            if (keyPair.getPrivate() != null) {
                count += 1;
            }
        }

        if (includeCertificates) {
            // Counts only entries whose private key object is present. Entries that merely report
            // an unreadable key are not counted.
            count += this.getCertificatePrivateKeyCount();
        }
        return count;
    }

    /**
     * Get the key pairs having a public key and a private key. Key pairs without a public key or without a private
     * key are ignored.
     *
     * @param includeCertificates
     *            Determines whether the key pairs of certificate entries with a private key must be listed too
     * @return The list of key pairs. Never {@code null}
     */
    @NotNull
    public List<KeyPair> getKeyPairs(final boolean includeCertificates) {
        final List<KeyPair> keyPairs = new ArrayList<>();
        for (final KeyPair keyPair : this.keyPairs) {
            if (keyPair.getPublic() != null && keyPair.getPrivate() != null) {
                keyPairs.add(keyPair);
            }
        }
        if (includeCertificates) {
            for (final CertificateEntry certificateEntry : this.certificates) {
                if (certificateEntry.getPrivateKey() != null) {
                    // A new pair is built on each call from the entry's public and private key.
                    keyPairs.add(new KeyPair(certificateEntry.getPublicKey(), certificateEntry.getPrivateKey()));
                }
            }
        }
        return keyPairs;
    }

    /**
     * Get the truststore from the current settings.
     *
     * @param keyStoreType
     *            The keystore type
     * @param password
     *            The key store password
     * @return The key store. Never {@code null}
     * @throws KeyStoreException
     *             If the creation of the keystore throws an error
     */
    @NotNull
    public KeyStore getTruststore(@NotNull final KeyStoreType keyStoreType, @Nullable final String password)
            throws KeyStoreException {
        return this.buildKeystore(keyStoreType, true, password);
    }

    /**
     * Get the keystore from the current settings.
     *
     * @param keyStoreType
     *            The keystore type
     * @param password
     *            The key store password, also used for the key entries
     * @return The key store. Never {@code null}
     * @throws KeyStoreException
     *             If the creation of the keystore throws an error
     */
    @NotNull
    public KeyStore getKeystore(@NotNull final KeyStoreType keyStoreType, @Nullable final String password)
            throws KeyStoreException {
        return this.buildKeystore(keyStoreType, false, password);
    }

    /**
     * Create an alias name for the certificate entry that is not yet used in the key store. The alias of the entry
     * is used if it is set and unused, otherwise up to 10 random names are tried.
     *
     * @param certificateEntry
     *            The certificate entry
     * @param keyStore
     *            The key store for building
     * @return A unique alias name for the keystore
     * @throws KeyStoreException
     *             if no unique alias name could be created
     */
    private String buildUniqueAliasName(@NotNull final CertificateEntry certificateEntry, @NotNull final KeyStore keyStore) throws KeyStoreException {
        // An empty alias gets a random UUID without dashes, 32 hex characters. At most 11 names
        // are tried: the alias itself plus 10 random ones.
        String aliasName = StringUtils.isEmpty(certificateEntry.getAliasName()) ? UUID.randomUUID().toString().replaceAll("-", "") :
                certificateEntry.getAliasName();
        if (!keyStore.containsAlias(aliasName)) {
            return aliasName;
        }
        for (int i = 0; i < 10; i++) {
            aliasName = UUID.randomUUID().toString().replaceAll("-", "");
            if (!keyStore.containsAlias(aliasName)) {
                return aliasName;
            }
        }

        // Reached only if all 10 random names already exist in the store.
        throw new KeyStoreException("No unique alias name can be created for the certificate entry");
    }

    /**
     * Builds the in-memory store from the current settings.
     *
     * @param keyStoreType
     *            The keystore type
     * @param isBuildTruststore
     *            Determines whether the keystore or the truststore must be built. In the truststore there is no
     *            private key and all certificates, which are part of the chain, are added as certificate entry.
     * @param password
     *            The key store password
     * @return The key store. Never {@code null}
     * @throws KeyStoreException
     *             if building keystore throws an error
     */
    @NotNull
    private KeyStore buildKeystore(@NotNull final KeyStoreType keyStoreType, final boolean isBuildTruststore, @Nullable final String password)
            throws KeyStoreException {

        try {
            final KeyStore.PasswordProtection passwordProtection =
                    new KeyStore.PasswordProtection(password == null ? null : password.toCharArray());

            final KeyStore keyStore = KeyStoreType.getKeyStoreInstance(keyStoreType, passwordProtection);

            // load with a null parameter initializes an empty in-memory store of the requested
            // type.
            keyStore.load(null);

            // The iteration runs over a copy, so the entry list may change without disturbing the
            // build.
            final List<CertificateEntry> certificateEntries = this.getCertificates();
            for (final CertificateEntry certificateEntry : certificateEntries) {
                if (certificateEntry.getPrivateKey() != null && !isBuildTruststore) {
                    // A null password becomes an empty char array for the key entry. The store
                    // password in passwordProtection stays null.
                    keyStore.setKeyEntry(buildUniqueAliasName(certificateEntry, keyStore), certificateEntry.getPrivateKey(),
                            (password == null ? "" : password).toCharArray(), certificateEntry.getChain());
                }

                if (isBuildTruststore) {
                    final X509Certificate[] x509Certificates = certificateEntry.getChain();
                    for (final X509Certificate x509Certificate : x509Certificates) {
                        // Every chain certificate needs its own alias. The entry's alias is taken
                        // by the first insert, so the rest get random names. Example: alias
                        // "signer" with a chain of 3 gives "signer" plus two 32-character random
                        // aliases. A certificate shared by several chains is stored once per
                        // chain.
                        keyStore.setCertificateEntry(buildUniqueAliasName(certificateEntry, keyStore), x509Certificate);
                    }
                }
            }
            return keyStore;

        } catch (CertificateException | IOException | NoSuchAlgorithmException | NoSuchProviderException ex) {
            // All checked store errors are wrapped, so callers handle only KeyStoreException.
            throw new KeyStoreException(ex);
        }
    }

    /**
     * Find the certificate with the given alias name.
     *
     * @param aliasName
     *            The alias name (case-insensitive searching)
     * @return the found certificate or null if no certificate has the alias name
     */
    @Nullable
    public CertificateEntry findCertificate(@NotNull final String aliasName) {
        for (final CertificateEntry certificateEntry : this.certificates) {
            // Entries without an alias never match, because equalsIgnoreCase returns false for
            // null.
            if (aliasName.equalsIgnoreCase(certificateEntry.getAliasName())) {
                return certificateEntry;
            }
        }
        return null;
    }

    /**
     * Find the given certificate.
     *
     * @param certificateEntryToFind
     *            The certificate entry
     * @return the certificate entry of this reader having the same certificate, or null
     */
    @Nullable
    public CertificateEntry findCertificate(@Nullable final CertificateEntry certificateEntryToFind) {
        if (certificateEntryToFind == null) {
            return null;
        }
        for (final CertificateEntry certificateEntry : this.certificates) {
            /*
             * Compare only the certificate and not the other properties of the certificate entry.
             */
            if (certificateEntry.getX509Certificate().equals(certificateEntryToFind.getX509Certificate())) {
                return certificateEntry;
            }
        }
        return null;
    }

    /**
     * Add a certificate to the certificate collection (without private key).
     *
     * <p>
     * An uniqueness check is performed (same certificate added multiple times). The certificate subject DN is used for
     * the alias name, or a random name if the DN is empty.
     *
     * @param x509Certificate
     *            The certificate
     * @param keyStoreOrigin
     *            The origin of the certificate
     */
    public void addCertificate(@NotNull final X509Certificate x509Certificate, @NotNull KeyStoreOrigin keyStoreOrigin) {
        if (this.exists(x509Certificate)) {
            return;
        }
        // The subject DN in RFC 2253 form becomes the alias. An empty DN gives a random UUID with
        // dashes, unlike the 32-character names of buildUniqueAliasName.
        String aliasName = x509Certificate.getSubjectX500Principal().getName();
        if (aliasName.isEmpty()) {
            aliasName = UUID.randomUUID().toString();
        }

        final CertificateEntry certificateEntry = new CertificateEntry(x509Certificate, false, aliasName, null, keyStoreOrigin);
        this.certificates.add(certificateEntry);
    }

    /**
     * Copy all certificates from the given certificate store into the certificate collection, if the store is a
     * {@link CollectionStore}. Certificates that cannot be converted are skipped.
     *
     * @param certificateHolderStore
     *            The certificate store from which the certificates should be added
     */
    public void addCertificates(@NotNull final Store<X509CertificateHolder> certificateHolderStore) {
        // Stores of other types are silently ignored, and nothing is added for them.
        if (certificateHolderStore instanceof CollectionStore) {
            for (final X509CertificateHolder x509CertificateHolder : (CollectionStore<X509CertificateHolder>)certificateHolderStore) {
                try {
                    // Certificates added here get no private key and the GLOBAL origin. Known
                    // certificates are skipped by addCertificate.
                    this.addCertificate(new JcaX509CertificateConverter().getCertificate(x509CertificateHolder), KeyStoreOrigin.GLOBAL);
                } catch (CertificateException ignored) {
                    // Skip certificate
                }
            }
        }
    }

    /**
     * Add a certificate entry to the certificate collection.
     *
     * <p>
     * An uniqueness check is performed (same certificate added multiple times).
     *
     * @param certificateEntry
     *            The certificate entry
     * @return Itself for method chaining
     */
    @NotNull
    public CertificateReader addCertificate(@NotNull final CertificateEntry certificateEntry) {
        // Only the certificate is compared. A later entry for a known certificate is dropped even
        // if it carries a private key the stored one lacks.
        if (this.exists(certificateEntry.getX509Certificate())) {
            return this;
        }
        this.certificates.add(certificateEntry);
        return this;
    }

    /**
     * Add all certificate entries from another list to the certificate collection, skipping already known
     * certificates.
     *
     * @param certificateEntries
     *            The certificate entries
     */
    public void addAllCertificates(@NotNull final List<CertificateEntry> certificateEntries) {
        for (final CertificateEntry certificateEntry : certificateEntries) {
            // Duplicates inside the given list are dropped as well; the first occurrence wins.
            this.addCertificate(certificateEntry);
        }
    }

    /**
     * Logout from the provider of the key store, if it is an {@link AuthProvider}.
     *
     * @param keyStore
     *            The key store. May be {@code null}
     */
    private void logoutFromPKCS11(@Nullable final KeyStore keyStore) {
        if (keyStore == null) {
            return;
        }
        Provider provider = keyStore.getProvider();
        // Only an AuthProvider supports logout; other providers have no session to close.
        if (!(provider instanceof AuthProvider)) {
            return;
        }
        try {
            ((AuthProvider)provider).logout();
        } catch (LoginException ex) {
            // Logout errors are only logged. This runs in a finally block and must not replace the
            // result or exception of loading.
            LOGGER.error("PKCS#11 access error", ex);
        }
    }

    /**
     * Log the installed card terminals and check that the present cards can be connected.
     *
     * @return {@link Result#SUCCESS} on success, otherwise an {@link Error#ADMIN_INVALID_KEYSTORE_DATA} result
     */
    @NotNull
    private Result validateCardTerminals() {
        final TerminalFactory factory = TerminalFactory.getDefault();
        final List<CardTerminal> terminals;
        try {
            // A missing PC/SC service or the absence of any reader ends up here as a
            // CardException.
            terminals = factory.terminals().list();
        } catch (CardException ex) {
            return Result.build(Error.ADMIN_INVALID_KEYSTORE_DATA, ex).
                    addMessage("No card terminals available for 'PKCS11' keystore", false);
        }
        for (final CardTerminal cardTerminal : terminals) {
            String cardName = cardTerminal.toString();
            boolean cardAvailable;
            try {
                // A terminal that fails to report its state is treated as having no card.
                cardAvailable = cardTerminal.isCardPresent();
            } catch (CardException ex) {
                cardAvailable = false;
            }

            /*
             * Log the installed smart card terminal (name and whether a card is present).
             */
            if (!cardAvailable) {
                LOGGER.info(Messages.SERVER_AVAILABLE_CARD_TERMINAL, cardName, cardAvailable);
                continue;
            }
            Card card = null;
            try {
                // "*" accepts any protocol the card offers.
                card = cardTerminal.connect("*");
                cardName = card.toString();
            } catch (CardException ex) {
                // The finally block still logs the terminal and disconnects before this result is
                // returned. The first card that cannot be connected aborts the whole check.
                return Result.build(Error.ADMIN_INVALID_KEYSTORE_DATA, ex).
                        addMessage("Card exception: " + ExceptionUtils.getRootCauseMessage(ex), false);
            } finally {
                LOGGER.info(Messages.SERVER_AVAILABLE_CARD_TERMINAL, cardName, cardAvailable);

                try {
                    if (card != null) {
                        // false disconnects without resetting the card.
                        card.disconnect(false);
                    }
                } catch (CardException ignored) {
                    // Ignore disconnect errors
                }
            }
        }
        return Result.SUCCESS;
    }

    /**
     * Gets the PKCS#11 keystore for the given configuration file.
     *
     * @param pkcsConfigFile
     *            The PKCS#11 configuration file
     * @param passwordCallbackHandler
     *            The password callback handler
     * @return The PKCS#11 keystore
     * @throws ResultException
     *             if no card terminal or card is usable, the provider cannot be initialized or the keystore cannot be
     *             created
     */
    private KeyStore accessPKCS11(@NotNull final File pkcsConfigFile, @NotNull final PKCS11PasswordCallbackHandler passwordCallbackHandler)
            throws ResultException {
        // Terminal problems are reported before the provider is initialized, so they are not
        // hidden by a provider error.
        Result result = this.validateCardTerminals();
        if (result.isError()) {
            throw new ResultException(result);
        }

        try {
            final PKCS11Provider pkcs11Provider;
            try {
                if (!pkcsConfigFile.exists() || !pkcsConfigFile.canRead()) {
                    throw new IOException("Unable to read the configuration file '" +
                            pkcsConfigFile.getAbsolutePath() + "'");
                }
                pkcs11Provider = new PKCS11Provider(pkcsConfigFile);
            } catch (Exception ex) {
                result = Result.build(Error.ADMIN_INVALID_KEYSTORE_DATA, ex);
                if (ex.getCause() != null) {
                    result.addMessage(Messages.format(Messages.KEYSTORE_PKCS11_PROVIDER_ERROR,
                            ex.getCause().getMessage(), true));
                }
                throw new ResultException(result);
            }

            return KeyStoreType.getKeyStoreInstance(KeyStoreType.PKCS11, pkcs11Provider.getProvider(),
                    new KeyStore.CallbackHandlerProtection(passwordCallbackHandler));
        } catch (KeyStoreException | NoSuchProviderException ex) {
            result = Result.build(Error.ADMIN_INVALID_KEYSTORE_DATA, ex);
            final Throwable rootCause = ExceptionUtils.getRootCause(ex);

            // The class is compared by simple name, so this code does not need to depend on the
            // provider's internal exception type. The rebuilt result carries no exception.
            if (rootCause != null && rootCause.getClass().getSimpleName().equals("PKCS11Exception")) {
                result = Result.build(Error.ADMIN_INVALID_KEYSTORE_DATA);
            }

            String message = ex.getMessage();
            final String rootMessage = ExceptionUtils.getRootCauseMessage(ex);

            // getRootCauseMessage returns an empty string only when there is no message to add.
            if (!rootMessage.isEmpty()) {
                message += "; " + rootMessage;
            }
            result.addMessage(message, false);
            throw new ResultException(result);
        }
    }
}
