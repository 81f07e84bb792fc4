/*
 * Tests session storage against a whole server started in a temporary folder. Each test gets a
 * fresh Starter before it and stops it after, so no session carries over between tests. The first
 * test walks one session through creation, lookup, password update, the session table and
 * termination. The second checks that the expiration sweep removes an expired session along with
 * its documents and stored files, and that stopping the server ends the sessions still alive.
 */
package net.mimefen.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import net.mimefen.document.DocumentInfo;
import net.mimefen.id.SessionId;
import net.mimefen.result.Error;
import net.mimefen.result.Result;
import net.mimefen.result.ResultException;
import net.mimefen.session.credentials.IUserCredentials;
import net.mimefen.session.options.ISessionOptions;
import net.mimefen.session.options.LoginOptions;
import net.mimefen.session.storage.SessionStorage;
import net.mimefen.session.token.TokenType;
import net.mimefen.starter.Starter;
import net.mimefen.starter.TestServer;
import net.mimefen.system.keystore.KeyStorePassword;
import net.mimefen.utils.json.JsonHelper;
import net.mimefen.ws.rest.token.TokenProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SessionStorageTest {

    /**
     * The record components are named like the IUserCredentials getters, so the generated
     * accessors getUserName() and isAdmin() implement that interface.
     */
    private record User(String getUserName, boolean isAdmin) implements IUserCredentials { }

    /**
     * Access tokens are built from session id and user name so the test can predict them. Refresh
     * signing always throws, so a session that has to issue its own tokens ends up with a failed
     * result.
     */
    private static final TokenProvider TOKENS = new TokenProvider() {
        @Override
        public String provideAccessToken(SessionId sessionId, Instant issuedAt, Instant expiresAt, IUserCredentials user) {
            return "access-" + sessionId.getId() + "-" + user.getUserName();
        }

        @Override
        public String provideRefreshToken(SessionId sessionId, Instant issuedAt, Instant expiresAt) throws ResultException {
            throw new ResultException(Result.build(Error.WEBSERVICE_SESSION_TOKEN_SIGN_ERROR));
        }
    };

    /**
     * Every token type expires one hour after the call, which is why the session expiration is
     * later expected to be above 3500.
     */
    private static final ISessionOptions ONE_HOUR = tokenType -> Instant.now().plusSeconds(3600);

    @TempDir
    Path root;

    private Starter starter;
    private SessionStorage sessions;

    @BeforeEach
    void start() throws Exception {
        // TestServer lays out the server and data folders under the per-test temp root; the
        // session storage belongs to this starter only.
        starter = TestServer.start(root);
        sessions = starter.getSessionStorage();
    }

    @AfterEach
    void stop() {
        starter.stop();
    }

    @Test
    void createsFetchesAndTerminatesSessions() throws Exception {
        // A client-supplied token is taken as the access token as it stands and no refresh token
        // is made, so the refresh slot is empty and the result stays a success.
        final IntfSessionData withToken = sessions.createSession(TOKENS, ONE_HOUR,
                new LoginOptions(new User("anna", true), "client-token", true));
        assertTrue(withToken.getResult().isSuccess());
        assertEquals("client-token", withToken.getToken(TokenType.ACCESS));
        assertEquals("", withToken.getToken(TokenType.REFRESH));
        assertFalse(withToken.getSessionId().isEmpty());

        final LoginOptions login = new LoginOptions(new User("ben", false), null, true);
        // A preset id is kept rather than generated, which makes the issued access token exactly
        // 'access-chosen-ben'.
        login.setSessionId(SessionId.create("chosen"));
        final IntfSessionData issued = sessions.createSession(TOKENS, ONE_HOUR, login);
        assertEquals(SessionId.create("chosen"), issued.getSessionId());
        assertEquals("access-chosen-ben", issued.getToken(TokenType.ACCESS));
        // The session is still created when refresh signing fails; the failure is only recorded in
        // its result, carrying the sign error text.
        assertEquals("Unable to sign the token.", issued.getResult().getMessage(), "the refresh token failed");

        // Lookup returns the stored instance itself; an unknown id gives null rather than an
        // exception.
        assertSame(issued, sessions.fetchSessionData(SessionId.create("chosen")));
        assertNull(sessions.fetchSessionData(SessionId.create("unknown")));
        // With no refresh token issued, the session token JSON holds the access token and leaves
        // the refreshToken field out entirely.
        final String token = JsonHelper.toJson(issued.buildSessionToken());
        assertTrue(token.contains("\"token\": \"access-chosen-ben\"") && !token.contains("refreshToken"), token);
        assertTrue(issued.getSessionExpiration() > 3500);

        final KeyStorePassword password = JsonHelper.fromJson(
                "{\"keyStorePassword\": \"pw\", \"aliases\": {\"signer\": \"key-pw\"}}", KeyStorePassword.class, false);
        // updatePassword returns the session it changed, and the password is kept under the given
        // key 'user', as the serialized session shows; an unknown id throws instead.
        assertSame(issued, sessions.updatePassword(SessionId.create("chosen"), "user", password));
        // The Java 8 time handler check is disabled so that java.time values in the session don't
        // stop serialization when the time module isn't registered.
        final String data = JsonMapper.builder().disable(MapperFeature.REQUIRE_HANDLERS_FOR_JAVA8_TIMES).build()
                .writeValueAsString(issued);
        assertTrue(data.contains("\"user\":{\"keyStorePassword\":\"pw\",\"aliases\":{\"signer\":\"key-pw\"}}"), data);
        assertThrows(ResultException.class, () -> sessions.updatePassword(SessionId.create("unknown"), "user", password));

        String table = JsonHelper.toJson(sessions.fillSessionTable());
        // Both sessions count as active before any termination.
        assertTrue(table.contains("\"sessionCount\": 2") && table.contains("\"activeSessions\": 2")
                && table.contains("\"userName\": \"anna\""), table);
        // Only the first termination reports true; afterwards the table is expected to show one
        // session and one expired session.
        assertTrue(sessions.terminateSession(withToken.getSessionId()));
        assertFalse(sessions.terminateSession(withToken.getSessionId()));
        table = JsonHelper.toJson(sessions.fillSessionTable());
        assertTrue(table.contains("\"sessionCount\": 1") && table.contains("\"expiredSessions\": 1"), table);
        // A terminated session refuses further use through verifyState.
        assertThrows(ResultException.class, withToken::verifyState);
    }

    @Test
    void sweepsExpiredSessionsWithTheirDocuments() throws Exception {
        // The expiry lies one second in the past, so the next sweep takes this session.
        final IntfSessionData expiring = sessions.createSession(TOKENS, tokenType -> Instant.now().minusSeconds(1),
                new LoginOptions(new User("carl", false), null, false));
        final IntfSessionData staying = sessions.createSession(TOKENS, ONE_HOUR,
                new LoginOptions(new User("dora", false), null, false));
        // A document with one stored file hangs on the expiring session, so the sweep has to
        // remove the document, the file and the session's folder under data/temp/storage.
        final DocumentInfo document = starter.getDocumentStorage().createDocument(expiring.getSessionId(), false);
        starter.getFileStorage().create(expiring.getSessionId(), document, new ByteArrayInputStream(new byte[] {1}), "x.bin");

        // Runs the expiration sweep once, on demand.
        starter.processSessionExpiration();

        assertNull(sessions.fetchSessionData(expiring.getSessionId()));
        assertTrue(expiring.isExpired());
        assertSame(staying, sessions.fetchSessionData(staying.getSessionId()));
        assertEquals(List.of(), starter.getDocumentStorage().fetchDocuments(expiring.getSessionId(), true));
        assertThrows(ResultException.class, () -> starter.getFileStorage().retrieve(document.getStorageId()));
        assertFalse(root.resolve("data/temp/storage").resolve(expiring.getSessionId().getId()).toFile().exists());

        // the stop ends the sessions that have not expired as well
        starter.stop();
        // The AfterEach method calls stop a second time, so stopping an already stopped starter
        // must not fail.
        assertEquals(0, sessions.getNumberOfSessions());
        assertTrue(staying.isExpired());
    }
}
