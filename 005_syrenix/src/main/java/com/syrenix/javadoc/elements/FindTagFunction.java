/*
 * Implements the findTag query, which resolves an element to a Javadoc Doc and returns the first
 * tag found for one name or a list of names, or null. With one argument the element is the context
 * element of the current GOMContext; with two, the first argument gives the element and the second
 * the name or names. The element's id may be a Doc, a Type (through its class doc) or an
 * AnnotationDesc (through its annotation type); any other id gives null.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.ui.StringUtils;
import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;

public final class FindTagFunction extends ParamQuery
{
	public static void register(QueryFactory extensions)
	{
		extensions.defineRows("findTag",
				new ArgSpec[][]
				{
						{DocKeys.tagNameKey}, {DocKeys.tagNamesKey}, {DocKeys.elementKey, DocKeys.tagNameKey}, {DocKeys.elementKey, DocKeys.tagNamesKey}},
				JavadocConstants.contextClasses, new FindTagFunction());
	}

	public Object evaluate(ExecutionContext evalContext) throws SyreNixException
	{
		GOMElement elem;
		Object value;

		if(argCount == 1)
		{
			elem = ((GOMContext)evalContext.getContext()).getContextElement();
			value = args[0].evaluate(evalContext);
		}
		else
		{
			elem = (GOMElement) args[0].evaluate(evalContext);
			value = args[1].evaluate(evalContext);
		}

		if(elem != null && value != null)
		{
			Object staticData = elem.getId();
			Doc doc = null;

			if(staticData instanceof Doc)
				doc = (Doc) staticData;
			else if(staticData instanceof Type)
				doc = ((Type) staticData).asClassDoc();
			else if(staticData instanceof AnnotationDesc)
				doc = ((AnnotationDesc) staticData).annotationType();

			if(doc != null)
			{
				if(value instanceof String)
				{
					String tagName = (String) value;

					if(StringUtils.isNotBlank(tagName))
						return JavadocDsm.findTag(doc, tagName);
				}
				else
				{
					// Names are tried in array order, skipping null and blank entries. For {null,
					// " ", "since", "see"} the lookup starts at "since" and stops at the first
					// name that yields a tag.
					Object[] tagNames = (Object[]) value;

					for(Object obj : tagNames)
					{
						if(obj != null)
						{
							String tagName = obj.toString();

							if(StringUtils.isNotBlank(tagName))
							{
								Tag tag = null;

								if((tag = JavadocDsm.findTag(doc, tagName)) != null)
									return tag;
							}
						}
					}
				}
			}
		}

		return null;
	}
}
