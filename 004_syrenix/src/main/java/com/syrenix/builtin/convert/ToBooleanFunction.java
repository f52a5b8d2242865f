package com.syrenix.builtin.convert;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

/**
 * Implements the <code>toBoolean</code> function with the parameter form:
 * <ul>
 * <li>(1)obj</li>
 * </ul>
 */
public final class ToBooleanFunction extends BoolQuery
{	
	/**
	 * This routine registers the toBoolean() function.
	 */
	public static void registerToBoolean(QueryFactory qFactory)
	{
		// Exactly one argument of any type is accepted.
		qFactory.defineDefault("toBoolean", 
				new ArgSpec[] { FunctionArgs.PARAM_OBJ }, null,
				new ToBooleanFunction());
	}

	/**
	 * Evaluates this FlexQuery as a boolean.
	 * @return The argument converted to a boolean.
	 * @throws SyreNixException If error occurred.
	 */
	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		Object value = args[0].evaluate(context);
		// All conversion rules, including what null becomes, are those of ArrayUtil.toBoolean.
		// This function adds none of its own.
		return ArrayUtil.toBoolean(value);
	}

}
