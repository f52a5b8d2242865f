package com.syrenix.option;

/**
 * Source of option values by option id.
 */
public interface PropertySchema {
    /**
     * Gets the value of the field with the given id; null if it has none.
     */
    Object getValue(int i_iId);
}
