package com.syrenix.d.d.a.attr;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

/**
 * Function <code>removeAttr</code>: removes an attribute from an element. Returns true if the
 * attribute was removed. The element defaults to the current one.
 * <p>
 * <b>Syntax:</b> <code>removeAttr(attrName)</code> or <code>removeAttr(element, attrName)</code>
 */
public final class RemoveAttr extends BoolQuery
{
//	--------------- Inner classes ---------------

//	--------------- Members ---------------

//	--------------- Constructors ---------------

//	--------------- Methods ---------------

	public static void registerRemoveAttr(QueryFactory factory)
	{
		factory.defineRows("removeAttr",
				new ArgSpec[][]{
						{GomQueryNames.ATTR_NAME_KEY},
						{GomQueryNames.ELEMENT_KEY2, GomQueryNames.ATTR_NAME_KEY}},
				TemplateConstants.gomContextClasses,
				new RemoveAttr());
	}

	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		ElementNode element;
		String name;
		if (argCount == 1)
		{
			QueryContext qContext = (QueryContext) context.getContext();
			element = qContext.getCurrentElement();
			name = (String) args[0].evaluate(context);
		}
		else
		{
			element = (ElementNode) args[0].evaluate(context);
			// A null element gives FALSE, and the name is not evaluated.
			if (element == null)
			{
				return Boolean.FALSE;
			}
			name = (String) args[1].evaluate(context);
		}
		// ElementNode.isAttributeSet removes the attribute and reports whether it was there.
		return Boolean.valueOf(element.isAttributeSet(name.trim()));
	}

}
