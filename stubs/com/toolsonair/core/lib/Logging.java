// Stands in for the host's API.
package com.toolsonair.core.lib;

/**
 * The host's log, here standard error.
 */
public class Logging {

    public static void logException(Exception e) {
        System.err.println(e);
    }
}
