package com.syrenix.builtin.datetime;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.DateQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.ui.ArrayUtil;

/**
 * Implements the <code>time</code> function.
 * Returns the current date and time at the moment of evaluation.
 */
public final class TimeFunction extends DateQuery
{
	/**
	 * This routine registers the time() function.
	 */
	public static void registerTime(QueryFactory qFactory)
	{
		// Registered with no arguments and no argument types, so time() takes no parameters.
		qFactory.defineDefault("time", (ArgSpec[])null, (Class[])null,
				new TimeFunction());
	}
	
	/**
	 * Evaluates this FlexQuery as a date.
	 * @param context The evaluation context.
	 * @return The current date.
	 */
	public Object evaluate(ExecutionContext context)
	{
		// This returns a Date rather than a string. Callers such as format() decide how it is
		// shown.
		return ArrayUtil.now();
	}

}
