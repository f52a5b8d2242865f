/*
 * Implements the hasTag rows that take no element argument, so the check always runs on the
 * context element of the current GOMContext. A single name is true when the Doc has any tag of
 * that name. With a second argument, only a tag whose text equals that argument counts. A list of
 * names is true when any non-blank entry has at least one tag. An id that is neither a Doc nor a
 * Type gives false.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.ui.StringUtils;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;

public final class HasTagFunction extends BoolQuery
{
	public static void register(QueryFactory extensions)
	{
		extensions.defineRows("hasTag",
				new ArgSpec[][]
				{
						{DocKeys.tagNameKey}, {DocKeys.tagNameKey, DocKeys.textKey}, {DocKeys.tagNamesKey}}, JavadocConstants.contextClasses, new HasTagFunction());
	}

	public Object evaluate(ExecutionContext evalContext) throws SyreNixException
	{
		Boolean out = Boolean.FALSE;
		GOMElement elem = ((GOMContext) evalContext.getContext()).getContextElement();
		Object doc = null;
		Object value = args[0].evaluate(evalContext);

		if(value != null)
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
						Tag[] tags = ((Doc) doc).tags(tagName);

						if(tags != null && tags.length > 0)
						{
							// The text argument is evaluated only after tags of that name are
							// found, and the match is exact, so "1.5" does not match " 1.5".
							if(argCount == 2)
							{
								String text = (String) args[1].evaluate(evalContext);

								for(Tag tag : tags)
								{
									if(text.equals(tag.text()))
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
								Tag[] tags = ((Doc) doc).tags(tagName);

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
