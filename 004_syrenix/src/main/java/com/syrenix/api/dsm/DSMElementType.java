package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;

/**
 * The type of a DSM element.
 */

public interface DSMElementType extends DSMNamed, DSMTypeInfo {

    /**
     * Implicitly public static final, like every interface field.
     */
    static final Class elementTypeClass = DSMElementType.class;

    /**
     * Gets the type identifier.
     */
    String getIdentifier();

    /**
     * Returns the type display name
     */
    String getDisplayName();

    /**
     * Returns the type name in the form selected by the flag.
     */
    String getNameFor(boolean flag);

    /**
     * Returns the type title
     */
    String getTitle();


    /**
     * Returns true if this is a container type.
     */
    boolean isContainer();

    /**
     * Returns true if this is a value type.
     */
    boolean isValueType();

    /**
     * Returns an array of labeled values or null if no labeled values are specified.
     */
    DSMLabeled[] getLabeledValues();

    /**
     * Returns the optional type documentation if exists.
     */
    String getDocumentation();

    /**
     * AbstractDSMElementType returns null for alias, facets, attribute definitions and prefix, so
     * callers must handle null rather than empty arrays.
     */
    String getAlias();

    DSMFacet[] getFacets();

    DSMElementAttribute[] getAttributeDefs();

    /**
     * AbstractDSMElementType gives no body for this, so concrete types must implement it.
     */
    boolean isValidFor(DSMElement elt) throws DSMException;

    /**
     * AbstractDSMElementType returns null.
     */
    String getPrefix();

    /**
     * Sets the generator element type associated with this type.
     *
     * @param type  the type.
     */
    void setGeneratorType(GOMElementType type);

    /**
     * Gets the generator element type associated with this type.
     *
     * @return the type.
     */
    GOMElementType getGeneratorType();

    /**
     * The name of the large icon image of this type, or null when the type has none (as the
     * schema element types of the XML DSM report).
     */
    default String getBigIconName() { return null; }

    /**
     * The name of the small icon image of this type, or null when the type has none.
     */
    default String getSmallIconName() { return null; }

}
