package net.mimefen.utils.threads;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a generic scheduling utility for executing tasks periodically at a fixed rate
 * using an arbitrary {@link ExecutorService}. Tasks can return a result, which is logged
 * at TRACE level at execution.
 * <p>
 * Unlike {@link java.util.concurrent.ScheduledExecutorService}, this scheduler works
 * with any {@link ExecutorService}, including those that do not implement {@code ScheduledExecutorService}.
 * This allows flexibility in selecting different types of thread pools.
 * </p>
 * <ul>
 *     <li>Schedules tasks relative to the specified initial delay, rather than using fixedDelay or cron logic.</li>
 *     <li>Supports optional cancellation via {@link ScheduledHandle}.</li>
 *     <li>Task exceptions are caught and logged to prevent stopping the loop.</li>
 * </ul>
 */
public final class GenericScheduler {

    private static final Logger log = LoggerFactory.getLogger(GenericScheduler.class);

    // Private constructor to prevent instantiation
    private GenericScheduler() {}

    /**
     * Handle to a scheduled task. Allows cancelling repeated execution.
     * <p>
     * When the handle is cancelled, no future executions will occur, but the
     * currently running execution may complete.
     * </p>
     */
    public static final class ScheduledHandle {
        /**
         * Atomic, so cancel from any thread is seen by the runner loop, and only the first cancel
         * returns true.
         */
        private final AtomicBoolean cancelled = new AtomicBoolean(false);

        /**
         * Cancel the scheduled task so that it will not execute again.
         *
         * @return {@code true} if this call cancelled the task, {@code false} if it was already cancelled.
         */
        public boolean cancel() {
            // Only stops future runs. A run already in task.get finishes, and the runner exits at
            // its next loop check.
            return cancelled.compareAndSet(false, true);
        }

        /**
         * Check whether this scheduled task has been cancelled.
         *
         * @return {@code true} if the task has been cancelled; {@code false} otherwise.
         */
        public boolean isCancelled() {
            return cancelled.get();
        }
    }

    /**
     * Schedule a repeatable task on the provided {@link ExecutorService} using a fixed schedule.
     * <p>
     * The {@code task} is executed repeatedly, separated by the {@code period} interval. The first
     * execution occurs after {@code initialDelay}. Scheduling is relative to the start of each
     * iteration, not relative to the end of previous execution (unlike fixedDelay).
     * </p>
     * <p>
     * Task may return a result. If so, the result is logged at TRACE level before executing
     * the next run. Exceptions thrown by a task are logged at ERROR level but do not stop
     * further executions.
     * </p>
     * <p>
     * The returned handle is registered with {@link ExecutorRegistry} under {@code executorName}.
     * </p>
     *
     * @param <T>          the result type of the task
     * @param executorName a unique name identifying the target {@link ExecutorService}; must not be null
     * @param executor     the target {@link ExecutorService} that will run the task; must not be {@code null}
     * @param task         the supplier representing the scheduled task; must not be {@code null}
     * @param initialDelay the delay before the first execution
     * @param period       the time between successive executions
     * @param unit         the time unit for {@code initialDelay} and {@code period}
     * @return a {@link ScheduledHandle} which can be used to cancel further executions
     * @throws NullPointerException          if {@code executorName}, {@code executor}, {@code task}, or {@code unit} is {@code null}
     * @throws java.util.concurrent.RejectedExecutionException if the task cannot be scheduled
     */
    public static <T> ScheduledHandle scheduleAtFixedRate(
            String executorName,
            ExecutorService executor,
            Supplier<T> task,
            long initialDelay,
            long period,
            TimeUnit unit) {

        Objects.requireNonNull(executorName, "executorName");
        Objects.requireNonNull(executor, "executor");
        Objects.requireNonNull(task, "task");
        Objects.requireNonNull(unit, "unit");

        // The handle is the only way to stop the loop, because the Future returned by submit is
        // discarded.
        final ScheduledHandle handle = new ScheduledHandle();

        // Runner waits for initialDelay, then loops executing task and sleeping for period
        Runnable runner = () -> {
            try {
                // Calculate the target time for the first run
                long nextRun = System.nanoTime() + unit.toNanos(initialDelay);
                // Measured right after nextRun is set, so it equals initialDelay. nextRun is kept
                // as the fixed base that each later run is counted from.
                long delay = nextRun - System.nanoTime();

                // Wait for initialDelay if needed
                if (delay > 0) {
                    // Slept in nanoseconds, so the remaining time is not truncated to whole units.
                    TimeUnit.NANOSECONDS.sleep(delay);
                }

                // Main loop
                while (!handle.isCancelled()) {
                    try {
                        // The runner holds one executor thread for as long as the loop lasts.
                        T result = task.get();
                        if (result != null && log.isTraceEnabled()) {
                            log.trace("Task result: {}", result);
                        }
                    } catch (Throwable t) {
                        // Log the error and continue scheduling
                        log.error("Scheduled task threw exception", t);
                    }

                    // Calculate next run target time
                    nextRun += unit.toNanos(period);
                    // Targets are spaced from the previous target, not from when the task ended.
                    // If a run overruns its period, later runs start back to back until the
                    // schedule catches up.
                    long sleepTime = nextRun - System.nanoTime();
                    // A zero or negative period never sleeps, so the task runs continuously.
                    if (sleepTime > 0) {
                        // Interruption here, for example from shutdownNow, leaves the loop through
                        // the InterruptedException handler.
                        TimeUnit.NANOSECONDS.sleep(sleepTime);
                    }
                }
            } catch (InterruptedException e) {
                // Restore interrupt flag and exit cleanly
                Thread.currentThread().interrupt();
                log.debug("Scheduled task interrupted");
            } catch (Throwable t) {
                // Catch any unexpected errors so they are logged instead of escaping the runner
                log.error("Unexpected error in scheduled runner", t);
            }
        };

        // Submit the runner to the provided executor
        executor.submit(runner);
        // Submitted before registering. If no executor is registered under executorName, the task
        // still runs but registry shutdown will not cancel it.
        ExecutorRegistry.registerScheduledTask(executorName, handle);
        return handle;
    }
}
