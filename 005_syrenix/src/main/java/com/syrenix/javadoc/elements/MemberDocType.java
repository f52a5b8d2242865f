/*
 * Defines the MemberDoc element type. It reports ProgramElementDoc as its labeled value, exposes
 * the isSynthetic flag as a Boolean attribute and accepts any MemberDoc as data. Its parent
 * element is built from the member's containing class with the document's classElement type.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.MemberDoc;
import com.sun.javadoc.ProgramElementDoc;

public final class MemberDocType extends BaseDocElement
{
	final static String typeName = "MemberDoc";

	public MemberDocType(RootDocDsm document)
	{
		super(document);
	}

	public String getIdentifier()
	{
		return typeName;
	}

	@Override
	public DSMLabeled[] getLabeledValues()
	{
		return new DSMLabeled[] {

		new LabeledString("ProgramElementDoc") };
	}

	private DocAttribute[] properties = new DocAttribute[] {

		new DocAttribute("isSynthetic", 5)
		{
			@Override
			final Object getValue(Object data)
			{
				// The primitive flag is mapped to the shared Boolean constants, so the attribute
				// value is always an object.
				return ((MemberDoc) data).isSynthetic() ? Boolean.TRUE : Boolean.FALSE;
			}
		}

	};

	@Override
	public DSMElementAttribute[] getAttributeDefs()
	{
		return properties;
	}

	@Override
	boolean matchesType(Object data)
	{
		return data instanceof MemberDoc;
	}

	@Override
	DSMElement createParentElement(Object data, JavadocDsm document)
	{
		return document.createElement(((ProgramElementDoc) data).containingClass(), document.classElement);
	}
}
