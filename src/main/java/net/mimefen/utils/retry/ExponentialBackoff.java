/*
 * Computes a retry delay that doubles with each attempt from the base delay, is capped at the
 * maximum, and optionally gets random jitter.
 */
package net.mimefen.utils.retry;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Exponential backoff strategy: delay increases exponentially with each attempt.
 * Optional jitter adds random 0–200 ms.
 */
public class ExponentialBackoff implements RetryDelay {

    private final long baseDelayMillis;
    private final long maxDelayMillis;
    private final boolean jitter;

    public ExponentialBackoff(long baseDelayMillis, long maxDelayMillis, boolean jitter) {
        this.baseDelayMillis = baseDelayMillis;
        this.maxDelayMillis = maxDelayMillis;
        this.jitter = jitter;
    }

    @Override
    public long getDelayMillis(int attempt) {
        // Attempt n gives base × 2^(n-1). With base 500 and max 5000, attempt 4 gives 4000, and
        // attempt 5 gives 8000, which is capped to 5000.
        long delay = Math.min(maxDelayMillis, baseDelayMillis * (1L << (attempt - 1)));
        // Jitter is added after the cap, so the result can exceed the maximum by up to 200 ms.
        if (jitter) delay += ThreadLocalRandom.current().nextLong(0, 201);
        return delay;
    }
}
