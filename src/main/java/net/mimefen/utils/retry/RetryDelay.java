package net.mimefen.utils.retry;

/**
 * Strategy interface for determining the delay before the next retry attempt.
 * <p>
 * Implemented by specific delay strategies such as
 * {@link ExponentialBackoff}, {@link FixedDelay}, etc.
 * </p>
 *
 * <p>
 * Typically used by {@link RetryConfig} to compute delay between retry attempts.
 * </p>
 */
public interface RetryDelay {

    /**
     * Computes the delay in milliseconds before the next retry attempt.
     *
     * @param attempt the current attempt number (1-based)
     * @return the delay in milliseconds before retrying
     */
    long getDelayMillis(int attempt);

}
