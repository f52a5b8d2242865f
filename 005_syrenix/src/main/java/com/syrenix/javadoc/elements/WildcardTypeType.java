/*
 * Models the WildcardType element type, labeled as a Type. It exposes a wildcard's extends and
 * super bounds as array attributes of Type elements. Data is accepted when it is a WildcardType.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.WildcardType;

public final class WildcardTypeType extends BaseDocElement
{
	final static String typeName = "WildcardType";

	public WildcardTypeType(RootDocDsm document)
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

		new LabeledString("Type") };
	}

	private DocAttribute[] properties = new DocAttribute[] {

		new DocAttribute("extendsBounds", 11, 1, "Type")
		{
			// For "? extends Number" the extends bounds hold one Type and the super bounds are
			// empty; an unbounded "?" has both arrays empty.
			@Override
			final Object[] getValues(Object data)
			{
				return ((WildcardType) data).extendsBounds();
			}
		}

	,

		new DocAttribute("superBounds", 11, 1, "Type")
		{
			@Override
			final Object[] getValues(Object data)
			{
				return ((WildcardType) data).superBounds();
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
		return data instanceof WildcardType;
	}
}
