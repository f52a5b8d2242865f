package com.syrenix.builtin.convert;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.NumberQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

/**
 * Implements the <code>toNumber</code> function with the parameter form:
 * <ul>
 * <li>(1)obj</li>
 * </ul>
 */
public final class ToNumberFunction extends NumberQuery
{
	/**
	 * This routine registers the toNumber() function.
	 */
	public static void registerToNumber(QueryFactory qFactory)
	{
		// Exactly one argument of any type is accepted.
		qFactory.defineDefault("toNumber", 
				new ArgSpec[] { FunctionArgs.PARAM_OBJ }, null,
				new ToNumberFunction());
	}

	/**
	 * Evaluates this FlexQuery as a number.
	 * @return The argument converted to a number.
	 * @throws SyreNixException If error occurred.
	 */
	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		Object value = args[0].evaluate(context);
		// All conversion rules, including what null becomes, are those of ArrayUtil.toNumber. This
		// function adds none of its own.
		return ArrayUtil.toNumber(value);
	}

}
