package net.mimefen.system.environment;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;
import org.apache.commons.text.matcher.StringMatcherFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Apache commons text takes care of replacing all environment variables with <code>${xxx}</code> in a file.
 */
public class ParameterExpansion
{

    private ParameterExpansion()
    {
    }


    /**
     * Uses only the process environment; system properties are not consulted.
     */
    @NotNull
    public static String expand(@NotNull final String value, boolean useException, @NotNull final File file,
            @Nullable final Logger logger) throws IOException
    {
        return expand(value, System.getenv(), useException, file, logger);
    }

    /**
     * Replaces the environment variables in the provided value/content.
     * See also <a href="https://commons.apache.org/proper/commons-text/apidocs/org/apache/commons/text/StringSubstitutor.html">StringSubstitutor</a>
     * for property interpolation.
     *
     * @param value value with environment variables pattern
     * @param environmentVariables the environment variables
     * @param useException if an exception should be used
     * @param file The file containing the variables
     * @param logger The logger to be used for the logging. (May be <code>null</code> for no logging.)
     * @return the file content with replaced environment variables
     * @throws IOException if not all variables can be replaced
     */
    @NotNull
    public static String expand(@NotNull final String value,
                                @NotNull final Map<String, String> environmentVariables,
                                final boolean useException,
                                @NotNull final File file,
                                @Nullable final Logger logger) throws IOException {
        try {
            if (logger != null) {
                logger.info("Replacing variables in '{}'", file);
            }

            StringSubstitutor stringSubstitutor = new StringSubstitutor(environmentVariables);
            // The first pass accepts the shell-style default, e.g. ${PORT:-8080} → 8080 when PORT
            // is unset. Unresolved references stay in the text because the exception is not yet
            // enabled. Escapes ($${X}) are kept, so only the second pass turns them into text.
            stringSubstitutor.setPreserveEscapes(true);
            stringSubstitutor.setValueDelimiterMatcher(StringMatcherFactory.INSTANCE.stringMatcher(":-")); // Use ':-' as the separator for the default value
            String expandedValue = stringSubstitutor.replace(value);

            // Only the second pass can fail. It accepts ${PORT:8080}. Without useException,
            // unresolved references remain in the returned text.
            if (useException) { stringSubstitutor.setEnableUndefinedVariableException(true); }
            stringSubstitutor.setPreserveEscapes(false);
            stringSubstitutor.setValueDelimiterMatcher(StringMatcherFactory.INSTANCE.stringMatcher(":")); // Use ':' as the separator for the default value

            return stringSubstitutor.replace(expandedValue);
        } catch (IllegalArgumentException ex) {
            // StringSubstitutor signals an undefined variable with IllegalArgumentException, which
            // is rethrown here as an IOException that names the file.
            throw new IOException("Not all variables can be replaced in the file '" + file.getAbsolutePath()
                    + "'. The file still contains variables after replacement because not all required environment variables"
                    + " have been set or no default values have been defined.", ex);
        }
    }

}
