// Stands in for the host's API.
package com.toolsonair.core.workflow.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A unit with ports under their uids and an output trigger.
 */
public class Unit {

    public final Map<String, Port<?>> ports = new LinkedHashMap<>();
    public boolean trigger;

    public Port<?> getPortWithId(String uid) {
        return this.ports.get(uid);
    }

    public void setDefaultOutputTrigger() {
        this.trigger = true;
    }

    public void setDefaultTrigger(boolean trigger) {
        this.trigger = trigger;
    }
}
