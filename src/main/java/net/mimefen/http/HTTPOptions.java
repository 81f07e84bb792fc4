/*
 * Mutable, serializable bundle of per-request HTTP client settings: proxies, timeouts, certificate
 * trust mode, basic-auth credentials, user agent, extra headers, redirect and protocol-upgrade
 * flags, TLS protocols and cipher suites, an optional truststore, file-protocol permission and
 * close mode. Instances come from the createInstance factories, since the private constructor
 * fills protocols and ciphers from the platform's default SSL context. The copy factory builds a
 * fresh instance with a copied proxy list and cloned arrays. Several setters guard their input,
 * ignoring negative timeouts, blank credentials and reserved headers, so a rejected value leaves
 * the earlier setting in place.
 */
package net.mimefen.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import net.mimefen.result.Result;
import net.mimefen.result.ResultException;
import net.mimefen.system.environment.Environment;
import net.mimefen.system.environment.EnvironmentRoot;
import net.mimefen.system.keystore.CertificateOptions;
import net.mimefen.system.keystore.CertificateReader;
import net.mimefen.system.keystore.KeyStoreType;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.ssl.TrustAllStrategy;
import org.apache.hc.client5.http.ssl.TrustSelfSignedStrategy;
import org.apache.hc.core5.http.ssl.TLS;
import org.apache.hc.core5.http.ssl.TlsCiphers;
import org.apache.hc.core5.io.CloseMode;
import org.apache.hc.core5.ssl.SSLContexts;
import org.apache.hc.core5.ssl.TrustStrategy;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

@EnvironmentRoot(prefix = "mimefen.http.options")
public class HTTPOptions implements Serializable {

    /**
     * Starting timeout values that stay in force until a non-negative value is set.
     */
    public static final int DEFAULT_READ_TIMEOUT = 30_000;
    public static final int DEFAULT_CONNECT_TIMEOUT = 10_000;

    private final HTTPProxies httpProxies;
    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private int responseTimeout = DEFAULT_READ_TIMEOUT;
    private CertificateTrustStrategy certificateTrustStrategy = CertificateTrustStrategy.TRUST_PUBLIC_CERTIFICATES;
    private String basicAuthUsername = "";
    private String basicAuthPassword = "";
    private String userAgent = "";
    /**
     * Case-insensitive keys, so "content-type" and "Content-Type" are one entry and the later put
     * replaces the earlier value.
     */
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private boolean followRedirect = true;
    private TLS[] protocols;
    private String[] ciphers;
    /**
     * Replaced by setTruststoreFile; getTruststore reads certificates from whichever reader is
     * current.
     */
    private CertificateReader certificateReader = new CertificateReader();
    /**
     * Kept so getTruststore can open the truststore with the same password used when loading it.
     */
    private String truststorePassword;
    private boolean protocolUpgradeEnabled = false;
    @Environment(name = "allow.file.protocol")
    private boolean allowFileProtocol = false;
    private CloseMode closeMode = CloseMode.IMMEDIATE;

    public static HTTPOptions createInstance() {
        return new HTTPOptions(HTTPProxies.createInstance());
    }

    public static HTTPOptions createInstance(@NotNull HTTPProxies httpProxies) {
        return new HTTPOptions(httpProxies);
    }

    public static HTTPOptions createInstance(HTTPOptions httpOptions) {
        // Proxies are copied through HTTPProxies.copyFrom instead of sharing the source's object.
        HTTPOptions newHttpOptions = new HTTPOptions(HTTPProxies.copyFrom(httpOptions.httpProxies));
        newHttpOptions.certificateTrustStrategy = httpOptions.certificateTrustStrategy;
        newHttpOptions.basicAuthPassword = httpOptions.basicAuthPassword;
        newHttpOptions.basicAuthUsername = httpOptions.basicAuthUsername;
        newHttpOptions.userAgent = httpOptions.userAgent;
        newHttpOptions.followRedirect = httpOptions.followRedirect;
        newHttpOptions.responseTimeout = httpOptions.responseTimeout;
        newHttpOptions.connectTimeout = httpOptions.connectTimeout;
        // Cloned ciphers pass through updateCiphers again, so the copy also holds only the
        // non-weak suites.
        newHttpOptions.updateCiphers(ArrayUtils.clone(httpOptions.ciphers));
        newHttpOptions.protocols = ArrayUtils.clone(httpOptions.protocols);
        // putAll into this instance's TreeMap keeps the case-insensitive key handling.
        newHttpOptions.headers.putAll(httpOptions.headers);

        newHttpOptions.allowFileProtocol = httpOptions.allowFileProtocol;
        newHttpOptions.closeMode = httpOptions.closeMode;
        return newHttpOptions;
    }

    private HTTPOptions(@NotNull HTTPProxies httpProxies) {
        this.httpProxies = httpProxies;
        // Runs after httpProxies is assigned, so every factory path starts with protocols and
        // ciphers filled.
        defaults();
    }

    private void updateCiphers(@NotNull String[] ciphers) {
        // Every cipher assignment passes through here, so weak suites from the platform or a
        // caller are dropped.
        this.ciphers = TlsCiphers.excludeWeak(ciphers);
    }

    private void defaults() {
        SSLContext sslContext = SSLContexts.createDefault();
        final SSLParameters sslParameters = sslContext.getDefaultSSLParameters();
        // Fixed list of TLS 1.3 and 1.2, while the cipher suites come from the default SSL
        // context's parameters.
        protocols = new TLS[] { TLS.V_1_3, TLS.V_1_2 };
        updateCiphers(ArrayUtils.clone(sslParameters.getCipherSuites()));
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        // Negative values are ignored and the previous timeout stays, while zero is accepted.
        if (connectTimeout >= 0) {
            this.connectTimeout = connectTimeout;
        }
    }

