/*
 * Exercises the certificate reader against key material made fresh for the class: PEM text with a
 * plain or encrypted key, PKCS12 and JKS keystores with store, per-alias and wildcard passwords
 * and alias filters, a user's keystore file, and a PKCS#11 token when one is present. One test
 * server is started before all tests and stopped after them, so every test shares it. The three
 * KeyMaterial fields must be built in order, authority first, because the other two are signed by
 * it. Failures are checked by the prefix of the result message.
 */
package net.mimefen.system.keystore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.mimefen.password.CertificateMaterialPassword;
import net.mimefen.result.Error;
import net.mimefen.result.ResultException;
import net.mimefen.starter.Starter;
import net.mimefen.starter.TestServer;
import net.mimefen.utils.json.JsonHelper;
import net.mimefen.ws.rest.auth.UserKeyStore;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CertificateReaderTest {

    /**
     * Self-signed authority that issues both signer and other; static so the RSA keys are
     * generated once for the whole class rather than per test.
     */
    private static KeyMaterial ca;
    private static KeyMaterial signer;
    private static KeyMaterial other;

    /**
     * Fresh folder for each test, used for files the reader must open from disk, such as the user
     * keystore and the PKCS#11 config.
     */
    @TempDir
    Path folder;

    private static Starter starter;

    /**
     * The started server registers the BouncyCastle provider that the reader looks up.
     */
    @BeforeAll
    static void startServerAndMakeKeys(@TempDir Path root) throws Exception {
        // The root temp folder is shared by all tests, so whatever the server writes there lives
        // for the whole class.
        starter = TestServer.start(root);
        // The authority has to exist first: create copies its subject as the issuer name and signs
        // the next two certificates with its private key.
        ca = KeyMaterial.create("Test CA", null);
        signer = KeyMaterial.create("signer.test", ca);
        other = KeyMaterial.create("other.test", ca);
    }

    @AfterAll
    static void stopServer() {
        starter.stop();
    }

    /**
     * A prefix match allows detail after the fixed error text, and the full message is the failure
     * text, so a mismatch shows what was actually reported.
     */
    private static void assertError(Error error, ResultException ex) {
        assertTrue(ex.getResult().getMessage().startsWith(error.getMessage()), ex.getResult().getMessage());
    }

    @Test
    void readsPemWithChainAndKey() throws Exception {
        // Runs once with an unencrypted key (null) and once with an AES-encrypted one, giving the
        // options the same password so the key can be decrypted.
        for (String password : new String[] {null, "pem-pw"}) {
            final CertificateReader reader = new CertificateReader(
                    new StringReader(signer.toPem(password, signer.certificate(), ca.certificate())),
                    CertificateOptions.createInstance(password));
            // Two certificates in the text still give one entry: the authority certificate goes
            // into the signer's chain instead of being counted alone.
            assertEquals(1, reader.getCertificateCount(), "the issuer is part of the chain");
            final CertificateEntry entry = reader.getCertificate(0);
            assertArrayEquals(new X509Certificate[] {signer.certificate(), ca.certificate()}, entry.getChain());
            assertEquals(signer.keyPair().getPrivate(), entry.getPrivateKey());
            assertEquals(1, reader.getKeyPairs(true).size());
        }
        // The same encrypted PEM with a different password fails while the reader is being
        // constructed, with the wrong-password error.
        final ResultException ex = assertThrows(ResultException.class, () -> new CertificateReader(
                new StringReader(signer.toPem("pem-pw", signer.certificate())), CertificateOptions.createInstance("wrong")));
        assertError(Error.PDF_CERTIFICATE_WRONG_PASSWORD, ex);

        // A PEM holding only a private key yields no certificate entries, yet the key is still
        // counted.
        final CertificateReader keysOnly = new CertificateReader(new StringReader(other.toPem(null)),
                CertificateOptions.createInstance(null));
        assertEquals(0, keysOnly.getCertificateCount());
        assertEquals(1, keysOnly.getPrivateKeyCount(false));

        // Writes a bare public key plus an unencrypted PKCS#8 private key with no certificate, so
        // any pairing has to come from the keys themselves.
        final StringWriter publicAndPrivate = new StringWriter();
        try (JcaPEMWriter pem = new JcaPEMWriter(publicAndPrivate)) {
            pem.writeObject(other.keyPair().getPublic());
            pem.writeObject(new JcaPKCS8Generator(other.keyPair().getPrivate(), null));
        }
        final CertificateReader keyPair = new CertificateReader(new StringReader(publicAndPrivate.toString()),
                CertificateOptions.createInstance(null));
        // The public key is reported as read, and pairing yields exactly one key pair whose
        // private half is the key that was written.
        assertEquals(List.of(other.keyPair().getPublic()), keyPair.getPublicKeys(false));
        assertEquals(1, keyPair.getKeyPairs(false).size());
        assertEquals(other.keyPair().getPrivate(), keyPair.getKeyPairs(false).get(0).getPrivate());
    }

    @Test
    void readsKeyStoresWithAliasPasswordsAndFilter() throws Exception {
        // PKCS12 store with two key entries under one password: signer from KeyMaterial, then
        // other added directly; both chain to the authority.
        final KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream(signer.toKeyStore("PKCS12", "signer", "store-pw", "store-pw",
                signer.certificate(), ca.certificate())), "store-pw".toCharArray());
        store.setKeyEntry("other", other.keyPair().getPrivate(), "store-pw".toCharArray(),
                new X509Certificate[] {other.certificate(), ca.certificate()});
        final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        store.store(bytes, "store-pw".toCharArray());

        // Store and keys share a password here; the wildcard is what the reader applies to key
        // entries, as the wrong-key case below shows.
        final CertificateOptions options = CertificateOptions.createInstance("store-pw");
        options.setWildcardPassword("store-pw");
        final CertificateReader both = new CertificateReader(KeyStoreType.PKCS12,
                new ByteArrayInputStream(bytes.toByteArray()), options);
        // Both key entries come back with their private keys.
        assertEquals(2, both.getCertificatePrivateKeyCount());

        // The options object is reused, so the filter adds to the passwords already set; it is
        // given in upper case and still selects the alias other, so alias matching ignores case.
        options.addAliasFilter("OTHER");
        final CertificateReader filtered = new CertificateReader(KeyStoreType.PKCS12,
                new ByteArrayInputStream(bytes.toByteArray()), options);
        assertEquals(1, filtered.getCertificateCount());
        assertNotNull(filtered.findCertificate("other"));
        // The filtered-out alias is absent altogether, not present without a key.
        assertNull(filtered.findCertificate("signer"));

        // JKS with distinct store and key passwords; the alias password supplies key-pw for signer
        // alone.
        final byte[] jks = signer.toKeyStore("JKS", "signer", "store-pw", "key-pw", signer.certificate());
        final CertificateOptions jksOptions = CertificateOptions.createInstance("store-pw");
        jksOptions.addAliasPassword("signer", "key-pw");
        final CertificateReader reader = new CertificateReader(KeyStoreType.JKS, new ByteArrayInputStream(jks), jksOptions);
        assertEquals(signer.keyPair().getPrivate(), reader.getCertificate(0).getPrivateKey());

        // Re-exports what was read into a new PKCS12 store under a new password, keeping the
        // alias.
        final KeyStore keyStore = reader.getKeystore(KeyStoreType.PKCS12, "out-pw");
        assertTrue(keyStore.isKeyEntry("signer"));
        // Two chains of two certificates give four aliases, so the shared authority certificate is
        // added once per chain rather than merged.
        final KeyStore trustStore = both.getTruststore(KeyStoreType.JKS, "out-pw");
        assertEquals(4, Collections.list(trustStore.aliases()).size(), "each chain certificate is trusted");
    }

    @Test
    void reportsWrongPasswordsAndMissingProviders() throws Exception {
        // Store password and key password differ, so opening the entry needs key-pw as well.
        final byte[] jks = signer.toKeyStore("JKS", "signer", "store-pw", "key-pw", signer.certificate());
        // A wrong store password fails while loading.
        assertError(Error.PDF_CERTIFICATE_WRONG_PASSWORD, assertThrows(ResultException.class,
                () -> new CertificateReader(KeyStoreType.JKS, new ByteArrayInputStream(jks), CertificateOptions.createInstance("nope"))));
        // The right store password with a wrong wildcard key password fails with the same error,
        // because the entry's key can't be recovered.
        final CertificateOptions wrongKey = CertificateOptions.createInstance("store-pw");
        wrongKey.setWildcardPassword("nope");
        assertError(Error.PDF_CERTIFICATE_WRONG_PASSWORD, assertThrows(ResultException.class,
                () -> new CertificateReader(KeyStoreType.JKS, new ByteArrayInputStream(jks), wrongKey)));
        // With key access errors skipped, the certificate is still read, just without its private
        // key.
        wrongKey.setSkipPrivateKeyAccessError(true);
        final CertificateReader withoutKey = new CertificateReader(KeyStoreType.JKS, new ByteArrayInputStream(jks), wrongKey);
        assertEquals(1, withoutKey.getCertificateCount());
        assertEquals(0, withoutKey.getCertificatePrivateKeyCount());

        // The test expects the Windows user store provider to be missing where it runs, and the
        // reader reports that as provider-not-available.
        assertError(Error.PDF_CERTIFICATE_PROVIDER_NOT_AVAILABLE, assertThrows(ResultException.class,
                () -> new CertificateReader(CertificateReader.WindowsCertStore.USER, CertificateOptions.createInstance(""))));
    }

    @Test
    void keepsACertificateAsMaterialPassword() throws Exception {
        final CertificateEntry entry = new CertificateEntry(signer.certificate(), signer.keyPair().getPrivate(),
                "signer", null, KeyStoreOrigin.CALL);
        // Wraps the entry with pw as the password of its exported keystore; validation passes
        // because a private key is present.
        final CertificateMaterialPassword password = new CertificateMaterialPassword(entry, "pw");
        assertTrue(password.validate().isSuccess());

        // Round-trips through JSON; the copy still yields the certificate and opens as PKCS12 with
        // pw, holding a key entry under signer.
        final CertificateMaterialPassword copy = JsonHelper.fromJson(JsonHelper.toJson(password),
                CertificateMaterialPassword.class, false);
        assertTrue(copy.isSet());
        assertEquals(signer.certificate(), copy.getPassword().getX509Certificate());
        final KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
        pkcs12.load(copy.getKeyStoreAsPKCS12Stream(), "pw".toCharArray());
        assertTrue(pkcs12.isKeyEntry("signer"));

        // false in place of a key makes a certificate-only entry, and validation reports a private
        // key failure; it is wrapped in an exception only to reuse assertError.
        final CertificateMaterialPassword certificateOnly = new CertificateMaterialPassword(
                new CertificateEntry(signer.certificate(), false, "signer", null, KeyStoreOrigin.CALL), null);
        assertError(Error.PDF_CERTIFICATE_PRIVATE_KEY_FAILURE, new ResultException(certificateOnly.validate()));
    }

    @Test
    void readsAUsersKeyStore() throws Exception {
        // The user keystore is a JKS file with separate store and key passwords.
        final File file = folder.resolve("user.jks").toFile();
        Files.write(file.toPath(), signer.toKeyStore("JKS", "signer", "store-pw", "key-pw", signer.certificate()));
        final UserKeyStore userKeyStore = new UserKeyStore("user", file);
        final CertificateReader reader = new CertificateReader();

        // Reading before any password is known gives an error result, not an exception.
        assertTrue(userKeyStore.readKeyStore(reader).isError(), "no password yet");
        // The JSON carries the store password and a per-alias key password; after the update the
        // same reader instance reads the store.
        userKeyStore.updatePassword(JsonHelper.fromJson(
                "{\"keyStorePassword\": \"store-pw\", \"aliases\": {\"signer\": \"key-pw\"}}", KeyStorePassword.class, false));
        assertTrue(userKeyStore.readKeyStore(reader).isSuccess());
        assertTrue(userKeyStore.isKeyStoreAccessible());
        assertEquals(1, reader.getCertificatePrivateKeyCount());
    }

    @Test
    void readsAPkcs11Token() throws Exception {
        // Skipped unless the softhsm2 tool is installed and SOFTHSM2_CONF names its config file.
        org.junit.jupiter.api.Assumptions.assumeTrue(new File("/usr/bin/softhsm2-util").canExecute()
                && System.getenv("SOFTHSM2_CONF") != null, "SoftHSM stands in for the token");
        final Path tokens = Files.createDirectories(folder.resolve("tokens"));
        final Path softhsmConfig = Path.of(System.getenv("SOFTHSM2_CONF"));
        // Overwrites that config so token files go into this test's temp folder.
        Files.writeString(softhsmConfig, "directories.tokendir = " + tokens + "\nobjectstore.backend = file\n");
        // Initialises a token labelled test in the first free slot; 5678 is the user PIN later
        // used to log in, and the tool's output is discarded.
        final Process process = new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", "test",
                "--so-pin", "1234", "--pin", "5678").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Fails if the tool runs longer than 30 seconds or exits non-zero.
        assertTrue(process.waitFor(30, TimeUnit.SECONDS) && process.exitValue() == 0);

        // Uses the first library path when it exists, otherwise the x86_64 multiarch location.
        final String library = Files.exists(Path.of("/usr/lib/softhsm/libsofthsm2.so"))
                ? "/usr/lib/softhsm/libsofthsm2.so" : "/usr/lib/x86_64-linux-gnu/softhsm/libsofthsm2.so";
        // slotListIndex 0 picks the first slot, the token just initialised in the empty token
        // folder.
        final File pkcs11Config = folder.resolve("pkcs11.cfg").toFile();
        Files.writeString(pkcs11Config.toPath(), "name = SoftHSM\nlibrary = " + library + "\nslotListIndex = 0\n",
                StandardCharsets.UTF_8);
        final PKCS11Provider provider = new PKCS11Provider(pkcs11Config);
        final KeyStore token = KeyStore.getInstance("PKCS11", provider.getProvider());
        token.load(null, "5678".toCharArray());
        // Puts the signer key and certificate on the token directly, so the reader has one entry
        // to find by alias.
        token.setKeyEntry("signer", signer.keyPair().getPrivate(), null, new X509Certificate[] {signer.certificate()});

        // Built from a config file, the reader reports PKCS11 as its initial type; the PIN is
        // passed as the password.
        final CertificateReader reader = new CertificateReader(pkcs11Config, CertificateOptions.createInstance("5678"));
        assertEquals(KeyStoreType.PKCS11, reader.getInitialKeyStoreType());
        assertEquals(signer.certificate(), reader.findCertificate("signer").getX509Certificate());
        assertEquals(1, reader.getCertificatePrivateKeyCount());
    }
}
