package net.mimefen.utils.retry;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Quadratic backoff strategy: delay increases with the square of the attempt number.
 * Optional jitter adds randomness (0–200 ms) to avoid synchronized retries.
 */
public class QuadraticBackoff implements RetryDelay {

    private final long baseDelayMillis;
    private final long maxDelayMillis;
    private final boolean jitter;

    public QuadraticBackoff(long baseDelayMillis, long maxDelayMillis, boolean jitter) {
        this.baseDelayMillis = baseDelayMillis;
        this.maxDelayMillis = maxDelayMillis;
        this.jitter = jitter;
    }

    @Override
    public long getDelayMillis(int attempt) {
        // Base 500 gives 500, 2000 and 4500 for attempts 1 to 3. Attempt 4 yields 8000, which the
        // next line caps.
        long delay = baseDelayMillis * attempt * attempt;
        delay = Math.min(delay, maxDelayMillis);

        if (jitter) {
            // Jitter is added after the cap, so the result can exceed maxDelayMillis by up to 200
            // ms.
            delay += ThreadLocalRandom.current().nextLong(0, 201);
        }

        return delay;
    }
}
