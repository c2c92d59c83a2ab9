// Stands in for the host's API.
package com.toolsonair.core.workflow.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names a unit plug-in for the host.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface UnitPluginImpl {
    String name();

    long uid();

    String version();
}
