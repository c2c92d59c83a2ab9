// Stands in for the host's API.
package com.toolsonair.core.workflow.model;

/**
 * Categories the host sorts units by.
 */
public enum UnitCategory {
    DATABASE
}
