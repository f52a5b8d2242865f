package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentQuery;
import com.syrenix.api.flexquery.ArgumentType;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.app.ArrayConstants;
import com.syrenix.app.StringUtil;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Type;

import java.util.Vector;

/**
 * FlexQuery "tags" returns tags of one or more names as an object array, from the context element
 * or from an element given as the first argument.
 */
public final class TagsFunction extends ArgumentQuery
{
	public TagsFunction()
	{
		super(OBJECT_ARRAY_TYPE);
	}

	public static void register(FunctionRegistry extensions)
	{
		extensions.registerFunction("tags",
				new ArgumentType[][]
				{
						{DocKeys.tagNameKey}, {DocKeys.tagNamesKey}, {DocKeys.elementKey, DocKeys.tagNameKey}, {DocKeys.elementKey, DocKeys.tagNamesKey}},
				JavadocConstants.contextClasses, new TagsFunction());
	}

	public Object evaluate(EvalContext evalContext) throws SyreNixException
	{
		GOMElement elem;
		Object value;

		if(argCount == 1)
		{
			elem = ((GOMContext)evalContext.getContext()).getContextElement();
			value = arguments[0].evaluate(evalContext);
		}
		else
		{
			elem = (GOMElement) arguments[0].evaluate(evalContext);
			value = arguments[1].evaluate(evalContext);
		}

		if(elem != null && value != null)
		{
			Object staticData = elem.getId();
			Doc doc = null;

			// Unlike findTag, AnnotationDesc ids are not resolved here, so such elements give
			// null.
			if(staticData instanceof Doc)
				doc = (Doc) staticData;
			else if(staticData instanceof Type)
				doc = ((Type) staticData).asClassDoc();

			if(doc != null)
			{
				if(value instanceof String)
				{
					String tag = (String) value;

					// A single name returns the Doc's own array directly, which may be empty.
					if(StringUtil.isNotEmpty(tag))
						return doc.tags(tag);
				}
				else
				{
					// For a name list, tags are concatenated in list order. A name listed twice
					// contributes its tags twice.
					Vector tagList = new Vector();
					Object[] tagNames = (Object[]) value;

					for(Object tname : tagNames)
					{
						if(tname != null)
						{
							String tagName = tname.toString();

							if(StringUtil.isNotEmpty(tagName))
								ArrayConstants.addAll(tagList, doc.tags(tagName));
						}
					}

					// An empty combined result gives null, not an empty array, unlike the
					// single-name form.
					if(!tagList.isEmpty())
						return tagList.toArray();
				}
			}
		}

		return null;
	}
}
