/*
 * Receives the async client's outcome for one request and writes it into that request's
 * HTTPResponse. Each of completed, failed and cancelled ends in callResponseHandler, which passes
 * the response to the optional RequestResponseHandler and then releases a one-shot latch, so join
 * returns only after the response is final.
 */
package net.mimefen.http;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import net.mimefen.http.request.HTTPRequest;
import net.mimefen.result.Error;
import net.mimefen.result.Result;
import net.mimefen.result.ResultException;

import org.apache.hc.client5.http.async.methods.SimpleHttpResponse;
import org.apache.hc.core5.concurrent.FutureCallback;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestCallback implements FutureCallback<SimpleHttpResponse> {
    private static final Logger LOGGER = LoggerFactory.getLogger(RequestCallback.class);

    private final HTTPRequest httpRequest;
    /**
     * Has a count of one: the first outcome releases it, and further countDown calls have no
     * effect.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(1);

    /**
     * @param httpRequest http-request-entity
     */
    public RequestCallback(final @NotNull HTTPRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    /**
     * call consumer with response object
     */
    private void callResponseHandler() {
        try {
            if (httpRequest.getResponse().getEntity() != null) {
                httpRequest.getResponse().getEntity().set(httpRequest.getResponse());
            }
        } catch (Exception ignored) {
            //Noop, exception in consumer is consumer-exception
        } finally {
            // Placed in finally so that join cannot hang when the handler throws.
            this.countDownLatch.countDown();
        }
    }

    @Override
    public void completed(SimpleHttpResponse result) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Call completed: {}", result);
        }

        try {
            httpRequest.getResponse().update(result);
        } catch (IOException ex) {
            // An IOException from update is recorded as a ResultException with the request URI as
            // its parameter.
            httpRequest.getResponse().setThrowable(new ResultException(Result.build(Error.UNABLE_TO_LOAD_CONTENT_FROM_URI, ex)
                    .addParameter(httpRequest.getUri().toString())));
        } finally {
            callResponseHandler();
        }
    }

    @Override
    public void failed(Exception ex) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Error executing HTTP request", ex);
        }

        try {
            httpRequest.getResponse().setThrowable(ex);
        } finally {
            callResponseHandler();
        }
    }

    @Override
    public void cancelled() {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("HTTP request execution cancelled");
        }

        // No throwable is set here, so a cancelled request keeps the response defaults, including
        // status 500.
        callResponseHandler();
    }

    /**
     * Waits blocking until {@link #cancelled()},{@link #failed(Exception)} or {@link #completed(SimpleHttpResponse)} is called
     */
    public void join() throws InterruptedException {
        this.countDownLatch.await();
    }

    public @NotNull HTTPRequest getHttpRequest() {
        return httpRequest;
    }
}
