/*
 * Defines the ParamTag element type, with Tag as its labeled value. It has three attributes read
 * straight from the tag: whether the tag documents a type parameter, the parameter's comment and
 * the parameter's name. Data is accepted when it is a ParamTag.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.ParamTag;

public final class ParamTagType extends BaseDocElement
{
	final static String typeName = "ParamTag";

	public ParamTagType(RootDocDsm document)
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

		new DocAttribute("isTypeParameter", 5)
		{
			@Override
			final Object getValue(Object data)
			{
				// Returns one of the shared Boolean constants, so the attribute value is an object
				// rather than a primitive.
				return ((ParamTag) data).isTypeParameter() ? Boolean.TRUE : Boolean.FALSE;
			}
		}

	,

		new DocAttribute("parameterComment", 2)
		{
			@Override
			final Object getValue(Object data)
			{
				return ((ParamTag) data).parameterComment();
			}
		}

	,

		new DocAttribute("parameterName", 2)
		{
			@Override
			final Object getValue(Object data)
			{
				return ((ParamTag) data).parameterName();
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
		return data instanceof ParamTag;
	}
}
