/*
 * Base class for storage clients that keeps the wrapped client, its settings and a volatile health
 * status, and runs a single-thread scheduler that reports that status. startHealthLogger can
 * schedule a periodic checker whose result goes through setHealthState, plus a logging task. The
 * logging task logs once at info level after the state turns UP, and logs an error on every
 * interval while the state is DOWN. shutdown sets the latch, stops the scheduler and only then
 * calls disconnect. Subclasses call startHealthLogger and may call initHealthStatus.
 */
package net.mimefen.document.storage;

import java.time.Instant;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.mimefen.health.HealthState;
import net.mimefen.server.status.HealthStatus;
import net.mimefen.utils.threads.ExecutorShutdownHelper;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractStorageClient<T_CLIENT, T_SETTINGS> implements StorageClient<T_CLIENT> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractStorageClient.class);
    private final T_CLIENT client;
    private final T_SETTINGS settings;
    protected final ScheduledExecutorService healthStatusLogger;
    /**
     * Volatile so that scheduler and retry threads see it. signalShutdown and shutdown set it, and
     * nothing resets it.
     */
    protected volatile boolean shutdownLatch = false;
    /**
     * Set when the state changes to UP and consumed with getAndSet(false) by the logging task, so
     * the recovery message is logged once per transition.
     */
    private final AtomicBoolean connectionRestored = new AtomicBoolean(false);
    /**
     * Milliseconds that ExecutorShutdownHelper is given to stop the scheduler.
     */
    private final long timeout = 20000;
    /**
     * Read only when startHealthLogger schedules its tasks, so changing it afterwards does not
     * change tasks already running.
     */
    protected long healthStatusInterval = 5000;
    /**
     * Reports DOWN until initHealthStatus or setHealthState replaces it.
     */
    protected volatile HealthStatus healthStatus = HealthStatus.createDown();

    protected AbstractStorageClient(@NotNull T_CLIENT client, @NotNull T_SETTINGS settings) {
        this.healthStatusLogger = Executors.newSingleThreadScheduledExecutor(
                BasicThreadFactory.builder().namingPattern(getName() + " Connection Status").build());
        this.client = client;
        this.settings = settings;
    }

    protected abstract void disconnect();

    @FunctionalInterface
    protected interface HealthChecker {

        HealthStatus check();
    }

    protected void startHealthLogger(@Nullable HealthChecker healthChecker) {
        if (healthStatusLogger == null) {
            return;
        }
        if (healthChecker != null) {
            // Both tasks share one scheduler thread, so a check never overlaps a logging run. An
            // exception thrown by check() suppresses later runs of that task.
            healthStatusLogger.scheduleAtFixedRate(
                    () -> setHealthState(healthChecker.check()),
                    0, healthStatusInterval, TimeUnit.MILLISECONDS);
        }
        healthStatusLogger.scheduleAtFixedRate(() -> {
            if (isShuttingDown() || Thread.interrupted()) {
                return;
            }
            final var healthStatus = getHealthState();
            // On the first run after a transition to UP, this logs at info level and skips the
            // DOWN branch for that run.
            if (connectionRestored.getAndSet(false)) {
                final String message = healthStatus.getMessage();
                LOGGER.info("{}: Health state is {}: {}", getName(), healthStatus.getState(), message.isEmpty() ? "Connection established" : message);
                return;
            }
            if (healthStatus.getState() == HealthState.DOWN) {
                // Example: a status stamped at second 100 and read at second 130 gives elapsed 30,
                // so the log ends with " (30 seconds ago)". An elapsed value of 0 adds nothing.
                final long elapsedTime = Instant.now().getEpochSecond() - healthStatus.getTime().toInstant().getEpochSecond();
                LOGGER.error("{}: Health state is {}: {}{}", getName(), healthStatus.getState(), healthStatus.getMessage(), elapsedTime > 0 ? " (" + elapsedTime + " seconds ago)" : "");
            }
        }, 0, healthStatusInterval, TimeUnit.MILLISECONDS);
    }

    protected boolean isShuttingDown() {
        return shutdownLatch;
    }

    @Override
    public void signalShutdown() {
        this.shutdownLatch = true;
    }

    @Override
    public void shutdown() {
        shutdownLatch = true;
        LOGGER.info("{}: Shutdown initiated", getName());
        // The scheduler is stopped before disconnect runs.
        ExecutorShutdownHelper.shutdown(this.healthStatusLogger, getName(), timeout, TimeUnit.MILLISECONDS, false);
        disconnect();
        LOGGER.info("{}: Shutdown finished", getName());
    }

    @Override
    @NotNull
    public HealthStatus getHealthState() {
        return healthStatus;
    }

    @Override
    public boolean isDown() {
        return getHealthState().getState() == HealthState.DOWN;
    }

    protected static Throwable getRootCause(@NotNull final Throwable t) {
        Throwable cause = t;
        // Follows getCause until it returns null, so the innermost throwable is returned, or t
        // itself when it has no cause.
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause;
    }

    public void setHealthState(@NotNull HealthStatus healthStatus) {
        // If the state and message are equal, the older status object is kept. Its timestamp
        // therefore stays at the first failure, and a repeated UP does not set the recovery flag
        // again. The current message must not be null.
        if (getHealthState().getState() == healthStatus.getState() && getHealthState().getMessage().equals(healthStatus.getMessage())) { // Optimization
            return;
        }
        this.healthStatus = healthStatus;
        // Any stored change that ends in UP sets the flag, including an UP with a new message.
        if (getHealthState().getState() == HealthState.UP) {
            connectionRestored.compareAndSet(false, true);
        }
    }

    protected void initHealthStatus(@NotNull HealthStatus healthStatus) {
        // Replaces the status without the equality check. The flag is set when the status is not
        // down, so the first logging run reports it, and is cleared otherwise.
        this.healthStatus = healthStatus;
        this.connectionRestored.set(
                !healthStatus.isDown()
        );
    }

    @Override
    @NotNull
    public T_CLIENT getClient() {
        return this.client;
    }

    public T_SETTINGS getSettings() {
        return settings;
    }
}
