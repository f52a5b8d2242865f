package com.syrenix.builtin.datetime;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.compiler.NullType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Implements the <code>format</code> function. This function has the following
 * parameters:
 * <ul>
 * <li>(1) dateTime</li>
 * <li>(2) dateTime, stringQuery pattern</li>
 * <li>(3) dateTime, intQuery/stringQuery dateStyle, 
 *                   intQuery/stringQuery timeStyle</li>
 * <li>(3) dateTime, intQuery/stringQuery dateStyle
 * <li>(3) dateTime, intQuery/stringQuery timeStyle
 * </ul>
 */
public final class FormatFunction extends StringQuery
{
	/**
	 * This routine registers the format() function.
	 */
	public static void registerFormat(QueryFactory qFactory)
	{
		// The style parameters typed NullType let a script pass null for one or both styles. They
		// match the last three rows below.
		ArgSpec PARAM_DATE_TIME = new ArgSpec("dateTime", DATE_CLASS);
		ArgSpec PARAM_DATEX_STYLE = new ArgSpec("dateStyle", NullType.TYPE);  
		ArgSpec PARAM_TIMEX_STYLE = new ArgSpec("timeStyle", NullType.TYPE);  
		// The int array has one entry per row of the ArgSpec table, six in all. Keep the two in
		// step when adding or removing a row.
		qFactory.defineRowsWith("format",
				new ArgSpec[][] { { PARAM_DATE_TIME }, 
						          { PARAM_DATE_TIME, 
						            FunctionArgs.PARAM_PATTERN }, 	
						          { PARAM_DATE_TIME, 
						            FunctionArgs.PARAM_DATE_STYLE, 
						            FunctionArgs.PARAM_TIME_STYLE },
						          { PARAM_DATE_TIME, 
						            FunctionArgs.PARAM_DATE_STYLE, 
						            PARAM_TIMEX_STYLE },
						          { PARAM_DATE_TIME, 
						        	PARAM_DATEX_STYLE, 
						        	FunctionArgs.PARAM_TIME_STYLE }, 
						          { PARAM_DATE_TIME, 
						        	PARAM_DATEX_STYLE, 
						        	PARAM_TIMEX_STYLE }},
				new int[] { 0, 0, 0, 1, 1, 1 },
				null,
				new FormatFunction());
	}

	/**
	 * Evaluates this FlexQuery as a string.
	 * @param context The evaluation context.
	 * @return The formatted date, or an empty string if the date is null.
	 * @throws SyreNixException If error occurred.
	 */
	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		// A null date returns an empty string before any pattern or style argument is evaluated.
		Date date = (Date)args[0].evaluate(context); 
		if (date == null)
			return StringUtils.EMPTY;
		
		DateFormat format;
		switch (argCount)
		{
			case 2:
				String pattern = (String)args[1].evaluate(context);
				// The pattern is passed on without a blank check, unlike in date().
				format = createPatternFormat(pattern);
				break;
			case 3:
				// Both styles are read as strings here, whichever of the int or string forms the
				// row allows.
				String dateStyle = evalStringArg(context, 1); 
				String timeStyle = evalStringArg(context, 2);
				format = createDateTimeFormat(dateStyle, timeStyle);
				break;
			default:
				format = DateFormat.getDateTimeInstance(
						DateFormat.SHORT, DateFormat.SHORT);
				break;
		}
		return format.format(date);
	}
	
	/**
     * Utility routine used to create a user specified pattern.
     */
	static DateFormat createPatternFormat(String pattern)
			throws SyreNixException
	{
		try
		{
			// An IllegalArgumentException from building the format becomes a SyreNixException that
			// quotes the pattern and the cause's text.
			return ArrayUtil.createFormat(8, pattern);
		}
		catch (IllegalArgumentException e)
		{
			String message = StringUtils.format("Invalid pattern \"%1%\"\n%2%", 
					pattern, e.getMessage());
			throw new SyreNixException(message);
		}
	}
	
	/**
     * Utility routine used to create a user specified date and time style.
     */
	static DateFormat createDateTimeFormat(String dateStyleName, 
			String timeStyleName) throws SyreNixException
	{
		int dateStyle = parseStyle(dateStyleName);
		int timeStyle = parseStyle(timeStyleName);
		// A style of Integer.MAX_VALUE counts as absent. With one style present, only a date or
		// only a time format is built. With both absent, the result is the short date-time
		// default.
		if (dateStyle == Integer.MAX_VALUE || 
			timeStyle == Integer.MAX_VALUE)
		{
			if (dateStyle != Integer.MAX_VALUE)
			{
				return DateFormat.getDateInstance(dateStyle);
			}
			if (timeStyle != Integer.MAX_VALUE)
			{
				return DateFormat.getTimeInstance(timeStyle);
			}
			return DateFormat.getDateTimeInstance(
					DateFormat.SHORT, DateFormat.SHORT);
		}
		return DateFormat.getDateTimeInstance(dateStyle, timeStyle);
	}
	
	/**
     * Utility routine used to parse a date or time style.
     */
	static int parseStyle(String styleName) throws SyreNixException
	{
		// A negative index is rejected with an error naming the style. Any other value, including
		// Integer.MAX_VALUE, is passed back to the caller.
		int i = ArrayUtil.styleIndex(styleName);
		if (i < 0)
		{
			String message = StringUtils.format("Invalid date/time style \"%1%\"", 
					styleName);
			throw new SyreNixException(message);
		}
		return i;
	}

}
