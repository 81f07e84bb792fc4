/*
 * Holds how often a storage provider's health is probed, in milliseconds.
 */
package net.mimefen.provider;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Settings of the health probe of a storage provider.
 */
public class StorageProviderCheck {

    /**
     * Default interval between two probes: one minute.
     */
    public static final long INTERVAL_DEFAULT = 60_000;

    @JsonProperty("interval")
    private long interval;

    public StorageProviderCheck() {
        // Jackson builds the object through this constructor and then sets only the fields
        // present, so JSON without "interval" keeps the one-minute default.
        this(INTERVAL_DEFAULT);
    }

    /**
     * @param interval milliseconds between two probes, also the delay before the first
     */
    public StorageProviderCheck(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }
}
