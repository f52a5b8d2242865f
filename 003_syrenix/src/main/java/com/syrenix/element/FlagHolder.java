/*
 * Contract for objects with an enabled flag, a description, a required state and a settable
 * condition.
 */
package com.syrenix.element;

public interface FlagHolder {

    boolean isEnabled();
    void setEnabled(boolean enabled);
    String getDescription();
    void setCondition(String condition);
    boolean isRequired();

}
