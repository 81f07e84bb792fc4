package net.mimefen.http.request;

import net.mimefen.http.HTTPResponse;
import net.mimefen.result.ResultException;

/**
 * Callback handed to a request's HTTPResponse. Its set method can reject a response by throwing
 * ResultException.
 */
public interface RequestResponseHandler {

    /**
     * Sets http result.
     *
     * @param httpResult the http result
     *
     * @throws ResultException the result exception
     */
    void set(HTTPResponse httpResult) throws ResultException;

}
