/*
 * Represents an attribute step in a location path. It stores one attribute name, prints it as
 * "attribute::name" or "@name", and checks that a context element type declares that attribute.
 */
package com.syrenix.location;

import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.ui.StringUtils;

public final class AttributeStep extends Step {

    private String name;

    public AttributeStep(TypeRegistry schema, String name) {
        super(schema);
        this.name = name;
        axis = Step.ATTRIBUTE;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof AttributeStep)) return false;
        // Only the attribute name takes part in equality, so the inherited filter is not compared.
        return name.equals(((AttributeStep)obj).name);
    }

    public String format(ElementType contextType, int fmtFlags) {
        StringBuffer buf = new StringBuffer();
        // Flag bit 1 selects the verbose form, so toString (flags 13) gives "attribute::id" where
        // other callers may get "@id".
        if ((fmtFlags & 1) != 0) {
            buf.append(axisName(ATTRIBUTE)).append("::");
        } else {
            buf.append('@');
        }
        buf.append(name);
        return buf.toString();
    }

    public void validate(ElementType contextType) throws LocationPathException {
        com.syrenix.dsmtype.DsmAttribute attr = contextType.getChild(name);
        if (attr == null) {
            throw new LocationPathException(StringUtils.format("The step's context element type '%1%' has no declared attribute '%2%'.", contextType.getDisplayName(), name));
        }
    }

}
