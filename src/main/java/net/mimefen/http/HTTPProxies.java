package net.mimefen.http;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.routing.DefaultRoutePlanner;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.URIScheme;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages proxy configurations. Each proxy is bound to a specific URL scheme (e.g., "http", "https").
 * This class handles proxy selection, authentication, and network bypass rules.
 */
@SuppressWarnings("PMD.DataClass")
public class HTTPProxies extends DefaultRoutePlanner {

    private static final Logger LOGGER = LoggerFactory.getLogger( HTTPProxies.class );

    /**
     * Map of proxy configurations indexed by scheme
     */
    private final Map<String, HTTPProxyEntry> proxies = new HashMap<>();

    /**
     * Custom proxy that overrides all other proxy settings
     */
    private @Nullable HTTPProxyEntry customProxy = null;

    /**
     * Cache for compiled non-proxy host patterns
     */
    private final Map<String, Pattern> patternCache = new ConcurrentHashMap<>();

    /**
     * Flag indicating whether to use system proxy settings
     */
    private boolean useSystemProxies = false;

    /**
     * System proxy selector (null if not using system proxies)
     */
    private @Nullable ProxySelector proxySelector = null;

    /**
     * Creates a new empty proxy configuration instance.
     *
     * @return a new HTTPProxies instance with no proxy entries
     */
    public static @NotNull HTTPProxies createInstance() {
        return new HTTPProxies( null );
    }

    /**
     * Creates a new HTTPProxies instance from a list of proxy configurations.
     *
     * @param proxies the list of proxy configurations, or {@code null} for an empty configuration
     * @return a new HTTPProxies instance
     */
    public static @NotNull HTTPProxies createInstance( final @Nullable List<HTTPProxyEntry> proxies ) {
        return new HTTPProxies( proxies );
    }

    /**
     * Creates a deep copy of an existing HTTPProxies instance.
     *
     * @param proxyConfiguration the source configuration to copy
     * @return a new HTTPProxies instance with copied proxy entries
     */
    public static @NotNull HTTPProxies copyFrom( final @NotNull HTTPProxies proxyConfiguration ) {
        // Calling the setter reads the current default selector again instead of copying the
        // source's selector.
        final HTTPProxies newProxyConfiguration = new HTTPProxies( null );
        newProxyConfiguration.setUseSystemProxies( proxyConfiguration.isUseSystemProxies() );
        for ( final Map.Entry<String, HTTPProxyEntry> entry : proxyConfiguration.proxies.entrySet() ) {
            // Entries go straight into the map without revalidation, under the same scheme keys.
            newProxyConfiguration.proxies.put( entry.getKey(), copyProxyEntry( entry.getValue() ) );
        }
        if ( proxyConfiguration.customProxy != null ) {
            newProxyConfiguration.customProxy = copyProxyEntry( proxyConfiguration.customProxy );
        }
        return newProxyConfiguration;
    }

    /**
     * Creates a deep copy of a proxy entry.
     *
     * @param proxyEntry the proxy entry to copy
     * @return a new HTTPProxyEntry with all properties copied
     */
    static @NotNull HTTPProxyEntry copyProxyEntry( final @NotNull HTTPProxyEntry proxyEntry ) {
        final HTTPProxyEntry newProxyEntry = new HTTPProxyEntry();
        newProxyEntry.setScheme( proxyEntry.getScheme() );
        newProxyEntry.setHost( proxyEntry.getHost() );
        newProxyEntry.setUserName( proxyEntry.getUserName() );
        newProxyEntry.setPassword( proxyEntry.getPassword() );
        // Getters fill in defaults, so an unset source port becomes an explicit 8080 in the copy.
        // Likewise the scheme becomes "http" and missing strings become "".
        newProxyEntry.setPort( proxyEntry.getPort() );
        newProxyEntry.setBypassProxyOnLocal( proxyEntry.isBypassProxyOnLocal() );
        newProxyEntry.setEnabled( proxyEntry.isEnabled() );
        // Each non-proxy host gets its own object, so editing the copy's list leaves the source
        // untouched.
        for ( final HTTPProxyEntry.ProxyNonHost proxyNonHost : proxyEntry.getNonProxyHost() ) {
            final HTTPProxyEntry.ProxyNonHost newProxyNonHost = new HTTPProxyEntry.ProxyNonHost();
            newProxyNonHost.setHost( proxyNonHost.getHost() );
            newProxyEntry.getNonProxyHost().add( newProxyNonHost );
        }
        return newProxyEntry;
    }

