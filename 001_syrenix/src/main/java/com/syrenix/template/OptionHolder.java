package com.syrenix.template;

/**
 * A template item that can be switched on a condition: the flag and the condition expression
 * (its label) that the generator compiles as the item's enabling condition.
 */
public interface OptionHolder {

    /**
     * Returns the item's flag; while it is not set, a non-empty label is compiled as the item's
     * enabling condition.
     */
    boolean isEnabledFlag();

    void setEnabledFlag(boolean value);

    /**
     * Returns the condition expression; an empty string when there is none.
     */
    String getLabel();
}
