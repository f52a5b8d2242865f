/*
 * Default DSMElementType in which a concrete type must supply getIdentifier and isValidFor. The
 * display name, the name in either form and the title all return that identifier, while getName
 * returns null. The other metadata answers null, false or zero, with scalar kind. The only state
 * is the generator element type, which is stored by setGeneratorType and read back by
 * getGeneratorType.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;

/**
 * The AbstractDSMElementType contains the main dummy implementations for DSMElementType interface.
 *
 */

public abstract class AbstractDSMElementType implements DSMElementType {

    /**
     * Stays null until setGeneratorType is called.
     */
    private GOMElementType gomType = null;

    public String getDisplayName() {
        return getIdentifier();
    }

    /**
     * The canonical flag is ignored, so both forms give the identifier.
     */
    public String getNameFor(boolean canonical) {
        return getIdentifier();
    }

    public String getTitle() {
        return getIdentifier();
    }

    public String getName() {
        return null;
    }

    public boolean isContainer() {
        return false;
    }

    public boolean isValueType() {
        return false;
    }

    public DSMLabeled[] getLabeledValues() {
        return null;
    }

    public String getAlias() {
        return null;
    }

    public String getDocumentation() {
        return null;
    }

    public DSMFacet[] getFacets() {
        return null;
    }

    public DSMElementAttribute[] getAttributeDefs() {
        return null;
    }

    public String getPrefix() {
        return null;
    }

    public int getKind() {
        // Reports KIND_SCALAR (1) rather than KIND_LIST.
        return DSMConstants.KIND_SCALAR;
    }

    public String getDefaultText() {
        return null;
    }

    public int getMinCount() {
        return 0;
    }

    public Object[] getEnumValues() {
        return null;
    }

    public Object getDefaultObject() {
        return null;
    }

    public String getPattern() {
        return null;
    }

    public String getFormat() {
        return null;
    }

    public void setGeneratorType(GOMElementType gomType) {
        this.gomType = gomType;
    }

    public GOMElementType getGeneratorType() {
        return gomType;
    }
}
