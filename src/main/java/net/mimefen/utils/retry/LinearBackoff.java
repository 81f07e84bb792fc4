/*
 * Computes a retry delay that grows by the base delay with each attempt, is capped at the maximum,
 * and optionally gets jitter.
 */
package net.mimefen.utils.retry;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Linear backoff strategy: delay increases linearly with each attempt.
 * Optional jitter adds random 0–200 ms.
 */
public class LinearBackoff implements RetryDelay {

    private final long baseDelayMillis;
    private final long maxDelayMillis;
    private final boolean jitter;

    public LinearBackoff(long baseDelayMillis, long maxDelayMillis, boolean jitter) {
        this.baseDelayMillis = baseDelayMillis;
        this.maxDelayMillis = maxDelayMillis;
        this.jitter = jitter;
    }

    @Override
    public long getDelayMillis(int attempt) {
        // With base 500 and max 5000, attempt 3 gives 1500, and attempt 12 gives 6000, which is
        // capped to 5000. Jitter can then add up to 200 ms.
        long delay = Math.min(maxDelayMillis, baseDelayMillis * attempt);
        if (jitter) delay += ThreadLocalRandom.current().nextLong(0, 201);
        return delay;
    }
}
