package net.mimefen.system.environment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;
import org.slf4j.Logger;

/**
 * The scanner scans all fields that are annotated with {@link Environment} recursively and to apply environment
 * variables to the fields.
 */
public class EnvironmentReader
{

    /**
     * Stays null until withLogger() is called. Every log call checks for null, so the reader works
     * silently without a logger.
     */
    private Logger LOGGER = null;

    private Map<String, String> sourceEnvironmentMap;
    private Properties sourceSystemProperties;
    private final Map<String, String> environmentMap = new HashMap<>();
    private final Map<String, String> propertiesMap = new HashMap<>();
    /**
     * A HashMap, so when several prefixes match one value, which resolver wins depends on map
     * iteration order and is not fixed.
     */
    private final Map<String, EnvironmentValueResolver> valueResolvers = new HashMap<>();

    /**
     * Determines whether a scan is performed recursively.
     * This variable is automatically set to <code>true</code> if the root object
     * is annotated with {@link EnvironmentRoot} and the recursive value is set to <code>true</code>.
     */
    private boolean isScanRecursive = false;

    /**
     * Only types whose class name starts with this string are entered during a recursive scan.
     */
    private EnvironmentPackageFilter environmentPackageFilter = EnvironmentPackageFilter.startsWith("net.mimefen");
    private EnvironmentKeyFilter environmentKeyFilter = EnvironmentKeyFilter.forEnvironmentVariables();
    private EnvironmentKeyFilter propertiesKeyFilter = EnvironmentKeyFilter.forSystemProperties();

    private final Object instance;

    /**
     * name is the lowercased, dotted lookup key including the prefix. value is null when neither
     * source contains the key.
     */
    private record EnvValue(@NotNull String name, @Nullable String value) { }

    /**
     * Creates a new scanner instance to scan and fill the annotated fields of the provided instance.
     *
     * @param instance the instance to be scanned and populated
     * @return a new EnvironmentReader instance
     */
    @NotNull
    public static EnvironmentReader forInstance(@NotNull final Object instance)
    {
        return new EnvironmentReader(instance, null, null);
    }

    /**
     * Constructor of the scanner instance.
     *
     * @param instance the instance to be scanned and populated
     * @param environmentMap custom environment variables map to use instead of system environment (typically for testing)
     * @param systemProperties custom system properties to use instead of system properties (typically for testing)
     */
    private EnvironmentReader(@NotNull final Object instance,
                              @Nullable final Map<String, String> environmentMap,
                              @Nullable final Properties systemProperties)
    {
        this.instance = instance;
        // Both sources are read only when scan() builds its lookup maps, so later changes to
        // system properties are picked up by the next scan().
        this.sourceEnvironmentMap = environmentMap == null ? System.getenv() : environmentMap;
        this.sourceSystemProperties = systemProperties == null ? System.getProperties() : systemProperties;

        registerDefaultFileResolver();
    }

    /**
     * Registers the default file resolver that reads values from files.
     * If an environment variable contains a value starting with "file:", the remaining part
     * is treated as a file path and the file's contents are used as the value.
     */
    private void registerDefaultFileResolver()
    {
        // Registered in the constructor, so withValueResolver("file:", ...) replaces this
        // resolver. Returning null leaves the field unchanged.
        valueResolvers.put("file:", (name, value) ->
        {
            if (StringUtils.isEmpty(value)) {
                if (LOGGER != null) {
                    LOGGER.warn("The environment variable '{}' has 'file:' prefix but no file path specified", name);
                }
                return null;
            }

            try {
                final Path path = Paths.get(value);
                // The content is trimmed, so a file holding "secret\n" yields "secret".
                return Files.readString(path, StandardCharsets.UTF_8).trim();
            } catch (IOException e) {
                if (LOGGER != null) {
                    LOGGER.error("Failed to read file '{}' for environment variable '{}': {}",
                        value, name, e.getMessage());
                }
                return null;
            }
        });
    }

