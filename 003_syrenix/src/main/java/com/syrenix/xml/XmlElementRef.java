package com.syrenix.xml;

import com.syrenix.api.dsm.DSMTypeRef;

/**
 * Names an element type together with an index, which is reported unchanged.
 */
public final class XmlElementRef implements DSMTypeRef {

	XmlElementType elementType;
	int index;
	
	public XmlElementRef(XmlElementType elementType, int index) {
		this.elementType = elementType;
		this.index = index;
	}
	
	public String getTypeName() {
		return elementType.getFullName();
	}
	
	public int getIndex() {
		return index;
	}
}
