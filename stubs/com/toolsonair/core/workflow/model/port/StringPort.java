// Stands in for the host's API.
package com.toolsonair.core.workflow.model.port;

import com.toolsonair.core.workflow.model.Port;

/**
 * A port holding text, empty until set.
 */
public class StringPort extends Port<String> {

    private boolean isPassword;

    public String get() {
        return this.getValue() == null ? "" : (String) this.getValue();
    }

    public void set(String value) {
        this.setValue(value);
    }

    public boolean isEmpty() {
        return this.get().isEmpty();
    }

    public void setIsPassword(boolean isPassword) {
        this.isPassword = isPassword;
    }
}
