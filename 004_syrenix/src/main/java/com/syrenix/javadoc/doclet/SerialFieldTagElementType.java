/*
 * Describes the element type for serial-field tags. matches accepts only SerialFieldTag objects,
 * and each attribute definition reads one accessor of such a tag: its description, field name,
 * field type and the type's ClassDoc.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.SerialFieldTag;

public final class SerialFieldTagElementType extends AbstractDocElement
{
	final static String ELEMENT_NAME="SerialFieldTag";
	/**
	 * Each extractor casts its argument to SerialFieldTag without a check, so it must only receive
	 * objects for which matches returned true.
	 */
	private Property[] attributes= {
			new Property("description", 2)
			{
				final Object extractValue(Object element) { return ((SerialFieldTag)element).description(); }
			},
			new Property("fieldName", 2)
			{
				final Object extractValue(Object element) { return ((SerialFieldTag)element).fieldName(); }
			} ,
			new Property("fieldType", 2)
			{
				final Object extractValue(Object element) { return ((SerialFieldTag)element).fieldType(); }
			} ,
			new Property("fieldTypeDoc", 11, 0, "ClassDoc")
			{
				final Object extractValue(Object element) { return ((SerialFieldTag)element).fieldTypeDoc(); }
			} 
			};
	
	public SerialFieldTagElementType(RootDocElement rootDocElementType)
	{ super(rootDocElementType); }
	
	public String getIdentifier() 
	{ return ELEMENT_NAME; }
	public DSMLabeled[] getLabeledValues()
	{ return new DSMLabeled[] {new LabeledString("Tag")}; }
	
	public DSMElementAttribute[] getAttributeDefs()
	{ return attributes; }
	
	boolean matches(Object element) 
	{
		return element instanceof SerialFieldTag;
	}
}
