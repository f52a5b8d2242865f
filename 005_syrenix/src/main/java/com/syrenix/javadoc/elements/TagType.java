/*
 * Models the Tag element type with seven attributes read from a Javadoc Tag, a SourcePosition
 * facet, and a parent built from the tag's holder with the document's docElement type.
 * firstSentenceTags and inlineTags return arrays through getValues. holder and the four string
 * attributes return single values through getValue. Any Tag is accepted as data, including
 * subtypes such as ParamTag and ThrowsTag.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMElement;
import com.sun.javadoc.SourcePosition;
import com.sun.javadoc.Tag;

public final class TagType extends BaseDocElement
{
	final static String typeName = "Tag";

	public TagType(RootDocDsm document)
	{
		super(document);
	}

	public String getIdentifier()
	{
		return typeName;
	}

	private DocAttribute[] properties = new DocAttribute[]
	{

		new DocAttribute("firstSentenceTags", 11, 1, "Tag")
		{
			@Override
			final Object[] getValues(Object data)
			{
				return ((Tag) data).firstSentenceTags();
			}
		}

	,

		new DocAttribute("holder", 11, 0, "Doc")
		{
			@Override
			final Object getValue(Object data)
			{
				return ((Tag) data).holder();
			}
		}

	,

		new DocAttribute("inlineTags", 11, 1, "Tag")
		{
			@Override
			final Object[] getValues(Object data)
			{
				return ((Tag) data).inlineTags();
			}
		}

	,

		new DocAttribute("kind", 2)
		{
			@Override
			final Object getValue(Object data)
			{
				return ((Tag) data).kind();
			}
		}

	,

		new DocAttribute("name", 2)
		{
			@Override
			final Object getValue(Object data)
			{
				return ((Tag) data).name();
			}
		}

	,

		new DocAttribute("text", 2)
		{
			@Override
			final Object getValue(Object data)
			{
				return ((Tag) data).text();
			}
		}

	,

		new DocAttribute("toString", 2)
		{
			@Override
			final Object getValue(Object data)
			{
				return ((Tag) data).toString();
			}
		}

	};

	private CollectionDescriptor[] sourceMethods = new CollectionDescriptor[] {

	new CollectionDescriptor("SourcePosition", this)
	{
		@Override
		final Object[] getChildObjects(Object data)
		{
			SourcePosition position = ((Tag) data).position();

			// A tag with no position yields null instead of a one-element array, so it has no
			// SourcePosition child.
			return position != null ? new Object[]
			{ position } : null;
		}
	}

	};

	@Override
	public DSMElementAttribute[] getAttributeDefs()
	{
		return properties;
	}

	@Override
	public DSMFacet[] getFacets()
	{
		return sourceMethods;
	}

	@Override
	boolean matchesType(Object data)
	{
		return data instanceof Tag;
	}

	@Override
	DSMElement createParentElement(Object data, JavadocDsm document)
	{
		// The parent is the Doc holding the tag, so a tag sits under its holder and not under a
		// class.
		return document.createElement(((Tag) data).holder(), document.docElement);
	}
}
