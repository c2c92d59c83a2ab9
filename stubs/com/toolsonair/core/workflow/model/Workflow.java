// Stands in for the host's API.
package com.toolsonair.core.workflow.model;

/**
 * The workflow a unit runs in.
 */
public class Workflow {
}