    /**
     * Internal constructor for creating a proxy configuration.
     *
     * @param proxies the list of proxy configurations to add
     */
    private HTTPProxies( final @Nullable List<HTTPProxyEntry> proxies ) {
        super( null );
        if ( proxies != null ) {
            for ( final HTTPProxyEntry proxyEntry : proxies ) {
                addProxy( proxyEntry );
            }
        }
    }

    /**
     * Checks whether any proxies are configured.
     *
     * @return {@code true} if proxies are configured, {@code false} otherwise
     */
    public boolean hasProxies() {
        // True even when every entry is disabled, so this does not mean a proxy will be used.
        return customProxy != null || !proxies.isEmpty() || useSystemProxies;
    }

    /**
     * Checks whether system proxy settings should be used.
     *
     * @return {@code true} if system proxies should be used, {@code false} otherwise
     */
    public boolean isUseSystemProxies() {
        return useSystemProxies;
    }

    /**
     * Enables or disables the use of system proxy settings.
     * When enabled, manual proxy configurations are ignored.
     *
     * @param useSystemProxies {@code true} to use system proxy settings
     */
    public void setUseSystemProxies( final boolean useSystemProxies ) {
        this.useSystemProxies = useSystemProxies;
        if ( useSystemProxies ) {
            // The selector is taken once, here. A default selector installed later is only seen
            // after this is enabled again.
            this.proxySelector = ProxySelector.getDefault();
            if ( LOGGER.isDebugEnabled() ) {
                LOGGER.debug( "System proxy settings enabled. Manual proxy configurations will be ignored" );
            }
        } else {
            this.proxySelector = null;
        }
    }

    /**
     * Adds a custom proxy configuration that overrides all other proxy settings.
     *
     * @param proxy the custom proxy to use
     */
    public void addCustomProxy( final @NotNull HTTPProxyEntry proxy ) {
        // Stores the given object itself and skips the checks in addProxy. Any previous custom
        // proxy is replaced.
        this.customProxy = proxy;
    }

    /**
     * Adds a proxy configuration for a specific URL scheme.
     *
     * @param proxyEntry the proxy configuration to add
     */
    void addProxy( final @NotNull HTTPProxyEntry proxyEntry ) {
        // Invalid entries are logged and dropped, never thrown. A null scheme reads as "http" and
        // a null port as 8080, so only an explicitly empty scheme or a non-positive port fails.
        if ( StringUtils.isEmpty( proxyEntry.getScheme() ) ) {
            LOGGER.error( "Invalid proxy configuration: scheme is empty" );
            return;
        }
        if ( StringUtils.isEmpty( proxyEntry.getHost() ) ) {
            LOGGER.error( "Invalid proxy configuration: host is empty" );
            return;
        }
        if ( proxyEntry.getPort() <= 0 ) {
            LOGGER.error( "Invalid proxy configuration: port number '{}'", proxyEntry.getPort() );
            return;
        }
        // A later entry for the same scheme replaces the earlier one.
        proxies.put( proxyEntry.getScheme(), proxyEntry );
        LOGGER.info( "Adding the proxy '{}://{}:{}' for the scheme '{}'", URIScheme.HTTP, proxyEntry.getHost(),
                proxyEntry.getPort(), proxyEntry.getScheme() );
    }

