/*
 * Runnable that HealthProbeHolder schedules at a fixed rate: each run asks its probe for a status
 * of the stored configuration and writes it into the health check.
 */
package net.mimefen.health.probe;

import net.mimefen.health.HealthCheck;
import net.mimefen.provider.StorageProviderCheck;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.CaseUtils;
import org.jetbrains.annotations.NotNull;

public class HealthProbeRunner implements Runnable {

  private final HealthProbe healthProbe;
  private final HealthCheck healthCheck;
  private final StorageProviderCheck probe;
  private final String threadName;

  public HealthProbeRunner(@NotNull HealthProbe healthProbe, @NotNull HealthCheck healthCheck, @NotNull StorageProviderCheck probe) {
    this.healthProbe = healthProbe;
    this.healthCheck = healthCheck;
    this.probe = probe;
    // Derived once from the check type's enum name, for example a constant TEMP_FILE becomes
    // "TempFile", giving the thread name "Health Probe TempFile".
    this.threadName = StringUtils.capitalize(CaseUtils.toCamelCase(healthCheck.getType().name(), true, '_'));
  }

  @Override
  public void run() {
    // Scheduler threads are reused, so the name is set again on every run.
    Thread.currentThread().setName("Health Probe " + threadName);
    healthCheck.setState(healthProbe.probe(probe));
  }

}
