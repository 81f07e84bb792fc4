package net.mimefen.system.environment;

import org.jetbrains.annotations.NotNull;

/**
 * A filter interface for determining which environment variable or system property keys should be included
 * during environment scanning.
 * <p>
 * This functional interface allows for flexible filtering of keys based on various patterns.
 * </p>
 *
 * @see EnvironmentReader#withEnvironmentKeyFilter(EnvironmentKeyFilter)
 * @see EnvironmentReader#withPropertiesKeyFilter(EnvironmentKeyFilter)
 */
@FunctionalInterface
public interface EnvironmentKeyFilter
{

    /**
     * Determines whether the given environment key should be included in the scanning process.
     * <p>
     * The key is provided in its lowercase form as used internally by the scanner.
     * </p>
     *
     * @param key the environment variable or system property key to test (lowercase, must not be {@code  null})
     * @return {@code true} if the key should be included in the scan, {@code false} otherwise
     */
    boolean test(@NotNull String key);

    /**
     * Creates a filter for environment variables that start with the prefix "mimefen_".
     * <p>
     * This is the default filter used for environment variables when no custom filter is specified.
     * </p>
     *
     * @return an environment key filter for "mimefen_" prefixed keys
     */
    @NotNull
    static EnvironmentKeyFilter forEnvironmentVariables()
    {
        // Keys are lowercased before testing, so both MIMEFEN_PORT and mimefen_port pass this
        // filter.
        return startsWith("mimefen_");
    }

    /**
     * Creates a filter for system properties that start with the prefix "mimefen.".
     * <p>
     * This is the default filter used for system properties when no custom filter is specified.
     * </p>
     *
     * @return an environment key filter for "mimefen." prefixed keys
     */
    @NotNull
    static EnvironmentKeyFilter forSystemProperties()
    {
        // The dot matches the property form, e.g. -Dmimefen.server.port, whereas environment
        // variables use the underscore form.
        return startsWith("mimefen.");
    }

    /**
     * Creates a filter that accepts only keys starting with the specified prefix.
     * <p>
     * Note that the filter does not respect the case of the prefix, as the environment
     * keys are always stored in lowercase format.
     * </p>
     *
     * @param prefix the prefix that keys must start with (should be lowercase, must not be {@code null})
     * @return an environment key filter that matches the prefix
     */
    @NotNull
    static EnvironmentKeyFilter startsWith(@NotNull String prefix)
    {
        // String.startsWith is case-sensitive and keys arrive lowercased, so a prefix containing
        // uppercase letters never matches anything.
        return key -> key.startsWith(prefix);
    }

    /**
     * Creates a filter that accepts keys starting with any of the specified prefixes.
     * <p>
     * Note that this filter does not respect the case of the prefixes, as the environment
     * keys are always stored in lowercase format.
     * </p>
     *
     * @param prefixes the prefixes that keys must start with (should be lowercase, must not be {@code null} or empty)
     * @return an environment key filter that matches any of the prefixes
     * @throws IllegalArgumentException if prefixes is empty
     */
    @NotNull
    static EnvironmentKeyFilter startsWith(@NotNull String ... prefixes)
    {
        // An empty array would produce a filter that rejects every key, so it is refused when the
        // filter is created.
        if (prefixes.length == 0) {
            throw new IllegalArgumentException("At least one prefix must be provided");
        }

        // The prefixes array is captured as passed, so later changes to that array change what
        // this filter accepts.
        return key -> {
            for (String prefix : prefixes) {
                if (key.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        };
    }

    /**
     * Creates a filter that accepts all environment variable or system property keys.
     * <p>
     * Use with caution, as this may cause serious problems during the scan as all
     * matching values are used during the scan.
     * </p>
     *
     * @return an environment key filter that accepts all environment or system properties
     */
    @NotNull
    static EnvironmentKeyFilter all()
    {
        // Every lowercased key passes, so unrelated variables such as path or home can be applied
        // to fields whose names match them.
        return key -> true;
    }

}
