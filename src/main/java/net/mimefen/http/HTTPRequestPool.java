/*
 * Runs HTTP requests through one started Apache async client, whose pooled connection manager
 * carries the TLS setup from the pool's options. Each request is dispatched as soon as it is
 * built. addRequest keeps the running request in a shared list, and the no-argument execute later
 * waits for every queued one, collects their responses and removes them; execute with a request
 * waits for that one alone. A RequestCallback per request fills the request's HTTPResponse and
 * releases a latch, so waiting means first the client's future and then that latch.
 */
package net.mimefen.http;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import net.mimefen.http.request.HTTPDeleteRequest;
import net.mimefen.http.request.HTTPGetRequest;
import net.mimefen.http.request.HTTPHeadRequest;
import net.mimefen.http.request.HTTPPostRequest;
import net.mimefen.http.request.HTTPPutRequest;
import net.mimefen.http.request.HTTPRequest;
import net.mimefen.result.Error;
import net.mimefen.result.Result;
import net.mimefen.result.ResultException;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.async.methods.SimpleHttpRequest;
import org.apache.hc.client5.http.async.methods.SimpleHttpResponse;
import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.config.TlsConfig;
import org.apache.hc.client5.http.impl.async.CloseableHttpAsyncClient;
import org.apache.hc.client5.http.impl.async.HttpAsyncClientBuilder;
import org.apache.hc.client5.http.impl.async.HttpAsyncClients;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.nio.PoolingAsyncClientConnectionManager;
import org.apache.hc.client5.http.impl.nio.PoolingAsyncClientConnectionManagerBuilder;
import org.apache.hc.client5.http.impl.routing.DefaultRoutePlanner;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.client5.http.ssl.ClientTlsStrategyBuilder;
import org.apache.hc.core5.http.Method;
import org.apache.hc.core5.http2.HttpVersionPolicy;
import org.apache.hc.core5.ssl.SSLContextBuilder;
import org.apache.hc.core5.ssl.SSLContexts;
import org.apache.hc.core5.util.Timeout;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages asynchronous HTTP request-execution
 */
public class HTTPRequestPool implements AutoCloseable {

    /**
     * SecureRandom instance for SSLContext (does not need to be build for one ssl-connection)
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Not final because createClient assigns it as well as returning it; the constructor then
     * stores the same instance again.
     */
    private CloseableHttpAsyncClient client;
    /**
     * Requests that are already running but not yet awaited, in the order they were added;
     * synchronized so that addRequest on one thread and execute on another do not corrupt it.
     */
    private final List<InternalRequest> requests = Collections.synchronizedList(new ArrayList<>());
    private final PoolingAsyncClientConnectionManager connectionManagerAsync;
    private final HTTPOptions httpOptions;
    /**
     * Shared by basic authentication and proxy authentication, and both write into it before the
     * client is built.
     */
    private final BasicCredentialsProvider basicCredentialsProvider = new BasicCredentialsProvider();
    /**
     * Stays null unless the options define proxies, in which case the proxy settings act as the
     * route planner.
     */
    private @Nullable DefaultRoutePlanner routePlanner = null;

    /**
     * Create a new instance
     *
     * @param httpOptions http-options
     * @throws ResultException result-exception-object
     */
    public HTTPRequestPool(final @NotNull HTTPOptions httpOptions) throws ResultException {
        this.httpOptions = httpOptions;
        // The connection manager must exist before createClient runs, since the client builder
        // reads this field.
        this.connectionManagerAsync = createAsyncPoolingManager(httpOptions);
        this.client = createClient(httpOptions);
        // Started here so that createRequest can hand requests to the client straight away.
        this.client.start();
    }

    /**
     * Create a pooling-manager for async execution
     *
     * @param httpOptions http-options
     * @return async pooling-manager
     * @throws ResultException result-exception-object
     */
    private @NotNull PoolingAsyncClientConnectionManager createAsyncPoolingManager(final @NotNull HTTPOptions httpOptions) throws ResultException {
        final SSLContext sslContext;
        try {
            SSLContextBuilder sslContextBuilder = SSLContexts.custom();
            sslContextBuilder.setProtocol("TLS");
            sslContextBuilder.setSecureRandom(SECURE_RANDOM);
            // Server certificates are checked against the configured truststore, and the options'
            // trust strategy decides which chains are accepted.
            sslContextBuilder.loadTrustMaterial(httpOptions.getTruststore(), httpOptions.getCertificateTrustStrategy().createTrustStrategy());
            sslContext = sslContextBuilder.build();
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException ex) {
            // Any failure to build the SSL context aborts construction with a ResultException that
            // wraps the cause.
            throw new ResultException(Result.build(Error.UNABLE_TO_LOAD_CONTENT_FROM_URI, ex));
        }

        // Configure tls-strategy
        ClientTlsStrategyBuilder clientTlsStrategyBuilder = ClientTlsStrategyBuilder.create()
                .setSslContext(sslContext)
                .setCiphers(httpOptions.getCiphers())
                .setTlsVersions(httpOptions.getProtocols());

        // Build connection-manager
        PoolingAsyncClientConnectionManager connectionManager = PoolingAsyncClientConnectionManagerBuilder.create()
                .setTlsStrategy(clientTlsStrategyBuilder.buildAsync())
                .setDefaultConnectionConfig(ConnectionConfig.custom()
                        .setConnectTimeout(httpOptions.getConnectTimeout(), TimeUnit.MILLISECONDS)
                        .build())
                .setDefaultTlsConfig(TlsConfig.custom()
                        .setVersionPolicy(HttpVersionPolicy.NEGOTIATE)
                        .setHandshakeTimeout(Timeout.ofMinutes(1))
                        .build())
                .build();

        // Configure connection-manager
        connectionManager.setMaxTotal(100);
        // With at most 100 connections in total and 20 per route, five hosts can each use their
        // full share at once; a 21st concurrent request to one host waits for a free connection.
        connectionManager.setDefaultMaxPerRoute(20);

        return connectionManager;
    }

