package net.mimefen.system.environment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Functional interface for resolving environment variable values.
 * The resolver allows modifying the value of an environment variable before it is assigned to a field.
 * For example, you can load the value from a file.
 */
@FunctionalInterface
public interface EnvironmentValueResolver
{
    /**
     * Resolves the value of an environment variable.
     * This method is called when an environment variable value starts with
     * one of the registered prefixes.
     *
     * @param name The name of the environment variable (e.g., "mimefen_test")
     * @param value The value without the prefix (e.g., "/path/to/file" for "file:/path/to/file")
     * @return The resolved value, or null if no value should be applied
     */
    @Nullable
    String resolve(@NotNull String name, @Nullable String value);
}
