/*
 * A DSMLabeled that holds a fixed label and always reports index 0, whatever the label.
 */
package com.syrenix.api.dsm;

/**
 * Labeled string with index 0.
 */
public class LabeledString implements DSMLabeled {
    private String label;

    public LabeledString(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return 0;
    }
}
