package com.syrenix.builtin.convert;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.expr.QueryTypes;

/**
 * Implements the <code>toArray</code> function. This function has
 * the following parameter form:
 * <ul>
 * <li>(1) obj</li>
 * </ul>
 */
public final class ToArrayFunction extends ParamQuery
{
	/**
	 * Create this object.
	 */
	public ToArrayFunction()
	{
		// The class passed to ParamQuery declares an object array as this query's result type.
		super(OBJECT_ARRAY_CLASS);
	}

	/**
	 * This routine registers the toArray() function.
	 */
	public static void registerToArray(QueryFactory qFactory)
	{
		qFactory.defineDefault("toArray", 
				new ArgSpec[] { FunctionArgs.PARAM_OBJ }, null,
				new ToArrayFunction());
	}

	/**
	 * Evaluates this FlexQuery as an object array.
	 * @param context The evaluation context.
	 * @return The argument converted to an object array.
	 */
	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		Object value = args[0].evaluate(context);
        // The conversion, including how null and single values are handled, is left entirely to
        // QueryTypes.toObjectArray.
        return QueryTypes.toObjectArray(value);
	}

}
