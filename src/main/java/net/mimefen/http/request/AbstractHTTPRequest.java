/*
 * Base for HTTP requests: the constructor normalizes the URI, moves any user info into basic-auth
 * options and fills in a missing scheme or host. It then creates the HTTPResponse from the method,
 * the normalized URI and an optional handler. The getters return the three objects fixed at
 * construction.
 */
package net.mimefen.http.request;

import java.net.URI;
import java.net.URISyntaxException;

import net.mimefen.http.HTTPMethod;
import net.mimefen.http.HTTPOptions;
import net.mimefen.http.HTTPResponse;

import org.apache.hc.core5.net.URIBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract HTTP request.
 *
 */
abstract class AbstractHTTPRequest implements HTTPRequest {

    private final HTTPResponse httpResponse;
    private final HTTPOptions httpOptions;
    private final URI uri;

    public AbstractHTTPRequest(@NotNull final HTTPMethod httpMethod,
                               @NotNull final URI uri,
                               @NotNull final HTTPOptions httpOptions,
                               @Nullable final RequestResponseHandler requestResponseHandler) {
        // Must be assigned before validateUri runs, because that method writes credentials into
        // these options.
        this.httpOptions = httpOptions;
        this.uri = validateUri(uri);
        // Uses this.uri rather than the argument, so the response sees the normalized URI.
        this.httpResponse = new HTTPResponse(httpMethod, this.uri, requestResponseHandler);
    }

    private URI validateUri(final URI uri) {
        final URIBuilder uriBuilder = new URIBuilder(uri);
        if (uriBuilder.getUserInfo() != null) {
            // only the first colon separates user name and password
            final String[] userInfo = uriBuilder.getUserInfo().split(":", 2);
            httpOptions.addBasicAuth(userInfo.length >= 1 ? userInfo[0] : "", userInfo.length >= 2 ? userInfo[1] : "");
            uriBuilder.setUserInfo("");
        }
        try {
            if (uriBuilder.getScheme() == null) {
                uriBuilder.setScheme("http");
            }
            if (uriBuilder.getHost() == null) {
                uriBuilder.setHost("localhost");
            }
            return uriBuilder.build();
        } catch (final URISyntaxException ignored) {
            return uri;
        }
    }

    @Override
    @NotNull
    public URI getUri() {
        return this.uri;
    }

    @Override
    @NotNull
    public HTTPResponse getResponse() {
        return this.httpResponse;
    }

    @Override
    @NotNull
    public HTTPOptions getOptions() {
        return this.httpOptions;
    }

}
