/*
 * Implements the format function, which renders a number with java.text.DecimalFormat. One binding
 * takes only the value; the other adds a pattern. A missing or blank pattern falls back to grouped
 * output with two decimals.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import java.text.DecimalFormat;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.StringExpression;

public final class FormatNumber extends StringExpression {

	private static final String functionName = "format";

	public static void register (FlexQueryRunner runner) {
		FormatNumber function = new FormatNumber ();
		runner.bind (function, functionName, 
				null, new Class [] {NUMBER_TYPE}, 
				new String [] {"value"});
		runner.bind (function, functionName, 
				null, new Class [] {NUMBER_TYPE, STRING_TYPE}, 
				new String [] {"value", "pattern"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		Number number = (Number) args [0].evaluate (compiler);
		String pattern = (argCount > 1) ? 
				evaluateString (compiler, 1) : 
					StringUtils.EMPTY;

				// With the default pattern, 1234.5 formats as 1,234.50, with separators taken from
				// the default locale.
				if (StringUtils.isBlank (pattern))
					pattern = "#,##0.00";

				try {
					DecimalFormat format = new DecimalFormat (pattern);
					return format.format (number);
				}
				catch (IllegalArgumentException iae) {
					String msg = StringUtils.format (
							"Invalid pattern \"%1%\"\n%2%", pattern, iae.getMessage ());
					throw new SyreNixException (msg);
				}
	}
}
