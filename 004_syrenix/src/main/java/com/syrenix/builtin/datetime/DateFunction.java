package com.syrenix.builtin.datetime;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Implements the <code>date</code> function with the following arg formats:
 * <ul>
 * <li>Default format: date()</li>
 * <li>Pattern format: date(stringQuery)</li> 
 * </ul>
 */
public final class DateFunction extends StringQuery
{
	/**
	 * This routine registers the date() function.
	 */
	public static void registerDate(QueryFactory qFactory)
	{
		qFactory.defineRows("date",
				new ArgSpec[][] { null, { FunctionArgs.PARAM_PATTERN } },
				null,
				new DateFunction());
	}
	
	/**
	 * Evaluates this FlexQuery as the current date formatted as a string.
	 * @param context The evaluation context.
	 * @return The formatted current date.
	 * @throws SyreNixException If error occurred.
	 */
	public Object evaluate(ExecutionContext context) throws SyreNixException
	{	
		// The current time is read once, before the pattern is evaluated, so the value formatted
		// is the time the call started.
		Date date = ArrayUtil.now();
		if (argCount > 0)
		{
			String pattern = (String)args[0].evaluate(context); 	
			// A null or blank pattern does not fail. It falls through to the short locale date
			// format below.
			if (StringUtils.isNotBlank(pattern))
			{
				try
				{
					return ArrayUtil.createFormat(6, pattern).format(date);
				}
				catch (IllegalArgumentException e)
				{
					// The cause's text is kept on a second line after the offending pattern, so
					// the user sees both.
					String message = StringUtils.format("Invalid pattern \"%1%\"\n%2%", 
							pattern, e.getMessage());
					throw new SyreNixException(message);
				}
			}
		}
		// This line is reached with no argument or with a blank pattern. It gives only a date,
		// with no time.
		return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
	}

}
