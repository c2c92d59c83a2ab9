// Stands in for the host's API.
package com.toolsonair.core.workflow.model.port.index;

import com.toolsonair.core.workflow.model.Port;

/**
 * A port selecting one of its items by index, the first until set.
 */
public class IndexPort extends Port<Integer> {

    private String[] items;

    public void setItems(String[] items) {
        this.items = items;
    }

    public Integer get() {
        return this.getValue() == null ? 0 : (Integer) this.getValue();
    }
}
