// Stands in for the host's API.
package com.toolsonair.core.workflow.model.port.param;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Declares a text port, on a field, a function or a function parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface StringPortParam {
    boolean isInput() default false;

    boolean isOutput() default false;

    String name();

    String uid();

    boolean isPassword() default false;

    boolean isScript() default false;

    int scriptFormat() default 0;
}
