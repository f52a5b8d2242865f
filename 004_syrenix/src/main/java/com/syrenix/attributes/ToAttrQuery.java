/*
 * Registers the one-argument query toAttr, which narrows whatever its argument evaluates to into a
 * GOMAttribute or null.
 */
package com.syrenix.attributes;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMAttributeBase;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

public final class ToAttrQuery extends GOMAttributeBase
{
//	--------------- Inner classes ---------------

//	--------------- Members ---------------

//	--------------- Constructors ---------------

//	--------------- Methods ---------------

	public static void register(QueryFactory factory)
	{
		// With a single OBJ_KEY spec there is one call shape, which is why evaluate reads only
		// args[0].
		factory.defineDefault("toAttr",
				new ArgSpec[]{GomQueryNames.OBJ_KEY},
				TemplateConstants.gomContextClasses,
				new ToAttrQuery());
	}

	/**
	 * Passes a GOMAttribute through unchanged. Any other value, including null, becomes null.
	 */
	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		// No bind override exists here, so the argument is evaluated on every call.
		Object arg = args[0].evaluate(context);
		// instanceof is false for null, so no separate null check is needed.
		return (arg instanceof GOMAttribute) ? arg : null;
	}
}