    /**
     * Sets the logger for logging scan operations and messages.
     *
     * @param logger the logger to use, must not be {@code null}
     * @return this EnvironmentReader instance for method chaining
     */
    @NotNull
    public EnvironmentReader withLogger(@NotNull Logger logger)
    {
        this.LOGGER = logger;
        return this;
    }

    /**
     * Sets a custom environment variables map to use instead of the system environment.
     * This method is typically used for testing purposes to provide controlled environment values.
     *
     * @param environmentMap the map of environment variables to use, must not be {@code null}
     * @return this EnvironmentReader instance for method chaining
     */
    @TestOnly
    @NotNull
    public EnvironmentReader withEnvironment(@NotNull final Map<String, String> environmentMap)
    {
        this.sourceEnvironmentMap = environmentMap;
        return this;
    }

    /**
     * Sets custom system properties to use instead of the actual system properties.
     * This method is typically used for testing purposes to provide controlled property values.
     *
     * @param systemProperties the properties to use, must not be {@code null}
     * @return this EnvironmentReader instance for method chaining
     */
    @TestOnly
    @NotNull
    public EnvironmentReader withProperties(@NotNull final Properties systemProperties)
    {
        this.sourceSystemProperties = systemProperties;
        return this;
    }

    /**
     * Sets a filter to determine which Java packages should be scanned for environment variables.
     * <p>
     * This controls which classes are examined for {@link Environment} annotations during scanning.
     * Only fields whose types match this filter will be scanned if the recursive scanning is enabled.
     * </p>
     *
     * @param environmentPackageFilter the filter to determine which packages should be scanned, must not be {@code null}
     * @return this EnvironmentReader instance for method chaining
     * @see EnvironmentPackageFilter#startsWith(String ...)
     * @see EnvironmentPackageFilter#all()
     */
    @NotNull
    public EnvironmentReader withPackageFilter(@NotNull final EnvironmentPackageFilter environmentPackageFilter)
    {
        this.environmentPackageFilter = environmentPackageFilter;
        return this;
    }

    /**
     * Sets a filter to determine which environment variables should be considered during the scan.
     * <p>
     * This allows filtering environment variables based on their names, such as only including
     * variables with a specific prefix or excluding certain variables.
     * The filter only considers the keys of environment variables.
     * The filter does not respect the case of the keys.
     * </p>
     *
     * @param filter the filter to apply to environment variable keys, must not be {@code null}
     * @return this EnvironmentReader instance for method chaining
     * @see EnvironmentKeyFilter#forEnvironmentVariables() Default filter
     */
    @NotNull
    public EnvironmentReader withEnvironmentKeyFilter(@NotNull EnvironmentKeyFilter filter)
    {
        this.environmentKeyFilter = filter;
        return this;
    }

    /**
     * Sets a filter to determine which system properties should be considered during the scan.
     * <p>
     * This allows filtering system properties based on their keys, such as only including
     * properties with a specific prefix or excluding certain properties.
     * The filter only considers the keys of system properties.
     * The filter does not respect the case of the keys.
     * </p>
     *
     * @param filter the filter to apply to system property keys, must not be {@code null}
     * @return this EnvironmentReader instance for method chaining
     * @see EnvironmentKeyFilter#forSystemProperties() Default filter
     */
    @NotNull
    public EnvironmentReader withPropertiesKeyFilter(@NotNull final EnvironmentKeyFilter filter)
    {
        this.propertiesKeyFilter = filter;
        return this;
    }

    /**
     * Adds a value resolver for environment variables with a specific prefix.
     * If an environment variable's value starts with the specified prefix,
     * the resolver is called to transform the value.
     *
     * @param prefix the prefix to match (case-sensitive), must not be {@code null} or empty
     * @param resolver the resolver function, must not be {@code null}
     * @return this EnvironmentReader instance for method chaining
     * @throws IllegalArgumentException if prefix is {@code null} or empty
     */
    @NotNull
    public EnvironmentReader withValueResolver(
        @NotNull String prefix,
        @NotNull EnvironmentValueResolver resolver)
    {
        // startsWith("") is true for every value, so an empty prefix would send all values to this
        // resolver.
        if (StringUtils.isEmpty(prefix)) {
            throw new IllegalArgumentException("Prefix must not be null or empty");
        }
        this.valueResolvers.put(prefix, resolver);
        return this;
    }