    public int getResponseTimeout() {
        return responseTimeout;
    }

    public void setResponseTimeout(int responseTimeout) {
        if (responseTimeout >= 0) {
            this.responseTimeout = responseTimeout;
        }
    }

    @NotNull
    public String getBasicAuthUsername() {
        return basicAuthUsername;
    }

    @NotNull
    public String getBasicAuthPassword() {
        return basicAuthPassword;
    }

    public void addBasicAuth(@NotNull String userName, @NotNull String password) {
        // Each part is checked on its own, so a blank user name with a non-blank password updates
        // only the password.
        if (StringUtils.isNotBlank(userName)) {
            this.basicAuthUsername = userName;
        }
        if (StringUtils.isNotBlank(password)) {
            this.basicAuthPassword = password;
        }
    }

    public void setCertificateTrustStrategy(@NotNull CertificateTrustStrategy certificateTrustStrategy) {
        this.certificateTrustStrategy = certificateTrustStrategy;
    }

    @NotNull
    public CertificateTrustStrategy getCertificateTrustStrategy() {
        return certificateTrustStrategy;
    }

    @NotNull
    public HTTPProxies getProxies() {
        return httpProxies;
    }

    public void clearHeaders() {
        headers.clear();
    }

    /**
     * Add http request header.
     * Overriding some header values is not allowed:
     * - Content-Length
     * - Transfer-Encoding
     *
     * @param key   The header key.
     * @param value The header value.
     */
    public void addHeader(@NotNull String key, @NotNull String value) {
        // The check ignores case, so "content-length" is rejected as well.
        if ("Content-Length".equalsIgnoreCase(key) || "Transfer-Encoding".equalsIgnoreCase(key)) {
            return;
        }
        headers.put(key, value);
    }

    @Nullable
    public String findHeader(@NotNull String key) {
        return headers.get(key);
    }

    @NotNull
    public Map<String, String> getHeaders() {
        // Returns a copy, so callers cannot change the stored headers; lookups on the copy are
        // case-sensitive, unlike findHeader.
        return new HashMap<>(headers);
    }

    public boolean isFollowRedirect() {
        return followRedirect;
    }

    public void setFollowRedirect(boolean followRedirect) {
        this.followRedirect = followRedirect;
    }

    public void setProtocolUpgradeEnabled(boolean protocolUpgradeEnabled) {
        this.protocolUpgradeEnabled = protocolUpgradeEnabled;
    }

    public boolean isProtocolUpgradeEnabled() {
        return protocolUpgradeEnabled;
    }

    @NotNull
    public TLS[] getProtocols() {
        return protocols;
    }

    public void setProtocols(@NotNull TLS[] protocols) {
        // Stores the caller's array as given, without the cloning the copy factory does.
        this.protocols = protocols;
    }

    @NotNull
    public String[] getCiphers() {
        return ciphers;
    }

    public void setCiphers(@NotNull String[] ciphers) {
        // Weak suites are removed, so getCiphers may return fewer entries than were passed in.
        updateCiphers(ciphers);
    }

    /**
     * Custom SSL Certificate authority.
     *
     * @param truststoreFile JKS truststore.
     * @param password       Password.
     */
    @TestOnly
    public void setTruststoreFile(@NotNull File truststoreFile, @Nullable String password) throws ResultException {
        // The stream is closed by try-with-resources once the reader has been built.
        try (FileInputStream fileInputStream = new FileInputStream(truststoreFile)) {
            CertificateOptions certificateOptions = CertificateOptions.createInstance(password);
            // The same password serves both as store password and as wildcard password for the
            // entries.
            certificateOptions.setWildcardPassword(password);
            certificateReader = new CertificateReader(KeyStoreType.JKS, fileInputStream, certificateOptions);
            // Saved only after the reader was built, so a failed load keeps the old reader and
            // password.
            this.truststorePassword = password;
        } catch (IOException ex) {
            // Any IOException, including a missing file, becomes a READ_ERROR result.
            throw new ResultException(Result.build(net.mimefen.result.Error.READ_ERROR));
        }
    }

    @Nullable
    public KeyStore getTruststore() throws KeyStoreException {
        // With no certificates loaded there is no custom truststore, and null is returned.
        if (certificateReader.getCertificateCount() == 0) {
            return null;
        }
        return certificateReader.getTruststore(KeyStoreType.JKS, this.truststorePassword);
    }

    public enum CertificateTrustStrategy {
        TRUST_PUBLIC_CERTIFICATES,
        TRUST_SELF_SIGNED_CERTIFICATES,
        TRUST_ALL_CERTIFICATES;

        @Nullable
        public TrustStrategy createTrustStrategy() {
            // The default label shares the public-certificate branch, so any unlisted constant
            // would also yield null.
            switch (this) {
                default:
                case TRUST_PUBLIC_CERTIFICATES:
                    // Null means no custom TrustStrategy is supplied for this mode.
                    return null;
                case TRUST_SELF_SIGNED_CERTIFICATES:
                    return TrustSelfSignedStrategy.INSTANCE;
                case TRUST_ALL_CERTIFICATES:
                    return TrustAllStrategy.INSTANCE;
            }
        }
    }

    public boolean isAllowFileProtocol() {
        return allowFileProtocol;
    }

    public void setAllowFileProtocol(boolean allowFileProtocol) {
        this.allowFileProtocol = allowFileProtocol;
    }

    @NotNull
    public CloseMode getCloseMode() {
        return closeMode;
    }
}
