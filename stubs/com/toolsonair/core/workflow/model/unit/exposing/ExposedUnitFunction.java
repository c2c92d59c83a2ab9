// Stands in for the host's API.
package com.toolsonair.core.workflow.model.unit.exposing;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a unit method that users can call.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ExposedUnitFunction {
    String name();

    String uid();
}
