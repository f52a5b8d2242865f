package com.syrenix.api.dsm;

/**
 * The definition of an attribute of a DSM element.
 *
 */

public interface DSMElementAttribute extends DSMNamed, DSMTypeInfo {

    /**
     * Through DSMNamed and DSMTypeInfo, a definition also carries a name, kind, format, pattern
     * and defaults.
     */
    String getLabel();

    String getDescription();

    boolean isOptional();

    boolean isMultiple();

    boolean isEditable();

    Object[] getAllowedValues();

}
