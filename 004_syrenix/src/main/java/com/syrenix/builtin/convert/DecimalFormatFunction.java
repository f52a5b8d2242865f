package com.syrenix.builtin.convert;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.ui.StringUtils;

import java.text.DecimalFormat;

/**
 * Implements the <code>format</code> function. This function has the
 * following parameter form:
 * <ul>
 * <li>(1) number</li> 
 * <li>(2) number, stringQuery pattern</li> 
 * </ul>
 */
public final class DecimalFormatFunction extends StringQuery
{
	/**
	 * This routine registers the format() function for converting a
	 * number to a string.
	 */
	public static void registerFormat(QueryFactory qFactory)
	{
		// The pattern row is typed as a string, and the one-argument row falls back to the default
		// pattern.
		ArgSpec PARAM_NUMBER = new ArgSpec("value", NUMBER_CLASS); 
		qFactory.defineRows("format",		     
				new ArgSpec[][] { { PARAM_NUMBER }, 
						          { PARAM_NUMBER, 
						            new ArgSpec("pattern", STRING_CLASS) } },
				null,
				new DecimalFormatFunction());
	}

	/**
	 * Evaluates this FlexQuery as a string.
	 * @param context The evaluation context.
	 * @return The formatted number.
	 * @throws SyreNixException If error occurred.
	 */
	public Object evaluate(ExecutionContext context) throws SyreNixException
	{	
		Number num = (Number)args[0].evaluate(context); 
		String pattern = (argCount > 1 ? evalStringArg(context, 1)
				                    : StringUtils.EMPTY);
		// A missing or blank pattern uses two fixed decimals with grouping. For example, 1234.5
		// becomes "1,234.50" with English-locale symbols.
		if (StringUtils.isBlank(pattern))
			pattern = "#,##0.00"; 
		try 
		{
			// A new DecimalFormat is built on every call, so nothing is shared between
			// evaluations.
			return new DecimalFormat(pattern).format(num);
		}
		catch (IllegalArgumentException e)
		{
			// An IllegalArgumentException becomes a SyreNixException that quotes the pattern and
			// the cause's text.
			String message = StringUtils.format("Invalid pattern \"%1%\"\n%2%", 
					pattern, e.getMessage());
			throw new SyreNixException(message);
		}
	}

}
