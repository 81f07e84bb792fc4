/*
 * Computes a retry delay as the base delay times a Fibonacci multiplier for the attempt number,
 * capped at the maximum, with optional random jitter.
 */
package net.mimefen.utils.retry;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Fibonacci backoff strategy: delay follows the Fibonacci sequence multiplied by a base delay.
 * Optionally adds random jitter (0–200 ms).
 */
public class FibonacciBackoff implements RetryDelay {

    private final long baseDelayMillis;
    private final long maxDelayMillis;
    private final boolean jitter;

    public FibonacciBackoff(long baseDelayMillis, long maxDelayMillis, boolean jitter) {
        this.baseDelayMillis = baseDelayMillis;
        this.maxDelayMillis = maxDelayMillis;
        this.jitter = jitter;
    }

    @Override
    public long getDelayMillis(int attempt) {
        // Attempts 1 and below return the base delay without comparing it to the maximum.
        if (attempt <= 1) return applyJitter(baseDelayMillis);
        long fibPrev = 1, fibCurr = 1;
        // The multipliers for attempts 2, 3, 4, 5 and 6 are 1, 2, 3, 5 and 8. With base 500 and
        // max 5000, attempt 6 gives 4000, and attempt 7 gives 6500, which is capped to 5000.
        for (int i = 2; i < attempt; i++) {
            long next = fibPrev + fibCurr;
            fibPrev = fibCurr;
            fibCurr = next;
        }
        long delay = Math.min(maxDelayMillis, baseDelayMillis * fibCurr);
        return applyJitter(delay);
    }

    /**
     * Both return paths use this so that jitter is applied after any cap.
     */
    private long applyJitter(long delay) {
        if (!jitter) return delay;
        return delay + ThreadLocalRandom.current().nextLong(0, 201);
    }
}
