package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMTypeRef;
import com.syrenix.api.dsm.NamedDSMTypeRef;
import com.sun.javadoc.ParamTag;

public final class ParamTagType extends BaseDocElement
{
	final static String typeName = "ParamTag";

	public ParamTagType(RootDocDsm document)
	{
		super(document);
	}

	public String getTypeName()
	{
		return typeName;
	}

	@Override
	public DSMTypeRef[] getBaseTypes()
	{
		return new DSMTypeRef[] {

		new NamedDSMTypeRef("Tag") };
	}

	private DocAttribute[] properties = new DocAttribute[]
	{

		new DocAttribute("isTypeParameter", 5)
		{
			@Override
			final Object getValue(Object data)
			{
				// This is true for entries written as @param <T>, which document type parameters
				// rather than method parameters.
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
	public DSMAttribute[] getAttributes()
	{
		return properties;
	}

	@Override
	boolean matchesType(Object data)
	{
		return data instanceof ParamTag;
	}
}
