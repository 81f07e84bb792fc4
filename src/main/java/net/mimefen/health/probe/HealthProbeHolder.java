package net.mimefen.health.probe;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.mimefen.health.HealthCheck;
import net.mimefen.provider.StorageProviderCheck;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.TestOnly;

/**
 * Holds and schedules all health probes.
 */
public class HealthProbeHolder {

  /**
   * A single thread runs every probe, so a slow probe delays the others. Runs of one probe
   * scheduled at a fixed rate never overlap.
   */
  private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
  private final ConcurrentHashMap<HealthCheck, ScheduledFuture<?>> probes = new ConcurrentHashMap<>();

  /**
   * Adds a new probe and schedules it at the configured interval.
   *
   * @param healthProbe The probe which does the actual check.
   * @param healthCheck The health check whose state will be checked.
   * @param probeConfig The configuration to test.
   */
  public void addProbe(@NotNull HealthProbe healthProbe, @NotNull HealthCheck healthCheck, @NotNull StorageProviderCheck probeConfig) {
    HealthProbeRunner healthProbeRunner = new HealthProbeRunner(healthProbe, healthCheck, probeConfig);

    // The interval is both the initial delay and the period, in milliseconds. For example, 60000
    // runs the first check after one minute and then every minute.
    probes.put(healthCheck, scheduler.scheduleAtFixedRate(
            healthProbeRunner,
            probeConfig.getInterval(),
            probeConfig.getInterval(),
            TimeUnit.MILLISECONDS));
  }

  @TestOnly
  public int numberOfProbes() {
    return probes.size();
  }

  /**
   * Cancels all probes and shuts down the internal scheduler.
   */
  public void shutdown() {
    // Cancelling with interrupt stops scheduled runs and can interrupt one in progress. The
    // futures are the only handle to them, so they are cancelled before the map is cleared.
    probes.forEach((healthCheck, scheduledFuture) -> scheduledFuture.cancel(true));
    probes.clear();
    // After shutdown the scheduler rejects new tasks, so a later addProbe throws
    // RejectedExecutionException.
    scheduler.shutdown();
  }

}
