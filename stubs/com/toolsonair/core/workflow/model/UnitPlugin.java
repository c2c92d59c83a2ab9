// Stands in for the host's API.
package com.toolsonair.core.workflow.model;

import java.util.function.Consumer;

/**
 * A unit that the host loads as a plug-in and runs in a workflow.
 */
public abstract class UnitPlugin extends Unit {

    Consumer<Port<?>> inputValueChangeListener;
    private final Workflow workflow = new Workflow();

    public abstract void setupPorts();

    public abstract void execute(Workflow workflow);

    public abstract UnitCategory[] getCategories();

    public boolean shutDown(Workflow workflow) {
        return true;
    }

    public Workflow getWorkflow() {
        return this.workflow;
    }

    public void error(String message) {
        System.err.println(message);
    }

    /**
     * Called with the port whenever any input port changes.
     */
    public void setInputValueChangeListener(Consumer<Port<?>> listener) {
        this.inputValueChangeListener = listener;
    }

    /**
     * Called with the new value whenever the given input port changes.
     */
    public <T> void setValueChangeListener(Port<T> port, Consumer<T> listener) {
        port.valueListener = listener;
    }
}
