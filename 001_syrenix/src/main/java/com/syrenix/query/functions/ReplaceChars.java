/*
 * Registers replaceChars with three string parameters. It forwards the evaluated source, character
 * set and replacement string to StringUtils.replaceAnyCharWith and returns its result unchanged.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.StringExpression;

/**
 * Replaces characters of source with str, following StringUtils.replaceAnyCharWith.
 */
public final class ReplaceChars extends StringExpression {

	public static void register (FlexQueryRunner runner) {
		runner.bind (new ReplaceChars (), "replaceChars", 
				null, new Class[] {STRING_TYPE, STRING_TYPE, STRING_TYPE}, 
				new String[] {"source", "chars", "str"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		// The arguments are evaluated in declaration order and passed on without null checks, so
		// null handling is that of StringUtils.replaceAnyCharWith.
		String source = (String) args [0].evaluate (compiler);
		String chars = (String) args [1].evaluate (compiler);
		String str = (String) args [2].evaluate (compiler);

		return StringUtils.replaceAnyCharWith (source, chars, str);
	}
}
