/*
 * Implements the tags query, which returns a Doc's tags for one name or a list of names. The
 * element is the context element when one argument is given, and otherwise the first argument. Its
 * id must be a Doc, or a Type with a class doc, or the result is null. Passing OBJECT_ARRAY_CLASS
 * to the superclass declares the result as an object array, which both branches return.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Type;

import java.util.Vector;

public final class TagsFunction extends ParamQuery
{
	public TagsFunction()
	{
		super(OBJECT_ARRAY_CLASS);
	}

	public static void register(QueryFactory extensions)
	{
		extensions.defineRows("tags",
				new ArgSpec[][]
				{
						{DocKeys.tagNameKey}, {DocKeys.tagNamesKey}, {DocKeys.elementKey, DocKeys.tagNameKey}, {DocKeys.elementKey, DocKeys.tagNamesKey}},
				JavadocConstants.contextClasses, new TagsFunction());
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

			if(doc != null)
			{
				if(value instanceof String)
				{
					String tag = (String) value;

					if(StringUtils.isNotBlank(tag))
						return doc.tags(tag);
				}
				else
				{
					// Tags for every non-blank name are gathered in name order, so {"see",
					// "since"} gives all see tags followed by all since tags. An empty collection
					// returns null, not an empty array.
					Vector tagList = new Vector();
					Object[] tagNames = (Object[]) value;

					for(Object tname : tagNames)
					{
						if(tname != null)
						{
							String tagName = tname.toString();

							if(StringUtils.isNotBlank(tagName))
								ArrayUtil.addAll(tagList, doc.tags(tagName));
						}
					}

					if(!tagList.isEmpty())
						return tagList.toArray();
				}
			}
		}

		return null;
	}
}
