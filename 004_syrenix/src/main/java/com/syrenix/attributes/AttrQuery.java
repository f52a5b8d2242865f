/*
 * Looks up an attribute object on an element by name with findAttribute and returns that object,
 * not a converted value. With only a name, the current context node is searched. When an element
 * argument comes first, a null element returns null before the name is evaluated. No bind is
 * defined here, so the name is evaluated and trimmed on every call; a name of " id " finds "id".
 */
package com.syrenix.attributes;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMAttributeBase;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

public final class AttrQuery extends GOMAttributeBase
{
//	--------------- Inner classes ---------------

//	--------------- Members ---------------

//	--------------- Constructors ---------------

//	--------------- Methods ---------------

	public static void register(QueryFactory factory)
	{
		factory.defineRows("getAttr",
				new ArgSpec[][]{
						{GomQueryNames.ATTR_NAME_KEY},
						{GomQueryNames.ELEMENT_KEY2, GomQueryNames.ATTR_NAME_KEY}},
				TemplateConstants.gomContextClasses,
				new AttrQuery());
	}

	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		ElementNode element;
		String name;
		// One argument means the row with the name only.
		if (argCount == 1)
		{
			QueryContext qContext = (QueryContext) context.getContext();
			element = qContext.currentContextNode();
			name = (String) args[0].evaluate(context);
		}
		else
		{
			element = (ElementNode) args[0].evaluate(context);
			if (element == null)
			{
				return null;
			}
			name = (String) args[1].evaluate(context);
		}
		return element.findAttribute(name.trim());
	}
}
