package net.mimefen.http;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Represents a proxy configuration for a specific URL scheme.
 */
@SuppressWarnings( "java:S1192" )
public class HTTPProxyEntry {

    /**
     * List of hosts that should bypass this proxy
     */
    @JsonProperty( "nonProxyHost" )
    protected List<ProxyNonHost> nonProxyHost;
    /**
     * URL scheme this proxy applies to (e.g., "http", "https")
     */
    @JsonProperty( value = "scheme", defaultValue = "http" )
    protected String scheme;
    /**
     * Proxy server hostname or IP address
     */
    @JsonProperty( "host" )
    protected String host;
    /**
     * Proxy server port number
     */
    @JsonProperty( value = "port", defaultValue = "8080" )
    protected Integer port;
    /**
     * Username for proxy authentication
     */
    @JsonProperty( "userName" )
    protected String userName;
    /**
     * Password for proxy authentication
     */
    @JsonProperty( "password" )
    protected String password;
    /**
     * Whether to bypass proxy for local addresses
     */
    @JsonProperty( value = "bypassProxyOnLocal", defaultValue = "true" )
    protected Boolean bypassProxyOnLocal;
    /**
     * Whether this proxy configuration is enabled
     */
    @JsonProperty( value = "enabled", defaultValue = "true" )
    protected Boolean enabled;

    /**
     * Gets the list of hosts that bypass this proxy.
     * Creates an empty list if not yet initialized.
     *
     * @return list of non-proxy host patterns
     */
    public List<ProxyNonHost> getNonProxyHost() {
        // The list is created on first access and returned live. Callers add to it directly, as
        // copyProxyEntry does.
        if ( nonProxyHost == null ) {
            this.nonProxyHost = new ArrayList<>();
        }
        return this.nonProxyHost;
    }

    /**
     * Gets the URL scheme this proxy applies to.
     *
     * @return the scheme, defaults to "http" if not set
     */
    public String getScheme() {
        // The getters, not the annotation defaults, supply the fallback when a field is null. An
        // explicitly empty scheme stays empty and addProxy rejects it.
        return Objects.requireNonNullElse( this.scheme, "http" );
    }

    /**
     * Sets the URL scheme this proxy applies to.
     *
     * @param value the scheme (e.g., "http", "https")
     */
    public void setScheme( final String value ) {
        this.scheme = value;
    }

    /**
     * Gets the proxy server hostname or IP address.
     *
     * @return the host, defaults to empty string if not set
     */
    public String getHost() {
        return Objects.requireNonNullElse( this.host, "" );
    }

    /**
     * Sets the proxy server hostname or IP address.
     *
     * @param value the host
     */
    public void setHost( final String value ) {
        this.host = value;
    }

    /**
     * Gets the proxy server port number.
     *
     * @return the port, defaults to 8080 if not set
     */
    public int getPort() {
        // A null port reads as 8080. The setter takes a primitive, so once set the port cannot
        // return to null.
        return Objects.requireNonNullElse( this.port, 8080 );
    }

    /**
     * Sets the proxy server port number.
     *
     * @param value the port
     */
    public void setPort( final int value ) {
        this.port = value;
    }

    /**
     * Gets the username for proxy authentication.
     *
     * @return the username, defaults to empty string if not set
     */
    public String getUserName() {
        return Objects.requireNonNullElse( this.userName, "" );
    }

    /**
     * Sets the username for proxy authentication.
     *
     * @param value the username
     */
    public void setUserName( final String value ) {
        this.userName = value;
    }

    /**
     * Gets the password for proxy authentication.
     *
     * @return the password, defaults to empty string if not set
     */
    public String getPassword() {
        return Objects.requireNonNullElse( this.password, "" );
    }

    /**
     * Sets the password for proxy authentication.
     *
     * @param value the password
     */
    public void setPassword( final String value ) {
        this.password = value;
    }

    /**
     * Checks if proxy should be bypassed for local addresses.
     *
     * @return {@code true} if local addresses should bypass the proxy, {@code false} otherwise
     */
    public boolean isBypassProxyOnLocal() {
        // Unset means true, so local bypass is on unless it is turned off explicitly.
        return Objects.requireNonNullElse( this.bypassProxyOnLocal, true );
    }

    /**
     * Sets whether to bypass proxy for local addresses.
     *
     * @param value {@code true} to bypass proxy for local addresses, {@code false} otherwise
     */
    public void setBypassProxyOnLocal( final boolean value ) {
        this.bypassProxyOnLocal = value;
    }


    /**
     * Unset means enabled. A disabled entry stays stored, but proxy lookup, credentials and the
     * Chromium strings skip it.
     */
    public boolean isEnabled() {
        return Objects.requireNonNullElse( enabled, true );
    }

    public void setEnabled( final boolean value ) {
        this.enabled = value;
    }

    /**
     * Host pattern where '*' matches any run of characters and the whole host must match. Empty
     * patterns are ignored.
     */
    public static class ProxyNonHost {
        /**
         * Hostname or pattern to exclude from proxy
         */
        @JsonProperty( "host" )
        protected String host;

        /**
         * Gets the hostname or pattern to exclude from proxy.
         *
         * @return the host, defaults to empty string when not set
         */
        public String getHost() {
            return Objects.requireNonNullElse( this.host, "" );
        }

        /**
         * Sets the hostname or pattern to exclude from proxy.
         *
         * @param value the host
         */
        public void setHost( final String value ) {
            this.host = value;
        }
    }
}
