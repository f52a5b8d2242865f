/*
 * Implements the dateTime function, which formats the current date and time. Three bindings share
 * one instance. With no arguments it uses short date and time styles. One string is read as a
 * pattern, and two strings as date and time style names. The last two formats are built by
 * DateFormatFunction.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import java.text.DateFormat;
import java.util.Date;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.StringExpression;

public final class DateTime extends StringExpression {

	private static final String functionName = "dateTime";

	public static void register (FlexQueryRunner runner) {
		DateTime function = new DateTime ();
		runner.bind (function, functionName, null, null, null);
		runner.bind (function, functionName, 
				null, new Class[] {STRING_TYPE}, 
				new String[] {"pattern"});
		runner.bind (function, functionName, 
				null, new Class[] {STRING_TYPE, STRING_TYPE}, 
				new String[] {"dateStyle", "timeStyle"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		Date currentDate = new Date ();
		DateFormat format;

		// The switch relies on argCount matching the bound arity. Any count other than one or two
		// falls to the default short/short format.
		switch (argCount) {
		case 1: 
			format = DateFormatFunction.patternFormat (evaluateString (compiler, 0));
			break; 
		case 2:
			format = DateFormatFunction.createDateTimeFormat (evaluateString (compiler, 0), evaluateString (compiler, 1));
			break;
		default: 
			format = DateFormat.getDateTimeInstance (DateFormat.SHORT, DateFormat.SHORT);
			break;
		}
		return format.format (currentDate);
	}

}
