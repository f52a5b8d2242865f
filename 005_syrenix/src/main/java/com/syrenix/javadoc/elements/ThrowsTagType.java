/*
 * Defines the ThrowsTag element type, with Tag as its labeled value. It exposes the thrown
 * exception as a ClassDoc and as a Type, plus its name and comment as strings. Data is accepted
 * when it is a ThrowsTag.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.ThrowsTag;

public final class ThrowsTagType extends BaseDocElement
{
	final static String typeName = "ThrowsTag";

	public ThrowsTagType(RootDocDsm document)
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

		new LabeledString("Tag") };
	}

	private DocAttribute[] properties = new DocAttribute[]
	{

		new DocAttribute("exception", 11, 0, "ClassDoc")
		{
			@Override
			final Object getValue(Object data)
			{
				// exception and exceptionType give the same thrown class in two forms, referencing
				// ClassDoc and Type elements respectively.
				return ((ThrowsTag) data).exception();
			}
		}

	,

		new DocAttribute("exceptionComment", 2)
		{
			@Override
			final Object getValue(Object data)
			{
				return ((ThrowsTag) data).exceptionComment();
			}
		}

	,

		new DocAttribute("exceptionName", 2)
		{
			@Override
			final Object getValue(Object data)
			{
				return ((ThrowsTag) data).exceptionName();
			}
		}

	,

		new DocAttribute("exceptionType", 11, 0, "Type")
		{
			@Override
			final Object getValue(Object data)
			{
				return ((ThrowsTag) data).exceptionType();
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
		return data instanceof ThrowsTag;
	}
}
