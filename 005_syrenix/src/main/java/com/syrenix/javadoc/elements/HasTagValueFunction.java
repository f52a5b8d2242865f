/*
 * Implements the hasTag rows whose first argument supplies the element, so the check can run on
 * any element, not just the context one. HasTagFunction registers the context-element rows under
 * the same name. The element's id becomes a Doc directly or through a Type's class doc. A single
 * name is true when a tag of that name exists and, given a third argument, when one such tag's
 * text equals it exactly. A list of names is true when any non-blank entry has a tag.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.ui.StringUtils;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;

public final class HasTagValueFunction extends BoolQuery
{
	public static void register(QueryFactory extensions)
	{
		extensions.defineRows("hasTag",
				new ArgSpec[][]
				{
						{DocKeys.elementKey, DocKeys.tagNameKey}, {DocKeys.elementKey, DocKeys.tagNameKey, DocKeys.textKey}, {DocKeys.elementKey, DocKeys.tagNamesKey}},
				JavadocConstants.contextClasses, new HasTagValueFunction());
	}

	public Object evaluate(ExecutionContext evalContext) throws SyreNixException
	{
		Boolean out = Boolean.FALSE;
		Doc doc = null;

		GOMElement elem = (GOMElement) args[0].evaluate(evalContext);
		Object value = args[1].evaluate(evalContext);

		// A null element or null name value skips every check and returns false.
		if(elem != null && value != null)
		{
			Object staticData = elem.getId();

			if(staticData instanceof Doc)
				doc = (Doc) staticData;
			else if(staticData instanceof Type)
				doc = ((Type) staticData).asClassDoc();

			if(doc != null)
			{
				if(value instanceof String)
				{
					String tagName = (String) value;

					if(StringUtils.isNotBlank(tagName))
					{
						Tag[] tags = doc.tags(tagName);

						if(tags != null && tags.length > 0)
						{
							if(argCount == 3)
							{
								String tagText = (String) args[2].evaluate(evalContext);

								for(Tag tag : tags)
								{
									if(tagText.equals(tag.text()))
										return Boolean.TRUE;
								}
							}
							else
								out = Boolean.TRUE;
						}
					}
				}
				else
				{
					Object[] tagNames = (Object[]) value;

					for(Object tname : tagNames)
					{
						if(tname != null)
						{
							String tagName = tname.toString();

							if(StringUtils.isNotBlank(tagName))
							{
								Tag[] tags = doc.tags(tagName);

								if(tags != null && tags.length > 0)
									return Boolean.TRUE;
							}
						}
					}
				}
			}
		}

		return out;
	}
}
