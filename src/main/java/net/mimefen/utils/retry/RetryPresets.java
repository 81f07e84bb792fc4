package net.mimefen.utils.retry;

/**
 * Central registry for default retry delay strategies.
 * <p>
 * Provides predefined, reusable default RetryDelay implementations
 * so all modules share the same baseline behavior.
 * </p>
 */
public final class RetryPresets {

    /**
     * Only static factories. Each one returns a new instance whose fields are final.
     */
    private RetryPresets() {
        // Utility class
    }

    // -------------------- LINEAR DEFAULTS --------------------

    public static RetryDelay linearDefault() {
        // Reaches the 5 s cap at attempt 10 (500 × 10).
        return new LinearBackoff(500, 5_000, true);
    }

    // -------------------- EXPONENTIAL DEFAULTS --------------------

    public static RetryDelay exponentialDefault() {
        // Reaches the 5 s cap at attempt 5, where 8000 is cut to 5000.
        return new ExponentialBackoff(500, 5_000, true);
    }

    // -------------------- FIBONACCI DEFAULTS --------------------

    public static RetryDelay fibonacciDefault() {
        // Runs 500, 500, 1000, 1500, 2500, 4000, then is capped at attempt 7 (6500 cut to 5000).
        return new FibonacciBackoff(500, 5_000, true);
    }

    // -------------------- QUADRATIC DEFAULTS --------------------

    public static RetryDelay quadraticDefault() {
        // Reaches the 5 s cap at attempt 4, where 8000 is cut to 5000.
        return new QuadraticBackoff(500, 5_000, true);
    }

    // -------------------- FIXED DELAY DEFAULTS --------------------

    public static RetryDelay fixedDefault() {
        // Every delay lies between 1000 and 1200 ms.
        return new FixedDelay(1000, true);
    }

}
