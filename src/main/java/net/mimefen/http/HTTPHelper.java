/*
 * Static helpers run one HTTP request through a short-lived HTTPRequestPool built from that
 * request's own options. They then either return the response stored on the request or turn the
 * throwable recorded there into a ResultException. Each verb method only forwards to execute,
 * while downloadImageBASE64 also converts the payload into an inline image string. createURI is
 * independent of the request path and maps string parsing failures to URISyntaxException.
 */
package net.mimefen.http;

import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.net.URISyntaxException;

import javax.net.ssl.SSLHandshakeException;

import net.mimefen.http.request.HTTPDeleteRequest;
import net.mimefen.http.request.HTTPGetRequest;
import net.mimefen.http.request.HTTPHeadRequest;
import net.mimefen.http.request.HTTPPostRequest;
import net.mimefen.http.request.HTTPPutRequest;
import net.mimefen.http.request.HTTPRequest;
import net.mimefen.result.Result;
import net.mimefen.result.ResultException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper class for executing requests without the need to create a pool object.
 */
public class HTTPHelper {

    @NotNull
    public static String downloadImageBASE64(@NotNull HTTPGetRequest httpGetRequest) throws ResultException {
        return execute(httpGetRequest).getPayloadAsInlineImage();
    }

    @NotNull
    public static HTTPResponse get(HTTPGetRequest httpGetRequest) throws ResultException {
        return execute(httpGetRequest);
    }

    @NotNull
    public static HTTPResponse post(HTTPPostRequest httpPostRequest) throws ResultException {
        return execute(httpPostRequest);
    }

    @NotNull
    public static HTTPResponse put(HTTPPutRequest httpPutRequest) throws ResultException {
        return execute(httpPutRequest);
    }

    @NotNull
    public static HTTPResponse delete(HTTPDeleteRequest httpDeleteRequest) throws ResultException {
        return execute(httpDeleteRequest);
    }

    @NotNull
    public static HTTPResponse head(HTTPHeadRequest httpHeadRequest) throws ResultException {
        return execute(httpHeadRequest);
    }

    @NotNull
    private static HTTPResponse execute(@NotNull HTTPRequest httpRequest) throws ResultException {
        // The pool is closed by try-with-resources after each call, so nothing is shared between
        // two helper calls.
        try (HTTPRequestPool httpRequestPool = new HTTPRequestPool(httpRequest.getOptions())) {
            httpRequestPool.addRequest(httpRequest).execute();
            // Failures show up as a throwable stored on the response rather than as an exception
            // from execute, so it must be checked here.
            if (httpRequest.getResponse().getThrowable() != null) {
                Throwable throwable = httpRequest.getResponse().getThrowable();
                // Stays empty unless the failure was caused by an SSL handshake problem.
                String message = "";
                if (throwable != null) {
                    // Only the handshake cause's message is surfaced, for example a certificate
                    // problem; other causes add an empty message.
                    if (throwable.getCause() instanceof SSLHandshakeException) {
                        message = throwable.getCause().getMessage();
                    }
                    // The result carries the error code, the original throwable, the message and
                    // the requested URI as its parameter.
                    throw new ResultException(Result.build(net.mimefen.result.Error.UNABLE_TO_LOAD_CONTENT_FROM_URI, throwable).addMessage(message)
                            .addParameter(httpRequest.getUri().toString()));
                }
                throw new ResultException(Result.build(net.mimefen.result.Error.UNABLE_TO_LOAD_CONTENT_FROM_URI).addParameter(httpRequest.getUri().toString()));
            } else {
                return httpRequest.getResponse();
            }
        }
    }

    /**
     * Returns a new {@link URI} or throws a {@link URISyntaxException}.
     * <p>Null or empty strings result in an empty URI.</p>
     *
     * @param uri Parse this string to URI
     * @return A new instance
     * @throws URISyntaxException If the string cannot be parsed
     */
    @NotNull
    public static URI createURI(@Nullable String uri) throws URISyntaxException {
        try {
            // Both null and "" end up as an empty URI rather than an error.
            return uri != null && !uri.isEmpty() ?
                    UriBuilder.fromUri(uri).build() :
                    UriBuilder.fromUri("").build();
        } catch (IllegalArgumentException ex) {
            // URISyntaxException rejects a null input, hence the placeholder text when uri is
            // null.
            throw new URISyntaxException(uri != null ? uri : "URI is null", ex.getMessage());
        }
    }

}
