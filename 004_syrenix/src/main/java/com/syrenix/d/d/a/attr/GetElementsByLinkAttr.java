package com.syrenix.d.d.a.attr;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.ArrayUtil;

/**
 * Function <code>getElementsByLinkAttr</code>: the elements referenced by a link attribute of an
 * element, as an enumeration. The element defaults to the current one. The optional filter query
 * is evaluated with each referenced element as the context element; only those that pass it are
 * returned.
 * <p>
 * <b>Syntax:</b> <code>getElementsByLinkAttr([element,] linkAttrName [, filterQuery])</code>
 */
public final class GetElementsByLinkAttr extends ParamQuery
{
//	--------------- Inner classes ---------------

//	--------------- Members ---------------

//	--------------- Constructors ---------------

	public GetElementsByLinkAttr()
	{
		super(ENUMERATION_CLASS);
	}

//	--------------- Methods ---------------

	public static void registerGetElementsByLinkAttr(QueryFactory factory)
	{
		factory.defineRows("getElementsByLinkAttr",
				new ArgSpec[][]{
						{GomQueryNames.LINK_ATTR_NAME_KEY},
						{GomQueryNames.LINK_ATTR_NAME_KEY, GomQueryNames.FILTER_QUERY_KEY},
						{GomQueryNames.ELEMENT_KEY2, GomQueryNames.LINK_ATTR_NAME_KEY},
						{GomQueryNames.ELEMENT_KEY2, GomQueryNames.LINK_ATTR_NAME_KEY, GomQueryNames.FILTER_QUERY_KEY}},
				TemplateConstants.gomContextClasses,
				new GetElementsByLinkAttr());
	}

	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		QueryContext qContext = (QueryContext) context.getContext();
		ElementNode element;
		String linkAttrName;
		FlexQuery filterQuery = null;
		// A string first argument means the forms without an explicit element.
		if (args[0].getResultType() == STRING_CLASS)
		{
			element = qContext.getCurrentElement();
			linkAttrName = (String) args[0].evaluate(context);
			// The filter argument evaluates to a query object, which is applied to each
			// referenced element, not run here.
			if (argCount > 1)
			{
				filterQuery = (FlexQuery) args[1].evaluate(context);
			}
		}
		else
		{
			element = (ElementNode) args[0].evaluate(context);
			linkAttrName = (String) args[1].evaluate(context);
			if (argCount > 2)
			{
				filterQuery = (FlexQuery) args[2].evaluate(context);
			}
		}
		// No element gives an empty enumeration rather than null.
		if (element == null)
		{
			return ArrayUtil.EMPTY_ENUMERATION;
		}
		return element.filterChildren(qContext, linkAttrName, filterQuery);
	}

}
