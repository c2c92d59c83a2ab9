// Stands in for the host's API.
package com.toolsonair.core.lib;

import com.toolsonair.core.workflow.model.Workflow;

/**
 * Path helpers of the host.
 */
public class FileUtils {

    /**
     * Returns the path as given, so a MySQL path such as "//localhost:3306/test" reaches the
     * driver unchanged.
     */
    public static String checkPath(String path, Workflow workflow) {
        return path;
    }
}
