/*
 * Builds a DELETE request; the two constructors differ only in the response handler, which the
 * shorter one passes as null. URI normalization and response creation happen in
 * AbstractHTTPRequest.
 */
package net.mimefen.http.request;

import java.net.URI;

import net.mimefen.http.HTTPMethod;
import net.mimefen.http.HTTPOptions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HTTPDeleteRequest extends AbstractHTTPRequest {

    public HTTPDeleteRequest(@NotNull final URI uri,
                             @NotNull final HTTPOptions httpOptions) {
        super(HTTPMethod.DELETE, uri, httpOptions, null);
    }

    public HTTPDeleteRequest(@NotNull final URI uri,
                             @NotNull final HTTPOptions httpOptions,
                             @Nullable final RequestResponseHandler requestResponseHandler) {
        super(HTTPMethod.DELETE, uri, httpOptions, requestResponseHandler);
    }

}
