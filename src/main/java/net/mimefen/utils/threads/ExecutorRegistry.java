package net.mimefen.utils.threads;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Central registry for managing multiple {@link ExecutorService} instances.
 * <p>
 * This class provides a global, thread-safe mechanism to register, manage, and
 * shut down executors in a controlled manner. Executors can be grouped
 * by shutdown priority, and each executor is given a configurable timeout to finish
 * its tasks before shutdown is forced.
 * </p>
 *
 * <p><b>Key Features:</b></p>
 * <ul>
 *   <li>Register executors with a logical name and shutdown priority.</li>
 *   <li>Optional per-executor timeout for shutdown.</li>
 *   <li>Groups executors by shutdown order and shuts them down in parallel per group.</li>
 *   <li>Waits for running tasks up to the timeout before forcing shutdown.</li>
 *   <li>Provides a JVM shutdown hook to automatically tear down all executors.</li>
 *   <li>Thread-safe registration and shutdown for concurrent usage.</li>
 * </ul>
 *
 * <p><b>Usage Example:</b></p>
 * <pre>
 * ExecutorService io = Executors.newFixedThreadPool(4);
 * ExecutorService heavy = Executors.newFixedThreadPool(2);
 *
 * ExecutorRegistry.register("ioExec", io, 0, 10L, TimeUnit.SECONDS);
 * ExecutorRegistry.register("heavyExec", heavy, 1, 30L, TimeUnit.SECONDS);
 * ExecutorRegistry.registerShutdownHook();
 * </pre>
 *
 * <p>
 * Executors will be shut down in ascending order; for executors with the same
 * shutdown order, all are shut down in parallel.
 * </p>
 *
 * <p><b>Registering Scheduled Tasks:</b></p>
 * <pre>
 * ExecutorRegistry.register("ioExec", io, 0);
 * GenericScheduler.ScheduledHandle handle = GenericScheduler.scheduleAtFixedRate(
 *     "ioExec", io, () -> "Heartbeat", 0, 1, TimeUnit.SECONDS);
 * </pre>
 * <p>
 * {@link GenericScheduler#scheduleAtFixedRate} registers its handle via
 * {@link #registerScheduledTask}. Scheduled tasks registered this way are cancelled
 * as part of the shutdown sequence of their associated executor.
 * </p>
 *
 * <p><b>Thread Safety:</b></p>
 * <ul>
 *   <li>All registrations and shutdown operations are thread-safe.</li>
 * </ul>
 *
 * @see GenericScheduler
 * @see ExecutorService
 */
public final class ExecutorRegistry {

    /** Logger for this class */
    private static final Logger log = LoggerFactory.getLogger(ExecutorRegistry.class);

    /**
     * Concurrent map of registered executors, keyed by unique name.
     * <p>Allows safe concurrent access during registration and shutdown.</p>
     */
    private static final Map<String, RegisteredExecutor> executors = new ConcurrentHashMap<>();

    /** Default shutdown timeout value. Defaults to 5 seconds. */
    private static volatile long defaultTimeout = 5;

    /** Default time unit for the shutdown timeout. Defaults to {@link TimeUnit#SECONDS}. */
    private static volatile TimeUnit defaultUnit = TimeUnit.SECONDS;

    /** Private constructor to prevent instantiation. */
    private ExecutorRegistry() {}

    /**
     * Registers an executor with the global registry using default timeout settings.
     *
     * @param name     unique name of the executor
     * @param executor the {@link ExecutorService} instance to manage
     * @param order    shutdown priority (lower numbers shut down first)
     * @throws NullPointerException if name or executor is null
     */
    public static void register(String name, ExecutorService executor, int order) {
        // Null timeout and unit select the defaults current at this moment.
        register(name, executor, order, null, null);
    }

    /**
     * Registers an executor with a global registry, using specific execution and timeout settings.
     *
     * @param name     unique name of the executor
     * @param executor the {@link ExecutorService} instance to manage
     * @param order    shutdown priority (lower numbers shut down first)
     * @param timeout  optional per-executor timeout for shutdown
     * @param unit     optional time unit for the shutdown timeout
     * @throws NullPointerException if executor or name is null
     */
    public static void register(String name, ExecutorService executor, int order,
                                Long timeout, TimeUnit unit) {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(executor, "executor");

        // Defaults are resolved now. A later setDefaultTimeout does not change executors already
        // registered.
        RegisteredExecutor reg = new RegisteredExecutor(name, executor, order,
                timeout != null ? timeout : defaultTimeout,
                unit != null ? unit : defaultUnit);

        // A second registration under the same name replaces the first. The earlier entry's
        // scheduled handles then drop out of the registry and are no longer cancelled on shutdown.
        executors.put(name, reg);
        log.info("Registered executor '{}' (order {}, timeout {} {})", name, order, reg.timeout, reg.unit);
    }

    /**
     * Registers a scheduled task handle for a specific executor, so that the task is cancelled
     * when that executor is shut down.
     * <p>If no executor with the given name is registered, a warning is logged and the handle is ignored.</p>
     *
     * @param name   unique name of the executor
     * @param handle task handle to cancel on shutdown
     */
    public static void registerScheduledTask(String name, GenericScheduler.ScheduledHandle handle) {
        // A null name throws NullPointerException here, because ConcurrentHashMap rejects null
        // keys.
        RegisteredExecutor reg = executors.get(name);
        // The executor must be registered before its tasks are scheduled. Otherwise the handle is
        // dropped, though the task keeps running.
        if (reg == null) {
            log.warn("Scheduled task registered for unknown executor '{}'", name);
            return;
        }
        reg.scheduledHandles.add(handle);
        log.debug("Registered scheduled task for executor '{}'", name);
    }

    /**
     * Sets the default shutdown timeout for executors registered in the future.
     *
     * @param timeout default timeout value
     * @param unit    time unit for the timeout
     */
    public static void setDefaultTimeout(long timeout, TimeUnit unit) {
        // Only affects later register calls that pass null timeout or unit.
        defaultTimeout = timeout;
        defaultUnit = unit;
    }

    /**
     * Registers a JVM shutdown hook which will shut down all registered executors
     * when the JVM terminates normally or via SIGINT/SIGTERM.
     *
     * <p>Executors are shut down in ascending order of priority,
     * with all executors in the same group shutting down in parallel.</p>
     */
    public static void registerShutdownHook() {
        // Each call adds a separate hook thread, and each one runs shutdownAll.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            log.info("JVM shutdown hook triggered...");
            shutdownAll();
        }, "ExecutorRegistry-ShutdownHook"));
    }

    /**
     * Shuts down all registered executors gracefully.
     * <p>
     * Executors are grouped by shutdown order and shut down in ascending order.
     * If tasks do not terminate within the configured timeout, the executor is
     * forcibly shut down.
     * </p>
     */
    public static void shutdownAll() {
        if (executors.isEmpty()) {
            log.info("No executors registered for shutdown.");
            return;
        }

        log.info("Shutting down {} executors...", executors.size());

        // Groups a snapshot of the current registrations. TreeMap keeps orders ascending, so order
        // 0 is handled before order 1. Entries stay registered after shutdown.
        Map<Integer, List<RegisteredExecutor>> grouped =
                executors.values().stream()
                        .collect(Collectors.groupingBy(
                                reg -> reg.order,
                                TreeMap::new,
                                Collectors.toList()));

        for (Map.Entry<Integer, List<RegisteredExecutor>> entry : grouped.entrySet()) {
            int order = entry.getKey();
            List<RegisteredExecutor> group = entry.getValue();

            log.info("Shutting down executor group order {} ({} executors) in parallel...", order, group.size());

            // runAsync without an executor runs on the common ForkJoinPool. Each executor in a
            // group waits out its own timeout in parallel, so a group takes about as long as its
            // slowest member.
            List<CompletableFuture<Void>> futures = group.stream()
                    .map(reg -> CompletableFuture.runAsync(reg::shutdown))
                    .collect(Collectors.toList());

            // Blocks until the whole group is done before the next order starts. A runtime
            // exception from any shutdown is rethrown here as CompletionException and ends the
            // loop.
            CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
        }

        log.info("All executors shut down.");
    }

    /**
     * Internal wrapper for a registered executor,
     * holding its name, instance, shutdown order, and timeout configuration.
     */
    private static final class RegisteredExecutor {
        final String name;
        final ExecutorService executor;
        final int order;
        final long timeout;
        final TimeUnit unit;
        /**
         * Copy-on-write, so handles can be added while shutdown iterates over a snapshot.
         */
        final List<GenericScheduler.ScheduledHandle> scheduledHandles = new CopyOnWriteArrayList<>();

        RegisteredExecutor(String name, ExecutorService executor, int order,
                           long timeout, TimeUnit unit) {
            this.name = name;
            this.executor = executor;
            this.order = order;
            this.timeout = timeout;
            this.unit = unit;
        }

        /**
         * Cancels registered scheduled tasks and initiates graceful shutdown of this executor
         * using its configured timeout.
         * <p>
         * If tasks do not complete within the timeout, shutdown is forced.
         * </p>
         */
        void shutdown() {
            log.info("Shutting down executor '{}' (order {}, timeout {} {})", name, order, timeout, unit);
            // Handles are cancelled before executor.shutdown. A scheduler runner then leaves its
            // loop at its next check instead of holding the executor until the timeout forces it.
            for (GenericScheduler.ScheduledHandle handle : scheduledHandles) {
                handle.cancel();
            }

            // Accepts no new tasks but does not interrupt running ones. That is left to
            // shutdownNow after the timeout.
            executor.shutdown();
            try {
                if (!executor.awaitTermination(timeout, unit)) {
                    log.warn("Executor '{}' did not terminate in {} {}, forcing shutdown...", name, timeout, unit);
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag before forcing shutdown, so the caller can still see
                // the interrupt.
                Thread.currentThread().interrupt();
                log.error("Shutdown interrupted for executor '{}'", name);
                executor.shutdownNow();
            }

            log.info("Executor '{}' shutdown complete.", name);
        }
    }
}
