package net.mimefen.utils.retry;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Retry strategy with a fixed delay between attempts.
 * Optionally adds random jitter (0–200 ms) to reduce synchronized retries.
 */
public class FixedDelay implements RetryDelay {

    private final long fixedDelayMillis;
    private final boolean jitter;

    public FixedDelay(long fixedDelayMillis, boolean jitter) {
        this.fixedDelayMillis = fixedDelayMillis;
        this.jitter = jitter;
    }

    @Override
    public long getDelayMillis(int attempt) {
        long delay = fixedDelayMillis;
        if (jitter) {
            delay += ThreadLocalRandom.current().nextLong(0, 201);
        }
        return delay;
    }

}
