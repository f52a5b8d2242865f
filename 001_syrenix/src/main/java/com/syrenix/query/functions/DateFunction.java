/*
 * Implements the date function, which formats the current time. One instance is bound twice under
 * the same name, once with no arguments and once with a string pattern. A usable pattern goes
 * through ArrayUtil.createFormat; otherwise the platform's short date style is used.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import java.text.DateFormat;
import java.util.Date;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.StringExpression;

public final class DateFunction extends StringExpression {

	private static final String functionName = "date";

	public static void register (FlexQueryRunner runner) {
		DateFunction function = new DateFunction ();
		runner.bind (function, functionName, null, null, null);
		runner.bind (function, functionName, 
				null, new Class[] {STRING_TYPE}, new String[] {"pattern"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		Date currentDate = new Date ();
		// argCount tells which binding matched; zero means the no-argument form.
		if (argCount > 0) {
			String pattern = (String) args [0].evaluate (compiler);
			if (StringUtils.isNotBlank (pattern)) {
				try {
					return ArrayUtil.createFormat (6, pattern).format (currentDate);
				}
				catch (IllegalArgumentException iae) {
					String msg = StringUtils.format (
							"Invalid pattern \"%1%\"\n%2%", pattern, iae.getMessage ());
					throw new SyreNixException (msg);
				}
			}
		}
		// Reached for the no-argument form and for a blank pattern.
		return DateFormat.getDateInstance (DateFormat.SHORT).format (currentDate);
	}

}