    /**
     * Adds basic-authentication {@link AuthScope} to {@link #basicCredentialsProvider}
     *
     * @param httpOptions Options
     */
    private void applyAuthentication(final @NotNull HTTPOptions httpOptions) {
        // Credentials are registered only when both username and password are non-blank; otherwise
        // no basic-auth credentials are offered.
        if (StringUtils.isNotBlank(httpOptions.getBasicAuthUsername()) &&
                StringUtils.isNotBlank(httpOptions.getBasicAuthPassword())) {
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(httpOptions.getBasicAuthUsername(),
                    httpOptions.getBasicAuthPassword().toCharArray());
            // An AuthScope with a null host and port -1 matches any host and port, so these
            // credentials are offered to every server that asks for them.
            basicCredentialsProvider.setCredentials(new AuthScope(null, -1), credentials);
        }
    }

    /**
     * Configure proxy and proxy-authentication
     *
     * @param httpOptions Options
     */
    private void applyProxy(final @NotNull HTTPOptions httpOptions) {
        // Without proxies, routePlanner is left null, so the builder falls back to its own route
        // planner.
        if (httpOptions.getProxies().hasProxies()) {
            routePlanner = httpOptions.getProxies();
            // Proxy credentials go into the same provider as the basic-auth credentials.
            httpOptions.getProxies().applyProxyAuthentication(basicCredentialsProvider);
        }
    }

    /**
     * Create a client for async execution
     *
     * @param httpOptions http-options
     * @return new client
     */
    private @NotNull CloseableHttpAsyncClient createClient(final @NotNull HTTPOptions httpOptions) {
        // Authentication runs before proxy setup, and both must finish before the builder below
        // reads basicCredentialsProvider and routePlanner.
        applyAuthentication(httpOptions);
        applyProxy(httpOptions);

        // remove Content-Length and Transfer-Encoding headers from request before being sent
        final HttpAsyncClientBuilder httpAsyncClientBuilder = HttpAsyncClients.custom()
                .addRequestInterceptorFirst((request, entity, context) -> {
                    request.removeHeaders("Content-Length");
                    request.removeHeaders("Transfer-Encoding");
                });

        httpAsyncClientBuilder
                .setConnectionManager(connectionManagerAsync)
                .setRoutePlanner(routePlanner)
                .setDefaultCredentialsProvider(basicCredentialsProvider);

        // Redirect configuration
        if (httpOptions.isFollowRedirect()) {
            // When redirects are not followed, 3xx responses come back to the callback as ordinary
            // responses.
            httpAsyncClientBuilder.setRedirectStrategy(CustomRedirectStrategy.INSTANCE);
        } else {
            httpAsyncClientBuilder.disableRedirectHandling();
        }

        this.client = httpAsyncClientBuilder.build();
        return this.client;
    }

    /**
     * Add a new request
     *
     * @param httpRequest http-request
     * @return this-instance
     */
    public @NotNull HTTPRequestPool addRequest(final @NotNull HTTPRequest httpRequest) {
        // The request is already running once createRequest returns; adding it only queues it for
        // the next call to execute().
        this.requests.add(createRequest(httpRequest));
        return this;
    }

