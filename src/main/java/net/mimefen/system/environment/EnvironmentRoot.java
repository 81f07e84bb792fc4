package net.mimefen.system.environment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation must be added to the class that is the root instance for scanning all values
 * recursively using the {@link Environment} annotation.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EnvironmentRoot {

    /**
     * The prefix used for every variable name of the class.
     *
     * @return the prefix for environment variable names
     */
    String prefix() default "";

    /**
     * If this is set to <code>true</code>, all fields with object values that
     * match the package filter are recursively scanned.
     * If it is set to <code>false</code> (default value) only the fields of the specified class are scanned.
     *
     * @return <code>true</code> if recursive scanning, <code>false</code> otherwise
     */
    boolean recursive() default false;

}
