/*
 * Base for labelled style entries whose hashCode returns the hash field that subclasses set.
 */
package com.syrenix.html;

abstract class StyledItem {

    protected int hash;
    String        label;

    abstract void applyStyle(StyleSheet styler);

    @Override
    public final int hashCode() {
        return hash;
    }
}
