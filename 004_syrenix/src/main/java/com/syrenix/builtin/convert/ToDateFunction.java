package com.syrenix.builtin.convert;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.DateQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

/**
 * Implements the <code>toDate</code> function with the parameter form:
 * <ul>
 * <li>(1)obj</li>
 * </ul>
 */
public final class ToDateFunction extends DateQuery
{
	/**
	 * This routine registers the toDate() function.
	 */
	public static void registerToDate(QueryFactory qFactory)
	{
		// Exactly one argument of any type is accepted.
		qFactory.defineDefault("toDate", 
				new ArgSpec[] { FunctionArgs.PARAM_OBJ }, null,
				new ToDateFunction());
	}

	/**
	 * Evaluates this FlexQuery as a date.
	 * @return The argument converted to a date.
	 * @throws SyreNixException If error occurred.
	 */
	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		Object value = args[0].evaluate(context);
		// All conversion rules, including what null becomes, are those of ArrayUtil.toDate. This
		// function adds none of its own.
		return ArrayUtil.toDate(value);
	}

}
