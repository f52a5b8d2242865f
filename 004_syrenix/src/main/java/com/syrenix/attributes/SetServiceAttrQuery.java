/*
 * Stores a named property with a value on an element through setProperty and returns that call's
 * result. The rows are name and value on the current context node, or an element query followed by
 * name and value. bind evaluates and trims a compile-time-applicable name once into
 * serviceAttrName. evaluate uses that name, or evaluates and trims the name argument per call. The
 * value is evaluated on every call, and a null element returns null with nothing set.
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

public final class SetServiceAttrQuery extends ParamQuery
{
//	--------------- Inner classes ---------------

//	--------------- Members ---------------

	private String serviceAttrName = null;

//	--------------- Constructors ---------------

//	--------------- Methods ---------------

	public static void register(QueryFactory factory)
	{
		factory.defineRows("setServiceAttr",
				new ArgSpec[][]{
						{GomQueryNames.ATTR_NAME_KEY, GomQueryNames.VALUE_KEY},
						{GomQueryNames.ELEMENT_KEY2, GomQueryNames.ATTR_NAME_KEY, GomQueryNames.VALUE_KEY}},
				TemplateConstants.gomContextClasses,
				new SetServiceAttrQuery());
	}

	public FlexQuery bind(ExecutionContext compileTimeContext) throws FlexQueryException
	{
		// The value is always last, so the name is second to last: args[0] when argCount is 2,
		// args[1] when it is 3.
		FlexQuery fq = args[argCount - 2];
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
		// Returns this in every case; only serviceAttrName may have been filled.
		return this;
	}

	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		ElementNode element;
		String name;
		Object value;
		if (argCount == 2)
		{
			QueryContext qContext = (QueryContext) context.getContext();
			element = qContext.currentContextNode();
			// A cached name skips evaluating args[0]; otherwise the runtime name is trimmed, so "
			// color " stores under "color".
			name = (serviceAttrName != null) ? serviceAttrName : ((String) args[0].evaluate(context)).trim();
			// The value is evaluated on each call and never cached, unlike the name.
			value = args[1].evaluate(context);
		}
		else
		{
			element = (ElementNode) args[0].evaluate(context);
			if (element == null)
			{
				// A null element returns null before the name or value is evaluated.
				return null;
			}
			name = (serviceAttrName != null) ? serviceAttrName : ((String) args[1].evaluate(context)).trim();
			value = args[2].evaluate(context);
		}
		return element.setProperty(name, value);
	}

}
