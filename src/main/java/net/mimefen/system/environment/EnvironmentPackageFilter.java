package net.mimefen.system.environment;

import org.jetbrains.annotations.NotNull;

/**
 * A filter interface for determining which packages of Java classes should be considered
 * during environment scanning.
 *
 * @see EnvironmentReader#withPackageFilter(EnvironmentPackageFilter)
 */
@FunctionalInterface
public interface EnvironmentPackageFilter
{

    /**
     * Determines whether the given class name represents a class that should be included
     * in the environment scanning process.
     * <p>If the field is of this type, the class values are read from the environment variables/system properties.
     * If the value does not match the filter, the value of the field is ignored.</p>
     *
     * @param className the fully qualified name of the field type/class to test (must not be {@code null})
     * @return {@code true} if the class should be scanned for environment variables, {@code false} otherwise
     */
    boolean test(@NotNull String className);

    /**
     * Creates a filter that accepts classes whose names start with any of the specified prefixes.
     * <p>
     * This is useful for filtering classes by package name or adding additional filters.
     * </p>
     *
     * @param prefixes the package prefixes to match against class names (must not be {@code null} or an empty array)
     * @return an environment package filter that matches the package prefixes
     * @throws IllegalArgumentException if prefixes is empty
     */
    @NotNull
    static EnvironmentPackageFilter startsWith(@NotNull String ... prefixes)
    {
        // An empty array would produce a filter that rejects every class, so it is refused when
        // the filter is created.
        if (prefixes.length == 0) {
            throw new IllegalArgumentException("At least one prefix must be provided");
        }

        // This is a plain string prefix, not a package boundary: "net.mimefen" also matches
        // "net.mimefenx.Foo".
        return className -> {
            for (String prefix : prefixes) {
                if (className.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        };
    }

    /**
     * Creates a filter that accepts all classes for environment scanning.
     * <p>
     * Use with caution, as this may cause serious problems during the scan as all
     * matching values are used during the scan.
     * </p>
     *
     * @return an environment package filter that accepts all classes
     */
    @NotNull
    static EnvironmentPackageFilter all()
    {
        // With this filter, any annotated object field, including library types, is entered during
        // a recursive scan, apart from the leaf types excluded in shouldScanRecursively.
        return className -> true;
    }

}
