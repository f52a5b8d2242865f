package com.syrenix.api.dsm;

/**
 * The DSM labeled
 */

public interface DSMLabeled {

    public String getLabel();

    /**
     * LabeledString returns 0 for every label.
     */
    public int getIndex();
}
