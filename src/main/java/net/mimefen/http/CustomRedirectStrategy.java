/*
 * Redirect strategy that keeps DefaultRedirectStrategy's handling but accepts every redirect
 * target.
 */
package net.mimefen.http;

import org.apache.hc.client5.http.impl.DefaultRedirectStrategy;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.protocol.HttpContext;

/**
 * Any type of redirect is allowed.
 */
public class CustomRedirectStrategy extends DefaultRedirectStrategy {

    /**
     * One shared instance suffices because the class holds no state.
     */
    public static final CustomRedirectStrategy INSTANCE = new CustomRedirectStrategy();

    @Override
    public boolean isRedirectAllowed(
            final HttpHost currentTarget,
            final HttpHost newTarget,
            final HttpRequest redirect,
            final HttpContext context)  {
        // Hosts, request and context are ignored, so redirects to other hosts pass too.
        return true;
    }
}
