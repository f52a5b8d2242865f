/*
 * Holds a name and a default name; instances copy through Object.clone and sort by their
 * upper-cased name.
 */
package com.syrenix.element;

import com.syrenix.ui.StringUtils;

public class NamedValue implements Cloneable, Comparable {

    private String name = null;
    private String defaultName = StringUtils.EMPTY;

    /**
     * A null name gives "???", so compareTo orders nameless values by that text.
     */
    public String toString() {
        return name != null ? name.toUpperCase() : "???";
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Compares upper-cased texts, so "abc" and "ABC" tie; a null argument throws
     * NullPointerException.
     */
    public int compareTo(Object value) {
        return toString().compareTo(value.toString());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

}