    /**
     * Builds the proxy configuration string required by Chromium.
     * Format: "scheme=host:port;scheme=host:port"
     * Special value "system" indicates system proxy usage.
     *
     * @return the Chromium proxy configuration string
     */
    public @NotNull String buildProxiesForChromium() {
        // "system" takes precedence over any configured entries.
        if ( useSystemProxies ) {
            return "system";
        }
        // Lists only the per-scheme entries, never the custom proxy. Disabled entries are skipped,
        // and if none is enabled the result is "".
        if ( proxies.isEmpty() ) {
            return "";
        }
        final StringBuilder stringBuilder = new StringBuilder();
        for ( final Map.Entry<String, HTTPProxyEntry> entry : proxies.entrySet() ) {
            final HTTPProxyEntry proxyEntry = entry.getValue();
            if ( proxyEntry != null && proxyEntry.isEnabled() ) {
                if ( !stringBuilder.isEmpty() ) {
                    stringBuilder.append( ";" );
                }
                // Example: "http=proxy.local:8080;https=proxy.local:8443". The order follows
                // HashMap iteration, not insertion.
                stringBuilder.append( entry.getKey() ).append( "=" ).append( proxyEntry.getHost() ).append( ":" )
                        .append( proxyEntry.getPort() );
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Builds the proxy bypass list (proxy-bypass-list) required by Chromium.
     * Collects all bypass rules from configured proxies:
     * - Local addresses (localhost, 127.0.0.1, [::1], &lt;local&gt;) if bypassProxyOnLocal is enabled
     * - Non-proxy host patterns from the nonProxyHost list
     *
     * @return comma-separated list of bypass rules for Chromium
     */
    public @NotNull String buildProxyBypassListForChromium() {
        // With system proxies Chromium uses its own system settings, so no bypass list is built.
        if ( useSystemProxies ) {
            return "";
        }
        final StringBuilder bypassList = new StringBuilder();
        // The LinkedHashSet keeps first-seen order and drops duplicates. Two entries with local
        // bypass add "localhost" once.
        final Set<String> bypassPatterns = new LinkedHashSet<>();
        for ( final HTTPProxyEntry proxyEntry : proxies.values() ) {
            if ( proxyEntry != null && proxyEntry.isEnabled() ) {
                if ( proxyEntry.isBypassProxyOnLocal() ) {
                    bypassPatterns.add( "localhost" );
                    bypassPatterns.add( "127.0.0.1" );
                    bypassPatterns.add( "[::1]" );
                    // In a Chromium bypass list "<local>" matches plain host names without a dot.
                    bypassPatterns.add( "<local>" );
                }
                for ( final HTTPProxyEntry.ProxyNonHost nonProxyHost : proxyEntry.getNonProxyHost() ) {
                    final String host = nonProxyHost.getHost();
                    if ( !StringUtils.isEmpty( host ) ) {
                        bypassPatterns.add( host );
                    }
                }
            }
        }
        if ( customProxy != null && customProxy.isEnabled() ) {
            if ( customProxy.isBypassProxyOnLocal() ) {
                bypassPatterns.add( "localhost" );
                bypassPatterns.add( "127.0.0.1" );
                bypassPatterns.add( "[::1]" );
                bypassPatterns.add( "<local>" );
            }
            for ( final HTTPProxyEntry.ProxyNonHost nonProxyHost : customProxy.getNonProxyHost() ) {
                final String host = nonProxyHost.getHost();
                if ( !StringUtils.isEmpty( host ) ) {
                    bypassPatterns.add( host );
                }
            }
        }
        for ( final String pattern : bypassPatterns ) {
            if ( !bypassList.isEmpty() ) {
                bypassList.append( "," );
            }
            bypassList.append( pattern );
        }
        return bypassList.toString();
    }

    /**
     * Adds proxy authentication credentials from a proxy configuration.
     *
     * @param basicCredentialsProvider the credentials provider to update
     * @param proxyEntry the proxy configuration containing credentials
     */
    private void addProxyAuthentication( final @NotNull BasicCredentialsProvider basicCredentialsProvider,
            final @Nullable HTTPProxyEntry proxyEntry ) {
        if ( proxyEntry == null ) {
            return;
        }

        if ( !proxyEntry.isEnabled() ) {
            return;
        }
        // Credentials are registered only when both user name and password are non-empty. A user
        // name alone adds nothing.
        if ( StringUtils.isEmpty( proxyEntry.getUserName() ) || StringUtils.isEmpty( proxyEntry.getPassword() ) ) {
            return;
        }
        final HttpHost httpHost = new HttpHost( proxyEntry.getHost(), proxyEntry.getPort() );
        if ( LOGGER.isDebugEnabled() ) {
            LOGGER.debug( "Add proxy authentication for scheme '{}' with the proxy '{}'", proxyEntry.getScheme(),
                    httpHost );
        }
        // Credentials are keyed by proxy host and port. Entries sharing one host:port overwrite
        // each other, and the last call wins.
        basicCredentialsProvider.setCredentials( new AuthScope( httpHost ),
                new UsernamePasswordCredentials( proxyEntry.getUserName(), proxyEntry.getPassword().toCharArray() ) );
    }

    /**
     * Applies credentials for all proxies that require authentication.
     *
     * @param basicCredentialsProvider the credentials provider to update
     */
    public void applyProxyAuthentication( final @NotNull BasicCredentialsProvider basicCredentialsProvider ) {
        // The custom proxy is applied first. A scheme entry on the same proxy host:port therefore
        // replaces its credentials.
        addProxyAuthentication( basicCredentialsProvider, customProxy );
        for ( final Map.Entry<String, HTTPProxyEntry> entry : proxies.entrySet() ) {
            addProxyAuthentication( basicCredentialsProvider, entry.getValue() );
        }
    }

    /**
     * Creates a Java Proxy instance for the given URI based on the configured proxies.
     *
     * @param uri the target URI
     * @return a Proxy instance if a proxy is configured for the URI's scheme, {@code null} otherwise
     */
    public @Nullable Proxy createProxy( final @NotNull URI uri ) {
        // This applies no bypass rules and no system proxies; only findProxy decides. The type is
        // HTTP even for an https entry.
        final HTTPProxyEntry proxyEntry = findProxy( uri.getScheme() );
        if ( proxyEntry == null ) {
            return null;
        }
        return new Proxy( Proxy.Type.HTTP, new InetSocketAddress( proxyEntry.getHost(), proxyEntry.getPort() ) );
    }

    /**
     * Finds the appropriate proxy configuration for a given URL scheme.
     * Custom proxy takes precedence over scheme-specific proxies.
     *
     * @param schemeName the URL scheme (e.g., "http", "https")
     * @return the proxy configuration if found and enabled, {@code null} otherwise
     */
    private @Nullable HTTPProxyEntry findProxy( final @NotNull String schemeName ) {
        final HTTPProxyEntry proxyEntry;
        // The custom proxy wins for every scheme. If it is disabled, the check below returns null
        // even when an enabled entry exists for the scheme.
        if ( customProxy != null ) {
            proxyEntry = customProxy;
        } else {
            proxyEntry = proxies.get( schemeName );
        }
        if ( proxyEntry != null && !proxyEntry.isEnabled() ) {
            if ( LOGGER.isDebugEnabled() ) {
                LOGGER.debug( "Proxy for scheme '{}' is disabled, bypassing proxy", schemeName );
            }
            return null;
        }
        return proxyEntry;
    }

    /**
     * Checks if a proxy should be bypassed for a given target hostname.
     *
     * @param targetHostName the target hostname to check
     * @param proxyEntry     the proxy configuration
     * @return {@code true} if the proxy should be bypassed, {@code false} otherwise
     */
    private boolean shouldBypassProxy( final @NotNull String targetHostName, final @NotNull HTTPProxyEntry proxyEntry ) {
        // The local check runs before the non-proxy patterns. Any address starting with "127." or
        // any dotless name skips the proxy without a pattern.
        if ( proxyEntry.isBypassProxyOnLocal() && isLocalAddress( targetHostName ) ) {
            if ( LOGGER.isDebugEnabled() ) {
                LOGGER.debug( "Target '{}' is a local address, bypassing proxy due to bypassProxyOnLocal setting",
                        targetHostName );
            }
            return true;
        }
        for ( final HTTPProxyEntry.ProxyNonHost nonProxyHost : proxyEntry.getNonProxyHost() ) {
            final String nonProxyHostPattern = nonProxyHost.getHost();
            if ( StringUtils.isEmpty( nonProxyHostPattern ) ) {
                continue;
            }
            final Pattern pattern = patternCache.computeIfAbsent( nonProxyHostPattern, p -> {
                // Only '.' and '*' are translated; matches() needs the whole host to match.
                // "*.example.com" becomes ".*\.example\.com", which matches "a.example.com" but
                // not "example.com". Each distinct pattern string is compiled once and then reused
                // from the cache.
                final String regex = p.replace( ".", "\\." ).replace( "*", ".*" );
                return Pattern.compile( regex );
            } );
            if ( pattern.matcher( targetHostName ).matches() ) {
                if ( LOGGER.isDebugEnabled() ) {
                    LOGGER.debug( "Target '{}' matches non-proxy host pattern '{}', bypassing proxy", targetHostName,
                            nonProxyHostPattern );
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the hostname is a local address.
     * Detects common local addresses like localhost and 127.0.0.1.
     *
     * @param hostname the hostname to check
     * @return {@code true} if the hostname is a local address, {@code false} otherwise
     */
    private boolean isLocalAddress( final @NotNull String hostname ) {
        if ( StringUtils.isEmpty( hostname ) ) {
            return false;
        }
        final String lowerHostname = hostname.toLowerCase();
        if ( lowerHostname.equals( "localhost" ) ) {
            return true;
        }
        if ( lowerHostname.startsWith( "127." ) ) {
            return true;
        }
        if ( lowerHostname.equals( "[::1]" ) || lowerHostname.equals( "::1" ) ) {
            return true;
        }
        final String ipv6Address = lowerHostname.startsWith( "[" ) && lowerHostname.endsWith( "]" )
                ? lowerHostname.substring( 1, lowerHostname.length() - 1 )
                : lowerHostname;
        // The prefixes fe8 through feb cover the IPv6 link-local range fe80::/10. The test runs on
        // the address with its brackets removed, so "[fe80::1]" is checked as "fe80::1". Only an
        // address with a colon is tested, so a name such as "feature.example.com" is not local.
        if ( ipv6Address.contains( ":" ) && ( ipv6Address.startsWith( "fe80:" ) || ipv6Address.startsWith( "fe8" )
                || ipv6Address.startsWith( "fe9" ) || ipv6Address.startsWith( "fea" ) || ipv6Address.startsWith( "feb" ) ) ) {
            return true;
        }
        // A bare name with neither a dot nor a colon, such as "intranet", counts as local. An
        // empty name was already rejected above, so "" never gets here.
        return !lowerHostname.contains( "." ) && !lowerHostname.contains( ":" );
    }

    /**
     * Determines the appropriate proxy for a target host.
     * When system proxy settings are enabled, queries the system ProxySelector.
     * Otherwise, finds the matching proxy configuration based on the target URL's scheme.
     *
     * @param target  the target host
     * @param context the HTTP context
     * @return the proxy host to use, or {@code null} for direct access
     */
    @Override
    @SuppressWarnings( "PMD.PreserveStackTrace" )
    protected @Nullable HttpHost determineProxy( final @NotNull HttpHost target, final @Nullable HttpContext context ) {
        // In system mode the manual entries and the custom proxy are ignored completely. If
        // getDefault() gave no selector, the manual configuration below is used instead.
        if ( useSystemProxies && proxySelector != null ) {
            try {
                // The URI carries only scheme, host and port, which is all the selector is given.
                // A port of -1 from the target leaves the port undefined.
                final URI uri = new URI( target.getSchemeName(), null, target.getHostName(), target.getPort(), null,
                        null, null );

                final List<Proxy> proxies = proxySelector.select( uri );

                // Only the first HTTP proxy with a socket address is used. If the list holds only
                // DIRECT or SOCKS entries, the request goes direct.
                for ( final Proxy proxy : proxies ) {
                    if ( proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress address ) { // NOSONAR
                        final HttpHost systemProxy = new HttpHost( address.getHostString(), address.getPort() );
                        if ( LOGGER.isDebugEnabled() ) {
                            LOGGER.debug( "Using system proxy '{}' for target '{}'", systemProxy, target );
                        }
                        return systemProxy;
                    }
                }

                if ( LOGGER.isDebugEnabled() ) {
                    LOGGER.debug( "No system proxy configured for target '{}', using direct access", target );
                }
                return null;

            } catch ( final Exception ex ) {
                LOGGER.warn( "Failed to query system proxy settings for target '{}', using direct access: {}", target,
                        ex.getMessage() );
                return null;
            }
        }

        final HTTPProxyEntry proxyEntry = findProxy( target.getSchemeName() );
        if ( proxyEntry == null ) {
            if ( LOGGER.isDebugEnabled() ) {
                LOGGER.debug( "No enabled proxy found for scheme '{}', using direct access for target '{}'",
                        target.getSchemeName(), target );
            }
            return null;
        }
        // Only the bypass rules of the selected entry apply. When the custom proxy is selected,
        // the rules of the scheme entries are ignored.
        if ( shouldBypassProxy( target.getHostName(), proxyEntry ) ) {
            return null;
        }
        final HttpHost httpProxy = new HttpHost( proxyEntry.getHost(), proxyEntry.getPort() );
        if ( LOGGER.isDebugEnabled() ) {
            LOGGER.debug( "Using proxy '{}' for target '{}'", httpProxy, target );
        }
        return httpProxy;
    }

}