    /**
     * Scans all fields annotated with {@link Environment} and {@link EnvironmentRoot}
     *
     * @return the scanner instance
     */
    @NotNull
    public EnvironmentReader scan()
    {
        // The lookup maps are rebuilt on each call, so the filters and sources in effect at this
        // point are the ones used, and scan() can be repeated.
        this.environmentMap.clear();
        this.propertiesMap.clear();

        addToMapLowerCase(this.environmentMap, this.sourceEnvironmentMap, this.environmentKeyFilter);
        addToMapLowerCase(this.propertiesMap, this.sourceSystemProperties, this.propertiesKeyFilter);

        internalScan(this.instance, "", true);

        return this;
    }

    /**
     * Adds environment variables to a lowercase map for case-insensitive matching.
     * <p>
     * The property keys are converted to lowercase and all values are preserved.
     * This method applies the specified key filter to include only matching properties.
     * </p>
     *
     * @param targetMap the map to add lowercase properties to, must not be {@code null}
     * @param map the environment variables map, must not be {@code null}
     * @param filter the key filter to apply
     */
    private void addToMapLowerCase(
        @NotNull Map<String, String> targetMap,
        @NotNull Map<String, String> map,
        @NotNull EnvironmentKeyFilter filter)
    {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Keys that differ only in case collapse into one entry, and the last one iterated
            // wins.
            final var key = entry.getKey().toLowerCase();
            if (filter.test(key)) {
                targetMap.put(key, entry.getValue());
            }
        }
    }

    /**
     * Adds system properties to a lowercase map for case-insensitive matching.
     * <p>
     * Properties keys are converted to lowercase using their string representation
     * and all values are preserved. This method applies the specified key filter
     * to include only matching properties.
     * </p>
     *
     * @param targetMap the map to add lowercase properties to, must not be {@code null}
     * @param properties the system properties, must not be {@code null}
     * @param filter the key filter to apply
     */
    private void addToMapLowerCase(
            @NotNull final Map<String, String> targetMap,
            @NotNull final Properties properties,
            @NotNull final EnvironmentKeyFilter filter)
    {
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            // String.valueOf also handles keys or values that are not strings.
            final String keyLowerCase = String.valueOf(entry.getKey()).toLowerCase();
            if (filter.test(keyLowerCase)) {
                targetMap.put(keyLowerCase, String.valueOf(entry.getValue()));
            }
        }
    }

    /**
     * Walks annotated fields and accumulates a dotted prefix per nesting level. For example, root
     * prefix "mimefen", nested field "server" and leaf "port" produce the lookup key
     * "mimefen.server.port".
     */
    private void internalScan(@NotNull final Object instance, @NotNull String prefix, boolean isTopLevel)
    {
        if (isTopLevel) {
            EnvironmentRoot environmentRoot = instance.getClass().getAnnotation(EnvironmentRoot.class);
            if (environmentRoot != null && StringUtils.isNotEmpty(environmentRoot.prefix())) {
                // Case-insensitive check: "mimefen" becomes "mimefen.", while "mimefen." and
                // "MIMEFEN." stay as given.
                prefix = Strings.CI.appendIfMissing(environmentRoot.prefix(), ".");
            }
            if (environmentRoot != null && environmentRoot.recursive()) {
                // Recursion is decided only by the root's annotation. Nested instances are never
                // top level, so their own EnvironmentRoot is ignored.
                this.isScanRecursive = true;
            }
        }

        // Includes inherited fields, including private ones declared in superclasses.
        List<Field> fields = FieldUtils.getAllFieldsList(instance.getClass());
        StringBuilder prefixBuilder = new StringBuilder(prefix);

        for (Field field : fields) {
            if (!field.isAnnotationPresent(Environment.class)) {
                continue;
            }

            Environment environment = field.getAnnotation(Environment.class);
            if (environment == null) {
                continue;
            }

            // Nested object fields are recursed into instead of being assigned. With recursion
            // off, every annotated field goes through applyFieldValue().
            if (isScanRecursive && shouldScanRecursively(field)) {
                try {
                    if (!field.trySetAccessible()) {
                        if (LOGGER != null) {
                            LOGGER.warn("The value of the field '{}' in the instance class '{}' "
                                    + "cannot be retrieved because the field cannot be set to accessible",
                                    field.getName(), instance.getClass().getSimpleName());
                        }
                        continue;
                    }

                    Object instanceValue = field.get(instance);
                    EnvironmentInstance envInstance = environment.instance();

                    // force replaces an existing value. create only fills a null field.
                    boolean shouldCreate = (instanceValue == null && envInstance.create()) || envInstance.force();

                    if (shouldCreate) {
                        // The variable named after the object field itself supplies the argument
                        // for the factory method.
                        EnvValue envValue = findFieldValue(field, environment, prefixBuilder);

                        String parameter = envValue.value;
                        if (parameter == null) {
                            parameter = StringUtils.isNotEmpty(envInstance.parameter()) ? envInstance.parameter() : "";
                        }

                        // instanceValue takes the conversion result, so a null result also skips
                        // the nested scan below, even when the field already held an object.
                        instanceValue = convertToFieldType(field, envInstance, parameter);
                        // A raw string that the field cannot hold is a failed conversion, like null.
                        if (field.getType().isInstance(instanceValue)) {
                            FieldUtils.writeField(field, instance, instanceValue, true);
                        } else {
                            instanceValue = null;
                        }
                    }

                    if (instanceValue != null) {
                        String oldPrefix = prefixBuilder.toString();
                        String environmentName = getEnvironmentName(field, environment);
                        // The nested prefix is the field's name plus a dot, e.g. "mimefen." +
                        // "server" gives "mimefen.server.".
                        prefixBuilder.append(Strings.CS.appendIfMissing(environmentName, "."));
                        internalScan(instanceValue, prefixBuilder.toString(), false);
                        // Restores the prefix so sibling fields do not inherit the nested segment.
                        prefixBuilder = new StringBuilder(oldPrefix);
                    }
                } catch (IllegalAccessException e) {
                    // Access failures abort the whole scan rather than skipping the field.
                    throw new RuntimeException(e);
                }
            } else {
                EnvValue envValue = findFieldValue(field, environment, prefixBuilder);
                applyFieldValue(instance, field, environment, envValue);
            }
        }
    }

    /**
     * Environment variables take precedence over system properties. The dotted key
     * "mimefen.server.port" is looked up as "mimefen_server_port" in the environment, then as-is in
     * the properties. The returned name is always the dotted form.
     */
    @NotNull
    private EnvValue findFieldValue(@NotNull final Field field, @NotNull final Environment environment, @NotNull StringBuilder prefixBuilder)
    {
        // The lookup keys are stored in lowercase, so the whole name including the prefix is lowercased
        final String name = (prefixBuilder + getEnvironmentName(field, environment)).toLowerCase();
        final String envName = Strings.CS.replace(name, ".", "_");

        // containsKey means an environment variable set to an empty string still wins, and the
        // property is never consulted. applyFieldValue() then ignores the empty value.
        if (environmentMap.containsKey(envName)) {
            return new EnvValue(name, environmentMap.get(envName));
        } else {
            return new EnvValue(name, propertiesMap.get(name));
        }
    }

    /**
     * Get the name of the environment variable or system property, matching the environment.
     * It first tries the environment name and then the field name.
     *
     * @param field       the field to retrieve the name for
     * @param environment the environment annotation that might contain the name
     * @return the name to be used for the environment variable or system property
     */
    @NotNull
    private static String getEnvironmentName(@NotNull final Field field, @NotNull final Environment environment)
    {
        // An empty annotation name falls back to the Java field name as written. Lowercasing
        // happens later, in findFieldValue().
        return StringUtils.isNotEmpty(environment.name()) ? environment.name() : field.getName();
    }

    /**
     * Resolves the value using the registered resolvers.
     * If the value starts with a registered prefix, the corresponding resolver is called.
     * Otherwise, the original value is returned.
     * If the resolver throws an exception, an error is logged and the original value is returned.
     *
     * @param envValue the environment value
     * @return the resolved value
     */
    @Nullable
    private String resolveValue(@NotNull EnvValue envValue)
    {
        if (envValue.value == null) {
            return null;
        }

        for (var entry : valueResolvers.entrySet()) {
            String prefix = entry.getKey();
            // Prefixes are matched case-sensitively, and the first match ends the search.
            if (envValue.value.startsWith(prefix)) {
                EnvironmentValueResolver resolver = entry.getValue();
                String valueWithoutPrefix = envValue.value.substring(prefix.length());

                try {
                    // A null result leaves the field unchanged. On an exception, the original
                    // value, prefix included, is used; for example, the literal "file:/x" is
                    // assigned.
                    return resolver.resolve(envValue.name, valueWithoutPrefix);
                } catch (Exception e) {
                    if (LOGGER != null) {
                        LOGGER.error("Value resolver for prefix '{}' threw an exception for '{}': {}. Using original value.",
                                prefix, envValue.name, e.getMessage());
                    }
                    return envValue.value;
                }
            }
        }

        return envValue.value;
    }

    private void applyFieldValue(@NotNull final Object instance, @NotNull final Field field, @NotNull final Environment environment, @NotNull EnvValue envValue)
    {
        // An absent or empty value leaves the field's existing default in place.
        if (StringUtils.isEmpty(envValue.value)) {
            return;
        }

        // The unresolved value is kept for the log messages, so logs show the reference, e.g.
        // "file:/path", rather than the resolved content, or "***" when masking is requested.
        final var originalValue = envValue.value;
        final var value = resolveValue(envValue);

        if (StringUtils.isEmpty(value)) {
            return;
        }

        if (!field.trySetAccessible()) {
            if (LOGGER != null) {
                LOGGER.warn("The environment variable '{}' (with the value '{}') cannot be applied to the class '{}' because the field '{}' cannot be accessed",
                        envValue.name, environment.maskValueInLog() ? "***" : originalValue,
                        instance.getClass().getSimpleName(), field.getName());
            }
            return;
        }

        // Final fields are reported and skipped rather than written.
        if (Modifier.isFinal(field.getModifiers())) {
            if (LOGGER != null) {
                LOGGER.warn("The environment variable '{}' (with the value '{}') cannot be applied to the class '{}' because the field '{}' is final",
                        envValue.name, environment.maskValueInLog() ? "***" : originalValue,
                        instance.getClass().getSimpleName(), field.getName());
            }
            return;
        }

        try {
            EnvironmentInstance envInstance = environment.instance();
            // Conversion failures, e.g. a NumberFormatException for "abc" on an int field, are
            // caught below and logged, and the field keeps its value.
            Object convertedValue = convertToFieldType(field, envInstance, value);

            if (convertedValue != null) {
                FieldUtils.writeField(field, instance, convertedValue, true);

                if (LOGGER != null) {
                    LOGGER.info("The environment variable '{}' (with the value '{}') was applied to the field '{}' in the class '{}'",
                            envValue.name, environment.maskValueInLog() ? "***" : originalValue,
                            field.getName(), instance.getClass().getSimpleName());
                }
            }
        } catch (Exception ex) {
            if (LOGGER != null) {
                LOGGER.error("Unable to apply environment variable '{}' (with value '{}') to class '{}': {}",
                        envValue.name, environment.maskValueInLog() ? "***" : originalValue,
                        instance.getClass().getSimpleName(), ex.getMessage());
            }
        }
    }

    /**
     * Converts the string value to the appropriate field type.
     *
     * @param field the field to convert to
     * @param envInstance the instance metadata with factory method information
     * @param value the string value from the environment
     * @return the converted object, or null if conversion is not possible
     */
    @Nullable
    private Object convertToFieldType(@NotNull Field field, @NotNull EnvironmentInstance envInstance, @NotNull String value)
    {
        Class<?> type = field.getType();

        if (String.class.equals(type)) {
            return value;
        } else if (Boolean.class.equals(type) || boolean.class.equals(type)) {
            // Any text other than "true" (ignoring case) gives false, e.g. "yes" → false.
            return Boolean.valueOf(value);
        } else if (Integer.class.equals(type) || int.class.equals(type)) {
            // These parsers throw on malformed or out-of-range input, e.g. "1.5" for an int; they
            // never return null.
            return Integer.valueOf(value);
        } else if (Long.class.equals(type) || long.class.equals(type)) {
            return Long.valueOf(value);
        } else if (Double.class.equals(type) || double.class.equals(type)) {
            return Double.valueOf(value);
        } else if (File.class.equals(type)) {
            try {
                // Relative paths are resolved against the working directory. If canonicalization
                // fails, the uncanonicalized File is used.
                return new File(value).getCanonicalFile();
            } catch (IOException e) {
                return new File(value);
            }
        } else if (type.isInterface()) {
            // Interfaces cannot be instantiated, so null is returned and the field keeps its
            // value.
            return null;
        } else if (type.isEnum()) {
            try {
                // The enum must declare a public static fromString(String). Otherwise null is
                // returned and the field is left unchanged.
                Method method = type.getMethod("fromString", String.class);
                return method.invoke(type, value);
            } catch (Exception e) {
                return null;
            }
        }

        // Try to use factory method
        try {
            String methodName = envInstance.method();
            if (StringUtils.isNotEmpty(methodName)) {
                // getDeclaredMethod finds only methods declared on the type itself, not inherited
                // ones. The method must be static, because the Class object is passed as the
                // receiver.
                Method method = type.getDeclaredMethod(methodName, String.class);
                method.setAccessible(true);
                return method.invoke(type, value);
            } else if (hasDefaultConstructor(type)) {
                // The no-argument constructor ignores the value entirely, so any parameter is
                // discarded.
                return type.getDeclaredConstructor().newInstance();
            } else {
                // Falls back to the raw string, which can be written only if the field accepts a
                // String.
                return value;
            }
        } catch (Exception e) {
            // Any reflection failure yields null, and the field is left unchanged.
            return null;
        }
    }

    /**
     * Checks if a class has a default constructor (no arguments).
     *
     * @param clazz the class to check
     * @return true if the class has a default constructor
     */
    private boolean hasDefaultConstructor(@NotNull Class<?> clazz)
    {
        try {
            clazz.getDeclaredConstructor();
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Checks if a field is a primitive type or String.
     *
     * @param field the field to check
     * @return true if the field is a primitive type or String
     */
    private boolean isPrimitiveOrString(@NotNull Field field)
    {
        Class<?> type = field.getType();
        return String.class.equals(type) ||
                Boolean.class.equals(type) || boolean.class.equals(type) ||
                Integer.class.equals(type) || int.class.equals(type) ||
                Long.class.equals(type) || long.class.equals(type) ||
                Double.class.equals(type) || double.class.equals(type);
    }

    /**
     * Checks if a field type should be recursively scanned for environment annotations.
     * <p>
     * A field is eligible for recursive scanning if:
     * <ul>
     *     <li>The field type is not an array</li>
     *     <li>The field type is not a File</li>
     *     <li>The field is not a primitive type or String</li>
     *     <li>The field type is not an enum</li>
     *     <li>The fully qualified class name of the field type matches the configured package filter</li>
     * </ul>
     *
     * @param field the field to check
     * @return true if the field should be recursively scanned, false otherwise
     */
    private boolean shouldScanRecursively(@NotNull Field field)
    {
        Class<?> type = field.getType();

        // Arrays, File, simple types and enums are treated as leaf values and assigned directly.
        if (type.isArray()) {
            return false;
        }

        if (File.class.equals(type)) {
            return false;
        }

        if (isPrimitiveOrString(field)) {
            return false;
        }

        if (field.getType().isEnum()) {
            return false;
        }

        String className = type.getName();

        return environmentPackageFilter.test(className);
    }

}