    /**
     * Create a new internal request and starts execution
     *
     * @param httpRequest http-request
     * @return internal-request
     */
    private @NotNull InternalRequest createRequest(final @NotNull HTTPRequest httpRequest) {
        final SimpleHttpRequest simpleHttpRequest;
        // The response timeout, protocol upgrade and headers come from the request's own options,
        // not from the pool's.
        final HTTPOptions httpOptions = httpRequest.getOptions();
        final HttpClientContext clientContext = HttpClientContext.create();

        RequestConfig requestConfig = RequestConfig.custom()
                .setResponseTimeout(httpOptions.getResponseTimeout(), TimeUnit.MILLISECONDS)
                .setProtocolUpgradeEnabled(httpOptions.isProtocolUpgradeEnabled())
                .build();

        clientContext.setRequestConfig(requestConfig);
        // The pattern switch on the request type picks the HTTP method. POST and PUT get a body
        // only when their entity is non-null, and any other HTTPRequest subtype is rejected with a
        // RuntimeException before anything is sent.
        switch (httpRequest) {
            case HTTPPostRequest httpPostRequest -> {
                simpleHttpRequest = SimpleHttpRequest.create(Method.POST, httpRequest.getUri());

                if (httpPostRequest.getEntity() != null) {
                    simpleHttpRequest.setBody(httpPostRequest.getEntity(), httpPostRequest.getContentType());
                }
            }
            case HTTPPutRequest httpPutRequest -> {
                simpleHttpRequest = SimpleHttpRequest.create(Method.PUT, httpRequest.getUri());

                byte[] data = httpPutRequest.getEntity();
                if (data != null) {
                    simpleHttpRequest.setBody(httpPutRequest.getEntity(), httpPutRequest.getContentType());
                }
            }
            case HTTPDeleteRequest ignored -> simpleHttpRequest = SimpleHttpRequest.create(Method.DELETE, httpRequest.getUri());
            case HTTPGetRequest ignored -> simpleHttpRequest = SimpleHttpRequest.create(Method.GET, httpRequest.getUri());
            case HTTPHeadRequest ignored -> simpleHttpRequest = SimpleHttpRequest.create(Method.HEAD, httpRequest.getUri());
            default -> throw new RuntimeException("Unknown HTTP method");
        }

        for (Map.Entry<String, String> entry : httpOptions.getHeaders().entrySet()) {
            simpleHttpRequest.addHeader(entry.getKey(), entry.getValue());
        }

        // The callback holds the request whose HTTPResponse it fills; the returned future and this
        // callback are what executeInternalRequest later waits on.
        RequestCallback requestCallback = new RequestCallback(httpRequest);
        // Dispatches asynchronously and returns at once; completion, failure or cancellation
        // reaches the callback from the client.
        Future<SimpleHttpResponse> future = client.execute(simpleHttpRequest, clientContext, requestCallback);
        return new InternalRequest(future, requestCallback);
    }

    /**
     * Executes a single request immediately and waits for the response
     *
     * @param httpRequest http-request
     * @return http-response
     * @throws ResultException result-exception-object
     */
    public @NotNull HTTPResponse execute(final @NotNull HTTPRequest httpRequest) throws ResultException {
        // The request is not put in the shared list, so a later execute() does not return it
        // again; errors during waiting are stored in the returned response's throwable.
        executeInternalRequest(createRequest(httpRequest));
        return httpRequest.getResponse();
    }

    /**
     * Executes all added requests immediately and waits for all responses
     *
     * @return http-response-list
     * @throws ResultException result-exception-object
     */
    public synchronized @NotNull ArrayList<HTTPResponse> execute() throws ResultException {
        // Returns a fresh empty list when nothing is queued.
        if (requests.isEmpty()) {
            return new ArrayList<>();
        }

        // A copy taken under the list's lock, so addRequest on another thread neither breaks the
        // iteration nor is lost.
        final List<InternalRequest> pending;
        synchronized (requests) {
            pending = new ArrayList<>(requests);
        }

        // The requests already run in parallel, and waiting in insertion order only decides when
        // each one is collected.
        for (InternalRequest internalRequest : pending) {
            executeInternalRequest(internalRequest);
        }

        ArrayList<HTTPResponse> responses = new ArrayList<>();
        for (InternalRequest httpRequest : pending) {
            // Responses come back one per request, in the order the requests were added, whether
            // they succeeded or failed.
            responses.add(httpRequest.requestCallback().getHttpRequest().getResponse());
        }

        // Only the awaited requests are removed, after every one has finished, so a second call
        // without new requests returns an empty list and one added meanwhile waits for the next.
        this.requests.subList(0, pending.size()).clear();
        return responses;
    }

    /**
     * Executes an internal-request and waits until execution is completed
     *
     * @param internalRequest internal-request
     */
    private void executeInternalRequest(final InternalRequest internalRequest) {
        try {
            // get() can return while the callback is still updating the response, so join waits on
            // its latch, which opens only after the update and the response handler have run.
            internalRequest.future().get();
            internalRequest.requestCallback().join();
        } catch (CancellationException | ExecutionException | InterruptedException ex) {
            // On error join is skipped, and the throwable set here replaces any the callback
            // stored. An interruption is kept, so the remaining requests are not awaited either.
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            internalRequest.requestCallback().getHttpRequest().getResponse().setThrowable(ex);
        }
    }

    @Override
    public void close() {
        try {
            // The client is closed before its connection manager, both with the close mode from
            // the pool's options; any exception is dropped, and an exception from the first call
            // skips the second.
            client.close(httpOptions.getCloseMode());
            connectionManagerAsync.close(httpOptions.getCloseMode());
        } catch (Exception ignored) {
            // Noop
        }
    }

    /**
     * Future and callback for request
     *
     * @param future          future
     * @param requestCallback callback method
     */
    private record InternalRequest(@NotNull Future<SimpleHttpResponse> future, @NotNull RequestCallback requestCallback) {

        public @NotNull Future<SimpleHttpResponse> future() {
            return future;
        }

        public @NotNull RequestCallback requestCallback() {
            return requestCallback;
        }
    }
}
