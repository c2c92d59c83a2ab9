// Stands in for the host's API.
package com.toolsonair.core.workflow.model.port;

import com.toolsonair.core.workflow.model.Port;

/**
 * A port holding a boolean.
 */
public class BooleanPort extends Port<Boolean> {

    public void set(boolean value) {
        this.setValue(value);
    }
}
