package com.syrenix.builtin.convert;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

/**
 * Implements the <code>toInt</code> function with the parameter form:
 * <ul>
 * <li>(1)obj</li>
 * </ul>
 */
public final class ToIntFunction extends IntegerQuery
{	
	/**
	 * This routine registers the toInt() function.
	 */
	public static void registerToInt(QueryFactory qFactory)
	{
		// Exactly one argument of any type is accepted.
		qFactory.defineDefault("toInt", 
				new ArgSpec[] { FunctionArgs.PARAM_OBJ }, null,
				new ToIntFunction());
	}

	/**
	 * Evaluates this FlexQuery as an integer.
	 * @return The argument converted to an integer.
	 * @throws SyreNixException If error occurred.
	 */
	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		Object value = args[0].evaluate(context);
		// All conversion rules, including what null becomes, are those of ArrayUtil.toInteger. This
		// function adds none of its own.
		return ArrayUtil.toInteger(value);
	}

}
