/*
 * Checks the health reporting of a started test server, and of a single storage probe. The first
 * test reads the ready state as pretty-printed JSON and forces one check down. It then shows that
 * stopping the server turns the ready state down. The second test starts a probe on a local file
 * storage, removes the probe's folder, and waits for the check to turn unhealthy and then healthy
 * again.
 */
package net.mimefen.health;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import net.mimefen.document.storage.LocalFileStorage;
import net.mimefen.document.storage.LocalFileStorageSettings;
import net.mimefen.health.probe.HealthProbeHolder;
import net.mimefen.provider.StorageProviderCheck;
import net.mimefen.starter.Starter;
import net.mimefen.starter.TestServer;
import net.mimefen.utils.json.JsonHelper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HealthTest {

    @TempDir
    Path root;

    @Test
    void readyStateCoversTheStoragesOfTheStartedServer() throws Exception {
        final Starter starter = TestServer.start(root);
        final HealthCheckHolder holder = starter.getHealthCheckHolder();
        try {
            final String ready = JsonHelper.toJson(holder.getState(HealthCheckType.READY));
            // The JSON is pretty-printed with two-space indents, and these string checks rely on
            // that exact layout.
            assertTrue(ready.startsWith("{\n  \"status\": \"UP\""), ready);
            for (String storage : new String[] {"fileStorage", "documentStorage", "sessionStorage"}) {
                assertTrue(ready.contains("\"" + storage + "\": {\n      \"status\": \"UP\""), ready);
            }
            assertEquals("UP", JsonHelper.fromJson(JsonHelper.toJson(holder.getState(HealthCheckType.SESSION_STORAGE)),
                    java.util.Map.class, false).get("status"));
            // A null type is expected to report the overall state, which is healthy here.
            assertFalse(holder.getState(null).isUnhealthy());
            // Asking for a type with no registered check reports unhealthy.
            assertTrue(holder.getState(HealthCheckType.LIVE).isUnhealthy(), "no live check is registered");
            // Paths under /ready count as healthy, while any other path, even the empty one,
            // counts as unhealthy.
            assertFalse(holder.isUnhealthyPath("/ready/x"));
            assertTrue(holder.isUnhealthyPath("/api/x"));
            assertTrue(holder.isUnhealthyPath(""));

            // Setting one sub-check of READY down makes /ready unhealthy and puts the down message
            // into the ready JSON.
            holder.getCheck(HealthCheckType.READY).findCheck(HealthCheckType.FILE_STORAGE)
                    .setState(net.mimefen.server.status.HealthStatus.createDown("gone"));
            assertTrue(holder.isUnhealthyPath("/ready"));
            assertTrue(JsonHelper.toJson(holder.getState(HealthCheckType.READY)).contains("\"message\": \"gone\""));
        } finally {
            starter.stop();
        }
        // The holder is still read after stop, and the ready state is then expected to be DOWN.
        assertTrue(JsonHelper.toJson(holder.getState(HealthCheckType.READY)).contains("\"status\": \"DOWN\""));
        assertFalse(holder.isHealthy());
    }

    @Test
    void probesSetTheStateOfTheirCheck() throws Exception {
        final File folder = root.resolve("files").toFile();
        final LocalFileStorage storage = new LocalFileStorage(new LocalFileStorageSettings(), folder);
        final FileStorageProviderHealthCheck check = new FileStorageProviderHealthCheck();
        check.enable();
        final HealthProbeHolder probes = new HealthProbeHolder();
        try {
            // The probe updates the check on its own schedule, so the loops below poll every 20 ms
            // for at most 100 rounds, about two seconds, before asserting.
            probes.addProbe(storage, check, new StorageProviderCheck(20));
            // Deleting the storage folder is what makes the probe report a path access error.
            folder.delete();
            for (int i = 0; i < 100 && check.isHealthy(); i++) {
                Thread.sleep(20);
            }
            assertFalse(check.isHealthy());
            // The message starts with the storage kind, followed by the error text.
            assertTrue(check.getState().getMessage().startsWith("LOCAL: Path access error of the file storage: "));
            folder.mkdirs();
            for (int i = 0; i < 100 && !check.isHealthy(); i++) {
                Thread.sleep(20);
            }
            assertTrue(check.isHealthy());
        } finally {
            // shutdown runs in finally, so the probe stops even when an assertion fails;
            // afterwards no probes remain.
            probes.shutdown();
        }
        assertEquals(0, probes.numberOfProbes());
    }
}
