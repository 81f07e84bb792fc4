/*
 * Adds two things to the storage client base: an endpoint URI parsed from the settings url, an
 * HTTP client taken from a ClientContext, and a retry loop around storage calls. execute runs an
 * action against the shared client. executeStreaming opens a fresh isolated context on each
 * attempt and closes it afterwards. Both paths go through the private loop, which retries failures
 * until the configured attempt limit and sleeps the strategy's delay in short slices that watch
 * the shutdown latch.
 */
package net.mimefen.document.storage;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import net.mimefen.utils.retry.RetryConfig;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FileStorageClient<T_CLIENT, T_HTTP_CLIENT, T_SETTINGS extends FileStorageSettings> extends AbstractStorageClient<T_CLIENT, T_SETTINGS> {

    /**
     * AutoCloseable so that executeStreaming can open and close an isolated context with
     * try-with-resources.
     */
    protected interface ClientContext<T_CONTEXT_CLIENT, T_CONTEXT_HTTP_CLIENT> extends AutoCloseable {

        @NotNull
        T_CONTEXT_CLIENT client();

        @NotNull
        T_CONTEXT_HTTP_CLIENT http();
    }
    private static final Logger LOGGER = LoggerFactory.getLogger(FileStorageClient.class);
    private final URI endpoint;
    private final T_HTTP_CLIENT httpClient;

    protected FileStorageClient(@NotNull ClientContext<? extends T_CLIENT, ? extends T_HTTP_CLIENT> clientContext, @NotNull T_SETTINGS settings) throws Exception {
        super(clientContext.client(), settings);
        // The URI constructor throws URISyntaxException on a malformed url, which makes
        // construction fail.
        this.endpoint = new URI(settings.getUrl());
        this.httpClient = clientContext.http();
    }

    @NotNull
    public URI getEndpoint() {
        return endpoint;
    }

    public T_HTTP_CLIENT getHttpClient() {
        return httpClient;
    }

    @NotNull
    protected abstract ClientContext<? extends T_CLIENT, ? extends T_HTTP_CLIENT> createIsolatedClient() throws Exception;

    @FunctionalInterface
    public interface ThrowingFunction<R> {

        R apply() throws Exception;
    }

    @NotNull
    public <R> R execute(@NotNull ThrowingFunction<R> action, @NotNull RetryConfig retryConfig) throws Exception {
        return this.execute(action, retryConfig, false);
    }

    @FunctionalInterface
    public interface ThrowingStreamingFunction<T, R> {

        R apply(T client) throws Exception;
    }

    public <R> R executeStreaming(@NotNull ThrowingStreamingFunction<T_CLIENT, R> action, @NotNull RetryConfig retryConfig) throws Exception {
        return this.execute(() -> {
            // Each attempt creates its own context and closes it even when the action throws, so a
            // retry never reuses the context of a failed attempt.
            try (final ClientContext<? extends T_CLIENT, ? extends T_HTTP_CLIENT> isolatedClient = createIsolatedClient()) {
                return action.apply(isolatedClient.client());
            }
        }, retryConfig, true);
    }

    private <R> R execute(@NotNull ThrowingFunction<R> action, @NotNull RetryConfig retryConfig, boolean useIsolatedClient) throws Exception {
        // Counts failures. With getMaxAttempts() of 3 the action runs at most 4 times: the fourth
        // failure makes attempt 4, which is greater than 3, so the error is thrown.
        int attempt = 0;
        long delaySum = 0;
        String actionType = useIsolatedClient ? "streaming" : "standard";

        while (true) {
            try {
                final R result = action.apply();
                // Logged only when success came after at least one retry.
                if (LOGGER.isWarnEnabled() && attempt > 0) {
                    LOGGER.warn("{}: Successful {} retry ({}) (attempt {}; delay sum: {})",
                            getName(), actionType, Thread.currentThread().getName() + "#" + Thread.currentThread().threadId(), attempt, delaySum);
                }
                return result;
            } catch (Exception e) {
                // During shutdown or on interruption the error is rethrown at once, without
                // counting or sleeping.
                if (isShuttingDown() || Thread.currentThread().isInterrupted() || e instanceof InterruptedException) {
                    throw e;
                }
                attempt++;
                if (LOGGER.isWarnEnabled() && !Thread.currentThread().isInterrupted()) {
                    LOGGER.warn("{}: Retry {} command execution ({}) (attempt {}; delay sum: {}): {}",
                            getName(), actionType, Thread.currentThread().getName() + "#" + Thread.currentThread().threadId(), attempt, delaySum, e.getMessage());
                }
                if (attempt > retryConfig.getMaxAttempts()) {
                    if (LOGGER.isWarnEnabled() && !Thread.currentThread().isInterrupted()) {
                        LOGGER.warn("{}: Maximum {} command retries exceeded ({}) (delay sum: {})",
                                getName(), actionType, Thread.currentThread().getName() + "#" + Thread.currentThread().threadId(), delaySum);
                    }
                    throw e;
                }
                // The strategy receives the retry number, which is 1 for the first retry.
                long delay = retryConfig.getStrategy().getDelayMillis(attempt);
                delaySum += delay;
                // This runs inside the catch block, so an InterruptedException from the sleep
                // leaves execute in place of the original error.
                sleepRetry(delay);
            }
        }
    }

    private void sleepRetry(long delay) throws InterruptedException {
        long totalSlept = 0;
        // Example: a delay of 250 sleeps in chunks of 100, 100 and 50. The latch is checked before
        // each chunk, so shutdown is noticed within about 100 ms.
        while (totalSlept < delay) {
            if (isShuttingDown()) {
                throw new InterruptedException("Server is shutting down");
            }
            long sleepChunk = Math.min(100, delay - totalSlept);
            try {
                TimeUnit.MILLISECONDS.sleep(sleepChunk);
                totalSlept += sleepChunk;
            } catch (InterruptedException ie) {
                // Restores the interrupt flag that the sleep cleared, so callers can still see it.
                Thread.currentThread().interrupt();
                throw new InterruptedException("Interrupted during retry sleep");
            }
        }
    }

}
