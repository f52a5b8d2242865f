/*
 * Implements toUpperCase, returning the evaluated string converted by String.toUpperCase, which
 * follows the default locale.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.StringExpression;

public final class ToUpperCase extends StringExpression {

	public static void register (FlexQueryRunner runner) {
		runner.bind (new ToUpperCase (), "toUpperCase", 
				null, new Class[] {STRING_TYPE}, new String[] {"s"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		String s = (String) args [0].evaluate (compiler);

		// The argument is dereferenced directly, so it must evaluate to a non-null string.
		return s.toUpperCase ();
	}

}
