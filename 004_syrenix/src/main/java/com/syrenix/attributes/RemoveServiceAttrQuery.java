/*
 * Removes a named property from an element through removeProperty and returns whatever that call
 * returns. The rows take the name alone, acting on the current context node, or an element query
 * then the name. bind evaluates and trims the name once when it is applicable, storing it in
 * serviceAttrName on this instance. evaluate uses that stored name if set, and otherwise evaluates
 * and trims the name argument each call.
 */
package com.syrenix.attributes;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

public final class RemoveServiceAttrQuery extends ParamQuery
{
//	--------------- Inner classes ---------------

//	--------------- Members ---------------

	private String serviceAttrName = null;

//	--------------- Constructors ---------------

//	--------------- Methods ---------------

	public static void register(QueryFactory factory)
	{
		factory.defineRows("removeServiceAttr",
				new ArgSpec[][]{
						{GomQueryNames.ATTR_NAME_KEY},
						{GomQueryNames.ELEMENT_KEY2, GomQueryNames.ATTR_NAME_KEY}},
				TemplateConstants.gomContextClasses,
				new RemoveServiceAttrQuery());
	}

	public FlexQuery bind(ExecutionContext compileTimeContext) throws FlexQueryException
	{
		// The name is the last argument in both rows.
		FlexQuery fq = args[argCount - 1];
		if (fq.isApplicable(compileTimeContext))
		{
			try
			{
				serviceAttrName = ((String) fq.evaluate(compileTimeContext)).trim();
			}
			catch (SyreNixException e)
			{
				throw new FlexQueryException(e, fq.getDescriptor());
			}
		}
		// Returns this either way; only the cached name differs.
		return this;
	}

	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		ElementNode element;
		String name;
		if (argCount == 1)
		{
			QueryContext qContext = (QueryContext) context.getContext();
			element = qContext.currentContextNode();
			// The cached name from bind takes precedence; otherwise the argument is trimmed here.
			name = (serviceAttrName != null) ? serviceAttrName : ((String) args[0].evaluate(context)).trim();
		}
		else
		{
			element = (ElementNode) args[0].evaluate(context);
			if (element == null)
			{
				// A null element returns null without evaluating the name or removing anything.
				return null;
			}
			name = (serviceAttrName != null) ? serviceAttrName : ((String) args[1].evaluate(context)).trim();
		}
		return element.removeProperty(name);
	}

}
