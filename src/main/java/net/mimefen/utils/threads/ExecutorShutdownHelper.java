package net.mimefen.utils.threads;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility helper for shutting down {@link ExecutorService} instances in a controlled and
 * reliable manner.
 *
 * <p>
 * This class encapsulates a common ExecutorService shutdown logic:
 * <ul>
 *     <li>Graceful shutdown (wait for tasks to complete)</li>
 *     <li>Forced shutdown (cancel queued and running tasks immediately)</li>
 *     <li>Timeout handling and fallback to forced termination</li>
 *     <li>Unified logging for lifecycle events and error conditions</li>
 * </ul>
 * </p>
 *
 * <p>
 * The helper avoids duplicating low-level logic around {@link ExecutorService#shutdown()},
 * {@link ExecutorService#awaitTermination(long, TimeUnit)},
 * and {@link ExecutorService#shutdownNow()}.
 * </p>
 *
 * <p><b>Usage Example:</b></p>
 * <pre>
 * ExecutorService executor = Executors.newFixedThreadPool(4);
 *
 * // Graceful shutdown with 10-second timeout
 * ExecutorShutdownHelper.shutdown(executor, "worker-pool", 10, TimeUnit.SECONDS, false);
 *
 * // Force immediate shutdown
 * ExecutorShutdownHelper.shutdown(executor, "urgent-pool", 0, TimeUnit.SECONDS, true);
 * </pre>
 */
public final class ExecutorShutdownHelper {

    /** Logger for shutdown operations. */
    private static final Logger LOGGER = LoggerFactory.getLogger(ExecutorShutdownHelper.class);

    /**
     * Private constructor to prevent instantiation.
     * This class only contains a static utility method.
     */
    private ExecutorShutdownHelper() {
        // utility class — do not instantiate
    }

    /**
     * Shuts down the given {@link ExecutorService} either gracefully or immediately.
     *
     * <p>If {@code force} is set to {@code true}, shutdown will be immediate using
     * {@link ExecutorService#shutdownNow()}. If {@code false}, the method waits for tasks
     * to finish and forces shutdown only if the timeout is exceeded.</p>
     *
     * <ul>
     *   <li><b>Graceful shutdown:</b> Calls {@link ExecutorService#shutdown()}, waits for tasks
     *       to complete using {@link ExecutorService#awaitTermination(long, TimeUnit)}.</li>
     *   <li><b>Forced shutdown:</b> Calls {@link ExecutorService#shutdownNow()}, preventing any
     *       queued task from starting execution.</li>
     * </ul>
     *
     * <p>If shutdown is interrupted, a forced shutdown is triggered, and the interrupt flag
     * is restored to preserve thread semantics.</p>
     *
     * @param executor     executor service to shut down; must not be {@code null}
     * @param executorName name used for structured logging (never {@code null})
     * @param timeout      maximum time to wait for graceful shutdown
     * @param unit         time unit for the timeout (never {@code null})
     * @param force        {@code true} for immediate shutdown, {@code false} for graceful
     */
    public static void shutdown(@NotNull ExecutorService executor,
                                @NotNull String executorName,
                                long timeout,
                                @NotNull TimeUnit unit,
                                boolean force) {

        // Timeout and unit apply to each wait separately.
        if (LOGGER.isDebugEnabled()) LOGGER.debug("{}: Shutting down executor (force = {})", executorName, force);

        try {
            // With force, nothing waits before shutdownNow. The check at the end still waits up to
            // timeout, and a timeout of 0 only reports whether the executor has already finished.
            if (force) {
                // immediate tear-down
                List<Runnable> pending = executor.shutdownNow();

                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("{}: Force shutdown: cancelled {} task(s) waiting in queue", executorName, pending.size());
            }
            else {
                // initiate normal shutdown sequence
                executor.shutdown();

                // wait for tasks to finish
                if (!executor.awaitTermination(timeout, unit)) {
                    LOGGER.warn("{}: Executor did not terminate in {} {}, forcing shutdown...", executorName, timeout, unit.toString().toLowerCase());
                    // shutdownNow interrupts running tasks and returns tasks that never started.
                    List<Runnable> pending = executor.shutdownNow();

                    if (LOGGER.isDebugEnabled())
                        LOGGER.debug("{}: Cancelled {} running task(s)", executorName, pending.size());
                }
                else {
                    if (LOGGER.isDebugEnabled())
                        LOGGER.info("{}: Executor terminated gracefully.", executorName);
                }
            }
            // final safety check after both paths
            if (!executor.awaitTermination(timeout, unit)) {
                LOGGER.warn("{}: Executor did not terminate after shutdown.", executorName);
            }
        }
        catch (InterruptedException ie) {
            LOGGER.warn("{}: Shutdown interrupted, forcing shutdown now...", executorName);
            // Forces shutdown first, then restores the interrupt flag so callers still see it.
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
        catch (Exception ex) {
            // Catches runtime failures, such as a SecurityException from shutdown, so the method
            // never throws. shutdownNow is still attempted.
            LOGGER.error("{}: Unexpected error during executor shutdown", executorName, ex);
            executor.shutdownNow();
        }
        finally {
            if (LOGGER.isDebugEnabled()) LOGGER.debug("{}: Shutting down executor finished (force = {})", executorName, force);
        }
    }
}
