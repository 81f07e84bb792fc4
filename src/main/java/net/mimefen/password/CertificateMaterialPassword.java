/*
 * Holds one certificate and an optional private key as encoded bytes, plus the names needed to
 * decode them, in fields that Jackson can map through @JsonProperty. The constructors fill these
 * fields from a CertificateReader. createCertificateReader rebuilds a CertificateEntry from the
 * bytes whenever one is needed, which getPassword and the PKCS12 export both rely on. validate
 * reports which part is missing, and the keystore password protects the exported PKCS12 data.
 */
package net.mimefen.password;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import net.mimefen.result.Result;
import net.mimefen.result.ResultException;
import net.mimefen.system.Constants;
import net.mimefen.system.keystore.CertificateEntry;
import net.mimefen.system.keystore.CertificateReader;
import net.mimefen.system.keystore.KeyStoreType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Material password used to store PKI keystore information.
 *
 */
public class CertificateMaterialPassword extends AbstractMaterialPassword<CertificateEntry> implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("keystorePassword")
    private String keyStorePassword = "";
    @JsonProperty("aliasName")
    private @Nullable String aliasName = "";
    @JsonProperty("encodedCertificate")
    private byte @Nullable [] encodedCertificate;
    @JsonProperty("encodedPrivateKey")
    private byte @Nullable [] encodedPrivateKey;
    @JsonProperty("keyAlgorithm")
    private String keyAlgorithm = Constants.KEY_ALGORITHM_RSA;
    @JsonProperty("certificateFormat")
    private String certificateFormat = "X.509";

    public CertificateMaterialPassword() {}

    /**
     * Creates a new certificate material password.
     *
     * @throws ResultException
     */
    public CertificateMaterialPassword(@NotNull final CertificateEntry certificateEntry, @Nullable final String keyStorePassword) throws ResultException {
        // Wraps the single entry in a new reader and reuses the reader-based constructor's checks
        // and extraction.
        this(new CertificateReader().addCertificate(certificateEntry), keyStorePassword);
    }

    /**
     * Creates a new certificate material password.
     * Throws an exception if more than one certificate was found.
     *
     * @throws ResultException
     */
    public CertificateMaterialPassword(@NotNull final CertificateReader certificateReader, @Nullable final String keyStorePassword) throws ResultException {
        // A null password keeps the default empty string, so getKeyStorePassword never returns
        // null.
        if (keyStorePassword != null) {
            this.keyStorePassword = keyStorePassword;
        }
        // Accepts at most one certificate; a reader holding two or more fails before anything is
        // extracted.
        if (certificateReader.getCertificateCount() > 1) {
            throw new ResultException(Result.build(net.mimefen.result.Error.PDF_CERTIFICATE_CERTIFICATE_FAILURE));
        }
        final CertificateEntry certificateEntry = certificateReader.getCertificate(0);
        // Covers a reader with no certificate at index 0.
        if (certificateEntry == null) {
            throw new ResultException(Result.build(net.mimefen.result.Error.PDF_CERTIFICATE_CERTIFICATE_FAILURE));
        }
        final X509Certificate x509Certificate = certificateEntry.getX509Certificate();
        try {
            this.aliasName = certificateEntry.getAliasName();
            this.encodedCertificate = x509Certificate.getEncoded();
            // Records the public key's encoding format name; createCertificateReader later uses
            // this name to pick the CertificateFactory.
            this.certificateFormat = x509Certificate.getPublicKey().getFormat();
            final PrivateKey privateKey = certificateEntry.getPrivateKey();
            // Without a private key, keyAlgorithm keeps its default and encodedPrivateKey stays
            // null, so validate later reports PDF_CERTIFICATE_PRIVATE_KEY_FAILURE.
            if (privateKey != null) {
                this.keyAlgorithm = privateKey.getAlgorithm();
                this.encodedPrivateKey = privateKey.getEncoded();
            }
        } catch (CertificateEncodingException e) {
            throw new ResultException(Result.build(net.mimefen.result.Error.PDF_CERTIFICATE_CERTIFICATE_FAILURE));
        }
    }

    @NotNull
    private CertificateReader createCertificateReader() {
        final CertificateReader certificateReader = new CertificateReader();
        // With no certificate bytes there is nothing to decode, so an empty reader is returned.
        if (this.encodedCertificate == null) {
            return certificateReader;
        }
        try {
            final CertificateFactory certFactory = CertificateFactory.getInstance(this.certificateFormat);
            final InputStream in = new ByteArrayInputStream(this.encodedCertificate);
            final X509Certificate cert = (X509Certificate) certFactory.generateCertificate(in);
            PrivateKey privateKey = null;
            if (this.encodedPrivateKey != null) {
                final KeyFactory kf = KeyFactory.getInstance(this.keyAlgorithm);
                // Decodes the stored key bytes as PKCS#8, using the KeyFactory named by
                // keyAlgorithm.
                privateKey = kf.generatePrivate(new PKCS8EncodedKeySpec(this.encodedPrivateKey));
            }
            return new CertificateReader().addCertificate(new CertificateEntry(cert, privateKey, this.aliasName, null, null));
        } catch (Exception ignored) {
            return certificateReader;
        }
    }

    /**
     * Gets the certificate entry (containing private key and certificate details)
     *
     * @return The certificate entry
     */
    @Override
    @Nullable
    public CertificateEntry getPassword() {
        // Decodes the bytes again on every call, so each call returns a newly built entry.
        return createCertificateReader().getCertificate(0);
    }

    /**
     * Checks whether an encoded certificate is present.
     *
     * @return true, if a certificate is set
     */
    @Override
    public boolean isSet() {
        // Checks only the certificate bytes; a stored private key alone does not count as set.
        return this.encodedCertificate != null;
    }

    /**
     * Validates that the independently created JSON password object is valid
     *
     * @return The {@link Result} describing the validation state
     */
    @Override
    @NotNull
    public Result validate() {
        final int certificateCount = this.encodedCertificate != null ? 1 : 0;
        final int privateKeyCount = this.encodedPrivateKey != null ? 1 : 0;
        // Example: certificate and key both missing gives KEYPAIR_MISSING; only the key present
        // gives CERTIFICATE_FAILURE; only the certificate present gives PRIVATE_KEY_FAILURE; both
        // present gives SUCCESS.
        if (privateKeyCount == 0 && certificateCount == 0) {
            return Result.build(net.mimefen.result.Error.PDF_CERTIFICATE_KEYPAIR_MISSING);
        }
        if (certificateCount != 1) {
            return Result.build(net.mimefen.result.Error.PDF_CERTIFICATE_CERTIFICATE_FAILURE);
        }
        if (privateKeyCount != 1) {
            return Result.build(net.mimefen.result.Error.PDF_CERTIFICATE_PRIVATE_KEY_FAILURE);
        }
        return Result.SUCCESS;
    }

    /**
     * Store the certificate information and private key in a password-protected PKCS12 keystore.
     *
     * @return The input stream to the keystore.
     *
     * @throws ResultException
     */
    @NotNull
    public InputStream getKeyStoreAsPKCS12Stream() throws ResultException {
        // Builds the keystore from a freshly decoded reader, writes it into memory under
        // keyStorePassword, and returns a stream over a copy of those bytes, so the stream stays
        // readable after the output stream closes.
        try (final ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            final CertificateReader certificateReader = createCertificateReader();
            final KeyStore keyStore = certificateReader.getKeystore(KeyStoreType.PKCS12, this.keyStorePassword);
            keyStore.store(outputStream, this.keyStorePassword.toCharArray());
            return new ByteArrayInputStream(outputStream.toByteArray());
        } catch (IOException | CertificateException | KeyStoreException | NoSuchAlgorithmException ex) {
            // Every checked failure from building or storing the keystore is wrapped as
            // PDF_CERTIFICATE_KEYPAIR_FAILURE, keeping the original exception as the cause.
            throw new ResultException(Result.build(net.mimefen.result.Error.PDF_CERTIFICATE_KEYPAIR_FAILURE, ex));
        }
    }

    /**
     * Get the password to access the certificate keystore.
     *
     * @return The keystore password.
     */
    @NotNull
    public String getKeyStorePassword() {
        return this.keyStorePassword;
    }

    /**
     * Gets alias
     *
     * @return value of alias
     */
    @NotNull
    public String getKeyStoreAlias() {
        // Maps a null alias, for example one read from JSON, to an empty string.
        return this.aliasName != null ? this.aliasName : "";
    }

}
