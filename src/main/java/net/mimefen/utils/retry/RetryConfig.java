package net.mimefen.utils.retry;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration for applying a retry mechanism.
 * <p>
 * Specifies the maximum number of retry attempts and the delay strategy,
 * which can be one of {@link ExponentialBackoff}, {@link FibonacciBackoff},
 * {@link LinearBackoff}, {@link QuadraticBackoff} or {@link FixedDelay}.
 * </p>
 */
public class RetryConfig {

    /** Maximum number of retry attempts (including the initial attempt). */
    protected int maxAttempts;

    /** Delay strategy to use between retries. */
    protected RetryDelay strategy;

    /**
     * Constructs a new {@code RetryConfig} with the given parameters.
     *
     * @param maxAttempts maximum number of attempts before giving up
     * @param strategy    delay strategy to use for retries, must not be null
     */
    public RetryConfig(int maxAttempts, @NotNull RetryDelay strategy) {
        // Both values are stored as given and not checked.
        this.maxAttempts = maxAttempts;
        this.strategy = strategy;
    }

    /**
     * Creates a default {@code RetryConfig} with 5 attempts and an exponential backoff
     * with 500 ms base delay, 30 s as maximum and jitter enabled.
     *
     * @return a default {@code RetryConfig} instance
     */
    public static RetryConfig createDefault() {
        // Before jitter, delays for attempts 1 to 5 are 500, 1000, 2000, 4000 and 8000 ms. The 30
        // s cap is first hit at attempt 7 (32000).
        return new RetryConfig(5, new ExponentialBackoff(500, 30_000, true));
    }

    /**
     * Returns the maximum number of retry attempts.
     *
     * @return maximum number of attempts
     */
    public int getMaxAttempts() {
        return maxAttempts;
    }

    /**
     * Returns the delay strategy used between retries.
     *
     * @return the delay strategy, never null
     */
    public @NotNull RetryDelay getStrategy() {
        return strategy;
    }
}
