/*
 * Labeled reference that pairs an XML element type with an index: the label is that type's full
 * name, and getIndex returns the stored index.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMLabeled;

public final class XmlElementRef implements DSMLabeled {

	XmlElementType elementType;
	int index;
	
	public XmlElementRef(XmlElementType elementType, int index) {
		this.elementType = elementType;
		this.index = index;
	}
	
	public String getLabel() {
		return elementType.getFullName();
	}
	
	public int getIndex() {
		return index;
	}
}
