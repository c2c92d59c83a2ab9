// Stands in for the host's API.
package com.toolsonair.core.workflow.model.port.param;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Declares a structure port.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface StructurePortParam {
    String name();

    String uid();
}
