package net.mimefen.system.environment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The metadata of a field instance that contains objects to be populated
 * with the {@link Environment} annotation.
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface EnvironmentInstance {

    /**
     * The name of the method to be used to create a new instance.
     * This method must be <code>static</code>.
     *
     * @return the name of the factory method, or empty string if not used
     */
    String method() default "";

    /**
     * Determines whether a new instance should be created if the current value of the field is <code>null</code>.
     *
     * @return <code>true</code> if a new instance should be created, <code>false</code> otherwise
     */
    boolean create() default false;

    /**
     * Determines whether a new instance should always be created, even if the field already contains a value.
     *
     * @return <code>true</code> if a new instance should always be created, <code>false</code> otherwise
     */
    boolean force() default false;

    /**
     * The global parameter to be passed when creating a new instance. An empty string is passed as the default value.
     * This can be used, for example, if an environment variable is referenced that is missing.
     *
     * @return the default parameter value, or empty string if not used
     */
    String parameter() default "";

}
