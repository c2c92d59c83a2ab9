// Stands in for the host's API.
package com.toolsonair.core.workflow.model;

import java.util.ArrayList;

/**
 * Named members in the order they were added.
 */
public class Structure {

    private final ArrayList<String> members = new ArrayList<>();

    public void addMember(String name, Object value) {
        this.members.add(name + "=" + value);
    }

    @Override
    public String toString() {
        return "{" + String.join(", ", this.members) + "}";
    }
}
