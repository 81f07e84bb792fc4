/*
 * Wraps an X.509 certificate with its optional private key and keystore details, and links
 * certificates into issuer chains. findParent picks from a list the entry whose subject matches
 * this certificate's issuer and whose public key verifies its signature, and getChain then walks
 * those parent links. A private key can be added later, but only after a test signature proves it
 * belongs to the certificate's public key.
 */
package net.mimefen.system.keystore;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.callback.CallbackHandler;

import net.mimefen.system.Constants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A certificate read from a keystore or PEM content, with its private key when one is available
 * and the link to the certificate that issued it.
 */
public class CertificateEntry {

    private final X509Certificate x509Certificate;
    private @Nullable PrivateKey privateKey;
    /**
     * Can be true while privateKey is null, when the keystore holds a key that could not be read.
     */
    private boolean hasPrivateKey;
    private final @Nullable String aliasName;
    private final @Nullable KeyStore keyStore;
    private final @Nullable KeyStoreOrigin keyStoreOrigin;
    private @Nullable CallbackHandler callbackHandler;
    private @Nullable Provider provider;
    private @Nullable String keyStoreName;
    /**
     * Set by findParent; it stays null for a root or when no issuer was found in the list.
     */
    private @Nullable CertificateEntry parent;
    /**
     * Set on the issuer when another entry picks it as parent, and never cleared.
     */
    private boolean hasChild;

    public CertificateEntry(@NotNull X509Certificate x509Certificate, @Nullable PrivateKey privateKey,
                            @Nullable String aliasName, @Nullable KeyStore keyStore,
                            @Nullable KeyStoreOrigin keyStoreOrigin) {
        // hasPrivateKey follows whether a key was passed; the key itself is stored after the
        // delegated constructor returns.
        this(x509Certificate, privateKey != null, aliasName, keyStore, keyStoreOrigin);
        this.privateKey = privateKey;
    }

    /**
     * @param hasPrivateKey true when the keystore holds a key for the certificate that could not
     *                      be read
     */
    public CertificateEntry(@NotNull X509Certificate x509Certificate, boolean hasPrivateKey,
                            @Nullable String aliasName, @Nullable KeyStore keyStore,
                            @Nullable KeyStoreOrigin keyStoreOrigin) {
        this.x509Certificate = x509Certificate;
        this.hasPrivateKey = hasPrivateKey;
        this.aliasName = aliasName;
        this.keyStore = keyStore;
        this.keyStoreOrigin = keyStoreOrigin;
    }

    @NotNull
    public X509Certificate getX509Certificate() {
        return x509Certificate;
    }

    @Nullable
    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    @NotNull
    public PublicKey getPublicKey() {
        return x509Certificate.getPublicKey();
    }

    /**
     * @return this certificate, then its issuers up to the last one found
     */
    public X509Certificate @NotNull [] getChain() {
        final List<X509Certificate> chain = new ArrayList<>();
        // The contains check stops the walk when a certificate repeats, so even a cycle of parents
        // ends. Example: if A is issued by B and B by A, the chain is [A, B].
        for (CertificateEntry entry = this; entry != null && !chain.contains(entry.x509Certificate);
             entry = entry.parent) {
            chain.add(entry.x509Certificate);
        }
        return chain.toArray(new X509Certificate[0]);
    }

    @Nullable
    public String getAliasName() {
        return aliasName;
    }

    public void setCallbackHandler(@Nullable CallbackHandler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    public void setProvider(@Nullable Provider provider) {
        this.provider = provider;
    }

    public void setKeyStoreName(@Nullable String keyStoreName) {
        this.keyStoreName = keyStoreName;
    }

    /**
     * Links this entry to the certificate in the list that issued it, and marks that one as having
     * a child. The entry itself is never its own parent.
     */
    public void findParent(@NotNull List<CertificateEntry> certificateEntries) {
        for (final CertificateEntry candidate : certificateEntries) {
            // The first matching candidate wins, so with two possible issuers the list order
            // decides; skipping this entry keeps a self-signed certificate from becoming its own
            // parent.
            if (candidate != this && isIssuedBy(candidate)) {
                this.parent = candidate;
                candidate.hasChild = true;
                return;
            }
        }
    }

    private boolean isIssuedBy(@NotNull CertificateEntry candidate) {
        // The cheap name comparison comes first, and the signature is verified only when the names
        // match.
        if (!x509Certificate.getIssuerX500Principal().equals(
                candidate.x509Certificate.getSubjectX500Principal())) {
            return false;
        }
        try {
            x509Certificate.verify(candidate.getPublicKey());
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean isHasChild() {
        return hasChild;
    }

    /**
     * Attaches the key if it belongs to this certificate.
     *
     * @return true if the key was attached
     */
    public boolean addPrivateKey(@Nullable PrivateKey privateKey) {
        // A null or mismatched key leaves the entry unchanged.
        if (!match(getPublicKey(), privateKey)) {
            return false;
        }
        this.privateKey = privateKey;
        this.hasPrivateKey = true;
        return true;
    }

    /**
     * @return true if the private key belongs to the public key: a signature made with it
     * verifies with the public key
     */
    public static boolean match(@Nullable PublicKey publicKey, @Nullable PrivateKey privateKey) {
        if (publicKey == null || privateKey == null) {
            return false;
        }
        // Maps the key algorithm to a SHA-256 signature algorithm. Any other key algorithm name is
        // used as the signature algorithm itself; if no such signature exists, getInstance throws
        // and the method returns false.
        final String algorithm = switch (privateKey.getAlgorithm()) {
            case Constants.KEY_ALGORITHM_RSA -> Constants.SIGNATURE_ALGORITHM_SHA256_WITH_RSA;
            // Both names used for elliptic curve keys map to the same ECDSA signature.
            case Constants.KEY_ALGORITHM_EC, "ECDSA" -> Constants.SIGNATURE_ALGORITHM_SHA256_WITH_ECDSA;
            case Constants.KEY_ALGORITHM_DSA -> Constants.SIGNATURE_ALGORITHM_SHA256_WITH_DSA;
            default -> privateKey.getAlgorithm();
        };
        try {
            final byte[] data = new byte[32];
            // Fresh random data is signed with the private key and verified with the public key;
            // only a matching pair verifies.
            new SecureRandom().nextBytes(data);
            final Signature signer = Signature.getInstance(algorithm);
            signer.initSign(privateKey);
            signer.update(data);
            final byte[] signature = signer.sign();
            final Signature verifier = Signature.getInstance(algorithm);
            verifier.initVerify(publicKey);
            verifier.update(data);
            return verifier.verify(signature);
        } catch (Exception ex) {
            return false;
        }
    }
}
