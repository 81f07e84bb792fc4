/*
 * Adds a body and its content type to the base request. The body may be null, but the content type
 * is never null once the constructor has run.
 */
package net.mimefen.http.request;

import java.net.URI;

import net.mimefen.http.HTTPMethod;
import net.mimefen.http.HTTPOptions;

import org.apache.hc.core5.http.ContentType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PayloadAbstractHTTPRequest extends AbstractHTTPRequest {

    protected final byte @Nullable [] entity;
    @NotNull
    protected ContentType contentType;

    public PayloadAbstractHTTPRequest(@NotNull final HTTPMethod httpMethod,
                                      @NotNull final URI uri,
                                      @NotNull final HTTPOptions httpOptions,
                                      final byte @Nullable [] entity,
                                      @Nullable final ContentType contentType) {
        // Passes no handler, so a response built through this constructor has none.
        super(httpMethod, uri, httpOptions, null);
        this.entity = entity;
        // Example: a null content type becomes APPLICATION_OCTET_STREAM; any non-null value is
        // kept.
        this.contentType = contentType != null ? contentType : ContentType.APPLICATION_OCTET_STREAM;
    }

    /**
     * Returns the stored array itself, so changes made through it show up in this request.
     */
    public byte @Nullable [] getEntity() {
        return this.entity;
    }

    @NotNull
    public ContentType getContentType() {
        return this.contentType;
    }

}
