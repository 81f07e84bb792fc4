/*
 * Drives HTTPHelper and its request types against two in-process JDK servers. One is a plain HTTP
 * server with one context per behaviour: echo, JSON, image, error reply, redirect, slow reply and
 * basic auth. The other is an HTTPS server that uses a freshly made self-signed key. Both start
 * once for the class and stop after all tests, so every test shares them. The tests cover each
 * request method, pooled requests, payload decoding, credentials in the URI, proxies, certificate
 * trust modes, timeouts, refused connections, error replies and redirects.
 */
package net.mimefen.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.mimefen.document.DocumentHistoryEntry;
import net.mimefen.http.request.HTTPDeleteRequest;
import net.mimefen.http.request.HTTPGetRequest;
import net.mimefen.http.request.HTTPHeadRequest;
import net.mimefen.http.request.HTTPPostRequest;
import net.mimefen.http.request.HTTPPutRequest;
import net.mimefen.result.Error;
import net.mimefen.result.ResultException;
import net.mimefen.system.keystore.KeyMaterial;

import org.apache.hc.core5.http.ContentType;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HTTPHelperTest {

    /**
     * Shared by all tests; base is the plain server's root URL, and /moved also uses it to build
     * its Location.
     */
    private static HttpServer server;
    private static HttpsServer tlsServer;
    private static KeyMaterial serverKey;
    private static String base;

    @TempDir
    Path folder;

    /**
     * Sends a reply with the given content type. An empty body is announced as length -1, which
     * the JDK server treats as no body; any other length gives a fixed-length body.
     */
    private static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @BeforeAll
    static void startServers() throws Exception {
        // Port 0 lets the system pick a free port, and the actual port is read back afterwards to
        // build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Replies with the method, the request URI and the body separated by spaces, so a GET
        // without a body ends in a trailing space.
        server.createContext("/echo", exchange -> {
            final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply(exchange, 200, "text/plain; charset=UTF-8",
                    (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/json", exchange -> reply(exchange, 200, "application/json",
                "{\"id\": 3, \"fileName\": \"a.pdf\"}".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/image", exchange -> reply(exchange, 200, "image/png", new byte[] {(byte) 0x89, 'P', 'N', 'G'}));
        server.createContext("/invalid", exchange -> reply(exchange, 422, "text/plain", "bad input".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/moved", exchange -> {
            // The Location is absolute and built from base, so the redirect stays on this server.
            exchange.getResponseHeaders().add("Location", base + "/echo?from=moved");
            reply(exchange, 302, "text/plain", new byte[0]);
        });
        server.createContext("/slow", exchange -> {
            try {
                // Two seconds is longer than the 200 ms response timeout of the timeout test and
                // the 500 ms delay of the pool test.
                Thread.sleep(2_000);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            reply(exchange, 200, "text/plain", new byte[] {'x'});
        });
        // Only "user" with the password "pa:ss" passes; the colon inside the password checks that
        // credentials from a URI are split at the first colon only.
        server.createContext("/auth", exchange -> reply(exchange, 200, "text/plain",
                exchange.getPrincipal().getUsername().getBytes(StandardCharsets.UTF_8))).setAuthenticator(
                new BasicAuthenticator("test") {
                    @Override
                    public boolean checkCredentials(String user, String password) {
                        return "user".equals(user) && "pa:ss".equals(password);
                    }
                });
        // A cached thread pool lets /slow block one thread without holding up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        // The key and certificate go into an in-memory PKCS12 store whose only purpose is to feed
        // the key manager factory.
        serverKey = KeyMaterial.create("127.0.0.1", null);
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", serverKey.keyPair().getPrivate(), "pw".toCharArray(),
                new java.security.cert.X509Certificate[] {serverKey.certificate()});
        final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "pw".toCharArray());
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // No trust managers are given, since the server only presents its own key.
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        tlsServer.createContext("/", exchange -> reply(exchange, 200, "text/plain", "secure".getBytes(StandardCharsets.UTF_8)));
        tlsServer.start();
    }

    @AfterAll
    static void stopServers() {
        server.stop(0);
        tlsServer.stop(0);
    }

    private static URI uri(String path) {
        return URI.create(base + path);
    }

    @Test
    void sendsEachRequestKind() throws ResultException, InterruptedException {
        final HTTPOptions options = HTTPOptions.createInstance();
        final List<String> errors = new CopyOnWriteArrayList<>();
        // Collects messages logged at ERROR or more severe to the root logger while the first
        // request runs.
        final AbstractAppender appender = new AbstractAppender("errors", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                if (event.getLevel().isMoreSpecificThan(Level.ERROR)) {
                    errors.add(event.getMessage().getFormattedMessage());
                }
            }
        };
        appender.start();
        final Logger root = (Logger) LogManager.getRootLogger();
        root.addAppender(appender);
        try {
            assertEquals("GET /echo?a=1 ", HTTPHelper.get(new HTTPGetRequest(uri("/echo?a=1"), options)).getPayloadAsString());
            // the client's dispatch threads end, and may log, after the call returns
            final long end = System.currentTimeMillis() + 5_000;
            // Polls every 20 ms for at most five seconds; if dispatch threads are still alive at
            // the deadline, the test goes on anyway.
            while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(thread -> thread.getName().startsWith("httpclient-dispatch"))) {
                Thread.sleep(20);
            }
        } finally {
            root.removeAppender(appender);
        }
        assertEquals(List.of(), errors, "a successful request logs no error");
        final byte[] body = "{\"x\":1}".getBytes(StandardCharsets.UTF_8);
        // POST sends the JSON body with its content type, and the echo shows the body unchanged.
        assertEquals("POST /echo {\"x\":1}", HTTPHelper.post(new HTTPPostRequest(uri("/echo"), options, body,
                ContentType.APPLICATION_JSON)).getPayloadAsString());
        // PUT is also accepted with a null content type.
        assertEquals("PUT /echo data", HTTPHelper.put(new HTTPPutRequest(uri("/echo"), options,
                "data".getBytes(StandardCharsets.UTF_8), null)).getPayloadAsString());
        assertEquals("DELETE /echo ", HTTPHelper.delete(new HTTPDeleteRequest(uri("/echo"), options)).getPayloadAsString());
        // HEAD returns the status but no body, so the payload reads as an empty string.
        final HTTPResponse head = HTTPHelper.head(new HTTPHeadRequest(uri("/echo"), options, null));
        assertEquals(200, head.getStatusCode());
        assertEquals("", head.getPayloadAsString());
    }

    @Test
    void runsSeveralRequestsInOrder() throws ResultException, InterruptedException {
        final HTTPOptions options = HTTPOptions.createInstance();
        try (HTTPRequestPool pool = new HTTPRequestPool(options)) {
            final List<HTTPResponse> responses = pool
                    .addRequest(new HTTPGetRequest(uri("/echo?n=1"), options))
                    .addRequest(new HTTPGetRequest(uri("/json"), options))
                    .addRequest(new HTTPGetRequest(uri("/echo?n=3"), options))
                    .execute();
            assertEquals(List.of("GET /echo?n=1 ", "{\"id\": 3, \"fileName\": \"a.pdf\"}", "GET /echo?n=3 "),
                    responses.stream().map(HTTPResponse::getPayloadAsString).toList());
            // execute drains the pool, so a second call returns an empty list.
            assertEquals(List.of(), pool.execute(), "the pool is empty after execute");

            // a request added while execute waits is kept for the next execute
            pool.addRequest(new HTTPGetRequest(uri("/slow"), options));
            // Adds a request about 500 ms into the two-second /slow call, so it arrives while
            // execute is still waiting.
            final Thread adder = new Thread(() -> {
                try {
                    Thread.sleep(500);
                    pool.addRequest(new HTTPGetRequest(uri("/echo?n=4"), options));
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            });
            adder.start();
            // The running execute returns only the /slow reply; the late request is served by the
            // next execute.
            assertEquals(List.of("x"), pool.execute().stream().map(HTTPResponse::getPayloadAsString).toList());
            assertEquals(List.of("GET /echo?n=4 "), pool.execute().stream().map(HTTPResponse::getPayloadAsString).toList());
        }
    }

    @Test
    void readsPayloadsAsJsonAndImage() throws ResultException {
        final HTTPOptions options = HTTPOptions.createInstance();
        final DocumentHistoryEntry entry = HTTPHelper.get(new HTTPGetRequest(uri("/json"), options))
                .getPayload(DocumentHistoryEntry.class);
        assertEquals(3, entry.getId());
        assertEquals("a.pdf", entry.getFileName());
        // The image bytes come back as a data URI holding the content type and the base64 body.
        assertEquals("data:image/png;base64,iVBORw==", HTTPHelper.downloadImageBASE64(new HTTPGetRequest(uri("/image"), options)));
    }

    @Test
    void usesBasicAuthFromTheUri() throws ResultException {
        final HTTPGetRequest request = new HTTPGetRequest(
                URI.create("http://user:pa:ss@127.0.0.1:" + server.getAddress().getPort() + "/auth"), HTTPOptions.createInstance());
        // The request holds the credentials separately, so neither its URI nor the response's URI
        // carries user info.
        assertNull(request.getUri().getUserInfo(), "the password stays out of the request URI");
        final HTTPResponse response = HTTPHelper.get(request);
        assertEquals("user", response.getPayloadAsString());
        assertNull(response.getUri().getUserInfo());
    }

    @Test
    void goesThroughAProxy() throws ResultException {
        // The plain test server acts as the proxy. It receives the absolute target URI in the
        // request line and echoes it, which shows the proxy was used, since the target name is in
        // a reserved domain that does not resolve.
        final HTTPProxyEntry proxy = new HTTPProxyEntry();
        proxy.setHost("127.0.0.1");
        proxy.setPort(server.getAddress().getPort());
        proxy.setEnabled(true);
        // Bypass for local hosts starts off, so the loopback proxy is used for any target.
        proxy.setBypassProxyOnLocal(false);
        final HTTPProxies proxies = HTTPProxies.createInstance();
        proxies.addCustomProxy(proxy);
        final HTTPResponse response = HTTPHelper.get(new HTTPGetRequest(URI.create("http://origin.invalid/echo?via=proxy"),
                HTTPOptions.createInstance(proxies)));
        assertEquals("GET http://origin.invalid/echo?via=proxy ", response.getPayloadAsString());

        // a dotted name that begins like an IPv6 link-local address is not local
        proxy.setBypassProxyOnLocal(true);
        // The echoed absolute URI shows the request still went through the proxy.
        assertEquals("GET http://feature.invalid/echo ", HTTPHelper.get(new HTTPGetRequest(
                URI.create("http://feature.invalid/echo"), HTTPOptions.createInstance(proxies))).getPayloadAsString());
    }

    @Test
    void trustsServersByModeOrTruststore() throws Exception {
        final URI secure = URI.create("https://127.0.0.1:" + tlsServer.getAddress().getPort() + "/");
        final HTTPOptions publicOnly = HTTPOptions.createInstance();
        // The default trust accepts public roots only, so the self-signed server is refused and
        // the error names the URI.
        final ResultException untrusted = assertThrows(ResultException.class,
                () -> HTTPHelper.get(new HTTPGetRequest(secure, publicOnly)));
        assertTrue(untrusted.getResult().getMessage().startsWith("Unable to load data from URI '" + secure + "'"));

        // Each of the two relaxed strategies accepts the self-signed certificate.
        for (HTTPOptions.CertificateTrustStrategy strategy : List.of(
                HTTPOptions.CertificateTrustStrategy.TRUST_SELF_SIGNED_CERTIFICATES,
                HTTPOptions.CertificateTrustStrategy.TRUST_ALL_CERTIFICATES)) {
            final HTTPOptions options = HTTPOptions.createInstance();
            options.setCertificateTrustStrategy(strategy);
            assertEquals("secure", HTTPHelper.get(new HTTPGetRequest(secure, options)).getPayloadAsString());
        }

        // A JKS truststore holding only the server certificate, written to the temporary folder,
        // lets the default strategy trust the server too.
        final KeyStore trusted = KeyStore.getInstance("JKS");
        trusted.load(null, null);
        trusted.setCertificateEntry("server", serverKey.certificate());
        final Path truststore = folder.resolve("trust.jks");
        try (OutputStream out = Files.newOutputStream(truststore)) {
            trusted.store(out, "trust-pw".toCharArray());
        }
        final HTTPOptions withTruststore = HTTPOptions.createInstance();
        withTruststore.setTruststoreFile(truststore.toFile(), "trust-pw");
        assertEquals("secure", HTTPHelper.get(new HTTPGetRequest(secure, withTruststore)).getPayloadAsString());
    }

    @Test
    void reportsTimeoutsRefusalsAndErrorReplies() throws Exception {
        final HTTPOptions options = HTTPOptions.createInstance();
        // Sets a 200 ms response timeout against the two-second /slow reply.
        options.setResponseTimeout(200);
        final ResultException timeout = assertThrows(ResultException.class,
                () -> HTTPHelper.get(new HTTPGetRequest(uri("/slow"), options)));
        // A timeout surfaces as a ResultException naming the URI, not as a status code.
        assertEquals("Unable to load data from URI '" + base + "/slow'", timeout.getResult().getMessage());

        final int closedPort;
        // Binding a socket to port 0 and closing it again yields a port that is very likely
        // unused, so the connection below is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        final ResultException refused = assertThrows(ResultException.class, () -> HTTPHelper.get(
                new HTTPGetRequest(URI.create("http://127.0.0.1:" + closedPort + "/"), HTTPOptions.createInstance())));
        assertTrue(refused.getResult().getMessage().startsWith("Unable to load data from URI"));

        final HTTPResponse invalid = HTTPHelper.get(new HTTPGetRequest(uri("/invalid"), HTTPOptions.createInstance()));
        assertEquals(422, invalid.getStatusCode());
        // An error status is returned rather than thrown; buildResult turns it into a failed
        // Result whose message lists the method and URI, the status line and the body.
        assertEquals("Web service not available: \nGET " + base + "/invalid\nHTTP/1.1 422 Unprocessable Content\nbad input",
                invalid.buildResult(Error.SERVER_NOT_AVAILABLE).getMessage());
        // A 200 reply gives a successful Result.
        assertTrue(HTTPHelper.get(new HTTPGetRequest(uri("/echo"), options)).buildResult(Error.SERVER_NOT_AVAILABLE).isSuccess());
    }

    @Test
    void followsOrReportsRedirects() throws ResultException {
        final HTTPOptions follow = HTTPOptions.createInstance();
        // Redirects are followed by default, so the echo shows the target's query.
        assertEquals("GET /echo?from=moved ", HTTPHelper.get(new HTTPGetRequest(uri("/moved"), follow)).getPayloadAsString());

        final HTTPOptions stay = HTTPOptions.createInstance();
        // With following off, the 302 itself is returned, and its Location is available both as a
        // URI and as a raw header.
        stay.setFollowRedirect(false);
        final HTTPResponse moved = HTTPHelper.get(new HTTPGetRequest(uri("/moved"), stay));
        assertEquals(302, moved.getStatusCode());
        assertEquals(uri("/echo?from=moved"), moved.getRedirectUri());
        assertEquals(base + "/echo?from=moved", moved.getHeaders().get("Location"));
    }
}
