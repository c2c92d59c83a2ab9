// Stands in for the host's API.
package com.toolsonair.core.workflow.model;

import java.util.List;
import java.util.function.Consumer;

/**
 * A port of a unit, keeping one value. Setting an input port tells its listeners, as the host
 * does when an input changes.
 */
public class Port<T> {

    /**
     * The unit this port is an input of, set by the host; null for output ports.
     */
    public UnitPlugin inputOf;
    Consumer<T> valueListener;
    private Object value;

    public Object getValue() {
        return this.value;
    }

    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        this.value = value;
        if (this.inputOf != null) {
            if (this.valueListener != null) {
                this.valueListener.accept((T) value);
            }
            if (this.inputOf.inputValueChangeListener != null) {
                this.inputOf.inputValueChangeListener.accept(this);
            }
        }
    }

    public void safeReset() {
        this.value = null;
    }

    public void setStringValue(String value) {
        this.setValue(value);
    }

    public void setBooleanValue(boolean value) {
        this.setValue(value);
    }

    public void setArrayValue(List<?> value) {
        this.setValue(value);
    }

    public void setStructureValue(Structure value) {
        this.setValue(value);
    }
}
