/*
 * Describes a Javadoc @serialField tag as a "SerialFieldTag" element type labeled "Tag". It
 * exposes four single-valued attributes, each read directly from the tag, and matches any
 * SerialFieldTag.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.LabeledString;
import com.syrenix.api.dsm.DSMLabeled;
import com.sun.javadoc.SerialFieldTag;

public final class SerialFieldTagType extends BaseDocElement
{
	static final String SERIAL_FIELD_TAG_NAME = "SerialFieldTag";

	private DocAttribute[] attributes = 
	{
		new DocAttribute("description", 2)
		{	
			@Override final Object getValue(Object owner){ return ((SerialFieldTag)owner).description(); }
		},
		new DocAttribute("fieldName", 2)
		{	
			@Override final Object getValue(Object owner){ return ((SerialFieldTag)owner).fieldName(); }
		},
		new DocAttribute("fieldType", 2)
		{	
			@Override final Object getValue(Object owner){ return ((SerialFieldTag)owner).fieldType(); }
		},
		new DocAttribute("fieldTypeDoc", 11, 0, "ClassDoc")
		{
			@Override final Object getValue(Object owner){ return ((SerialFieldTag)owner).fieldTypeDoc(); }
		},
	};
	
	public SerialFieldTagType(RootDocDsm root) { super(root); }
	
	public String getIdentifier(){ return SERIAL_FIELD_TAG_NAME; }
	
	@Override public DSMLabeled[] getLabeledValues(){ return new DSMLabeled[]{ new LabeledString("Tag") }; }
	@Override public DSMElementAttribute[] getAttributeDefs(){ return attributes; }
	
		
	@Override boolean matchesType(Object object){ return object instanceof SerialFieldTag; }
}
