/*
 * Makes a @see tag's parts available to the DSM. Attributes return the label text and the
 * referenced class, member and package as objects, plus the class and member as plain names. It
 * accepts only SeeTag data and is labeled with the Tag model. It defines no parent element or
 * child collections of its own.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.SeeTag;

/**
 * DSM for element of type <code>SeeTag</code>.
 */
public final class SeeTagModel extends BaseDocElement {
	static final String className="SeeTag";
	private DocAttribute[] properties={
		new DocAttribute("label",2)
		{
			@Override
			final Object getValue(Object data) {
				return ((SeeTag)data).label();
			}
		},	
		
		new DocAttribute("referencedClass",11,0,"ClassDoc")
		{
			// The object attributes can be null when the reference does not resolve, while the
			// name attributes still give the text written in the tag.
			@Override
			final Object getValue(Object data) {
				return ((SeeTag)data).referencedClass();
			}
		},
		new DocAttribute("referencedClassName",2)
		{
			@Override
			final Object getValue(Object data) {
				return ((SeeTag)data).referencedClassName();
			}
		},
		
		new DocAttribute("referencedMember",11,0,"MemberDoc")
		{
			@Override
			final Object getValue(Object data) {
				return ((SeeTag)data).referencedMember();
			}
		},
		new DocAttribute("referencedMemberName",2)
		{
			@Override
			final Object getValue(Object data) {
				return ((SeeTag)data).referencedMemberName();
			}
		},
		
		new DocAttribute("referencedPackage",11,0,"PackageDoc")
		{
			@Override
			final Object getValue(Object data) {
				return ((SeeTag)data).referencedPackage();
			}
		},
	};
	
	public SeeTagModel(RootDocDsm parent) {
		super(parent);
	}
	public String getIdentifier() {
		return className;
	}
	@Override
	public DSMLabeled[] getLabeledValues() {
		return new DSMLabeled[]{new LabeledString("Tag")};
	}

	@Override
	public DSMElementAttribute[] getAttributeDefs() {
		return properties;
	}
	
	@Override
	boolean matchesType(Object data) {
		return data instanceof SeeTag;
	}
}
