/*
 * Builds a PUT request with an optional byte body. A null content type falls back to
 * application/octet-stream in PayloadAbstractHTTPRequest, and no response handler is attached.
 */
package net.mimefen.http.request;

import java.net.URI;

import net.mimefen.http.HTTPMethod;
import net.mimefen.http.HTTPOptions;

import org.apache.hc.core5.http.ContentType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HTTPPutRequest extends PayloadAbstractHTTPRequest {

    public HTTPPutRequest(@NotNull final URI uri,
                          @NotNull final HTTPOptions httpOptions,
                          final byte @Nullable [] entity,
                          @Nullable final ContentType contentType) {
        super(HTTPMethod.PUT, uri, httpOptions, entity, contentType);
    }

}
