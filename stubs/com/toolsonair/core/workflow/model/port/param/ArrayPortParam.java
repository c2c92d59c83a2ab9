// Stands in for the host's API.
package com.toolsonair.core.workflow.model.port.param;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Declares an array port.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ArrayPortParam {
    String name();

    String uid();
}
