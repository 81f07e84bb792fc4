package net.mimefen.http.request;

import java.net.URI;

import net.mimefen.http.HTTPOptions;
import net.mimefen.http.HTTPResponse;

import org.jetbrains.annotations.NotNull;

/**
 * HTTP request.
 *
 */
public interface HTTPRequest {

    /**
     * Gets uri.
     *
     * @return the uri
     */
    @NotNull URI getUri();

    /**
     * Gets response.
     *
     * @return the response
     */
    @NotNull HTTPResponse getResponse();

    /**
     * Gets options.
     *
     * @return the options
     */
    @NotNull HTTPOptions getOptions();

}
