// Stands in for the host's API.
package com.toolsonair.core.workflow.model.port;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Documents a port.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PortDoc {
    String doc();
}
