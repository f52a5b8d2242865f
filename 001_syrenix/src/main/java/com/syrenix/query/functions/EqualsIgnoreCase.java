/*
 * Implements equalsIgnoreCase, comparing two evaluated strings without regard to case and
 * returning a Boolean.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.BooleanExpression;

public final class EqualsIgnoreCase extends BooleanExpression {

	public static void register (FlexQueryRunner runner) {
		new StartsWithFunction ();
		runner.bind (new EqualsIgnoreCase (), 
				"equalsIgnoreCase", 
				null, new Class [] {STRING_TYPE, STRING_TYPE}, 
				new String [] {"str1", "str2"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		String str1 = (String) args [0].evaluate (compiler);
		String str2 = (String) args [1].evaluate (compiler);

		// String.equalsIgnoreCase returns false when str2 is null. str1 is dereferenced directly,
		// so it must evaluate to a non-null string.
		return (str1.equalsIgnoreCase (str2)) ? Boolean.TRUE : Boolean.FALSE;
	}

}
