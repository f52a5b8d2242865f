package com.syrenix.builtin.convert;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.util.Binary;
import com.syrenix.builtin.args.FunctionArgs;

/**
 * Implements the <code>toBinary</code> function. This function has
 * the following parameter form:
 * <ul>
 * <li>(1) obj</li>
 * </ul>
 */
public final class ToBinaryFunction extends ParamQuery
{
	/**
	 * Create this object.
	 */
	public ToBinaryFunction()
	{
		// The class passed to ParamQuery declares Binary as this query's result type.
		super(BINARY_CLASS);
	}

	/**
	 * This routine registers the toBinary() function.
	 */
	public static void registerToBinary(QueryFactory qFactory)
	{
		qFactory.defineDefault("toBinary", 
				new ArgSpec[] { FunctionArgs.PARAM_OBJ }, null,
				new ToBinaryFunction());
	}

	/**
	 * Evaluates this FlexQuery as a binary.
	 * @param context The evaluation context.
	 * @return The argument if it is a Binary, otherwise null.
	 * @throws SyreNixException If error occurred.
	 */
	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		Object value = args[0].evaluate(context);
		// No conversion is attempted. Every value that is not a Binary, null included, yields
		// null.
		return (value instanceof Binary ? value : null); 
	}

}
