/*
 * Describes a Javadoc field as a "FieldDoc" element type. Four of its attributes are single values
 * read from the FieldDoc, and serialFieldTags is an array. The field's declared type is offered
 * both as the "type" attribute and as a single "Type" child, and root.mode decides which is
 * optional or required. The parent is always the element of the field's containing class.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.LabeledString;
import com.syrenix.api.dsm.DSMLabeled;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.ProgramElementDoc;

public final class FieldDocType extends BaseDocElement
{
	static final String FIELD_DOC_NAME = "FieldDoc";

	private DocAttribute[] attributes = 
	{
		new DocAttribute("constantValue", 13)
		{	
			// The constant is returned as the Javadoc object, which is null for a non-constant
			// field, so getAttr reports no attribute.
			@Override final Object getValue(Object owner){ return ((FieldDoc)owner).constantValue(); }
		},
		new DocAttribute("constantValueExpression", 2)
		{	
			@Override final Object getValue(Object owner){ return ((FieldDoc)owner).constantValueExpression(); }
		},
		new DocAttribute("isTransient", 5)
		{	
			@Override final Object getValue(Object owner){ return ((FieldDoc)owner).isTransient() ? Boolean.TRUE : Boolean.FALSE; }
		},
		new DocAttribute("isVolatile", 5)
		{	
			@Override final Object getValue(Object owner){ return ((FieldDoc)owner).isVolatile() ? Boolean.TRUE : Boolean.FALSE; }
		},
		new DocAttribute("serialFieldTags", 11, 1, "SerialFieldTag")
		{	
			@Override final Object[] getValues(Object owner){ return ((FieldDoc)owner).serialFieldTags(); }
		},
		new DocAttribute("type", 11, 0, "Type")
		{	
			// The type attribute is optional when root.mode is 1, and the Type child below is
			// required when root.mode is 0, so each mode leans on one of the two.
			@Override public boolean isOptional(){ return root.mode == 1; }
			@Override final Object getValue(Object owner){ return ((FieldDoc)owner).type(); }
		},
	};
	
	private CollectionDescriptor[] children = 
	{
		new CollectionDescriptor("Type", this)
		{
			@Override public boolean isRequired(){ return FieldDocType.this.root.mode == 0; }
			// The child array always has exactly one slot, holding whatever type() returns.
			@Override final Object[] getChildObjects(Object owner){ Object[] r = { ((FieldDoc)owner).type() }; return r; }
		},
	};
	
	public FieldDocType(RootDocDsm root) { super(root); }
	
	public String getIdentifier(){ return FIELD_DOC_NAME; }	
	
	@Override public DSMLabeled[] getLabeledValues(){ return new DSMLabeled[]{ new LabeledString("MemberDoc") }; }
	@Override public DSMElementAttribute[] getAttributeDefs(){ return attributes; }
	
	@Override public DSMFacet[] getFacets(){ return children; }
		
	@Override boolean matchesType(Object object){ return object instanceof FieldDoc; }
	
	@Override
	DSMElement createParentElement(Object owner, JavadocDsm context)
	{
		// Fields always have a containing class, so unlike ClassDocType there is no package
		// fallback.
		return context.createElement(((ProgramElementDoc)owner).containingClass(), context.classElement);
	}
}
