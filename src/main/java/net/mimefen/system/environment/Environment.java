package net.mimefen.system.environment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps an environment variable or system property to a field in a class.
 * The field must be annotated with this annotation to map an environment variable.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Environment {

    /**
     * Specifies the name of the environment variable or system property with which the field is to be overwritten.
     * If no value is set, the name of the field is used
     *
     * @return name of the environment variable or system property, default is the name of the field
     */
    String name() default "";

    /**
     * Specifies whether the environment variable or system property should be masked in the log messages.
     * This should be used for sensitive data like passwords, API keys, etc.
     *
     * @return true if the value should be masked in logs, false otherwise. Default is false
     */
    boolean maskValueInLog() default false;

    /**
     * If the field is not a simple type but a class, then a class recursively scanned for environment variables
     * is used for the field value.
     * <p>Example: <code>foo</code> is the value and is defined for an array. <code>foo.test</code>
     * can be used in the annotation to set the value <code>test</code> of environment variables.</p>
     *
     * @return the instance metadata for fields containing object references
     */
    EnvironmentInstance instance() default @EnvironmentInstance;

}
