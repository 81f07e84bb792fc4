/*
 * Builds a HEAD request with an optional response handler, leaving URI normalization, basic-auth
 * extraction and response setup to AbstractHTTPRequest.
 */
package net.mimefen.http.request;

import java.net.URI;

import net.mimefen.http.HTTPMethod;
import net.mimefen.http.HTTPOptions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HTTPHeadRequest extends AbstractHTTPRequest {

    public HTTPHeadRequest(@NotNull final URI uri,
                           @NotNull final HTTPOptions httpOptions,
                           @Nullable final RequestResponseHandler requestResponseHandler) {
        super(HTTPMethod.HEAD, uri, httpOptions, requestResponseHandler);
    }

}
