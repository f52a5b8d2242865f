package com.syrenix.api.dsm;

/**
 * The DSM type metadata
 *
 */

public interface DSMTypeInfo {

    /** Returns type kind, see DSMConstants.KIND_XXX */
    int getKind();

    /**
     * AbstractDSMElementType returns null for format and pattern.
     */
    String getFormat();

    /** Gets the pattern attribute if defined, or null. */
    String getPattern();

    /**
     * AbstractDSMElementType returns null, not an empty array.
     */
    Object[] getEnumValues();

    /** Returns the default value or null */
    Object getDefaultObject();

    String getDefaultText();

    /**
     * AbstractDSMElementType returns 0.
     */
    int getMinCount();
}
