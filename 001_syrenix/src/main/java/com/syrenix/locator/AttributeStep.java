/*
 * Models a location step on the attribute axis that names one attribute. It renders itself as
 * "@name" or "attribute::name" and checks that the context element type declares that attribute.
 */
package com.syrenix.locator;

import com.syrenix.elements.ElementType;
import com.syrenix.ui.StringUtils;

public final class AttributeStep extends LocationStep {
	private String attrName;

	public AttributeStep(String attrName) {
		this.attrName = attrName;
		this.axis = AXIS_ATTRIBUTE;
	}

	public String getAttrName() {
		return attrName;
	}

	/**
	 * Equality depends only on the attribute name; the inherited filter is not compared.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof AttributeStep)) {
			return false;
		}
		return attrName.equals(((AttributeStep) o).attrName);
	}

	public String format(ElementType contextNode, int formatOptions) {
		StringBuffer buffer = new StringBuffer();
		// bit 1: full axis notation
		if ((formatOptions & 1) != 0) {
			buffer.append(AXIS_NAMES[AXIS_ATTRIBUTE]).append("::");
		} else {
			buffer.append('@');
		}
		buffer.append(attrName);
		return buffer.toString();
	}

	public void validate(ElementType contextNode) throws LocationPathException {
		// The attribute is looked up with getChild on the context type, and a missing entry
		// becomes a LocationPathException.
		if (contextNode.getChild(attrName) == null) {
			throw new LocationPathException(StringUtils.format(
					"The step's context element type '%1%' has no declared attribute '%2%'.",
					contextNode.getDisplayName(), attrName));
		}
	}
}
