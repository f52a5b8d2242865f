/*
 * Implements isLocalFile, which evaluates a string spec and reports whether FileUtil.isLocalPath
 * accepts it. It is registered through bindAll with a one-entry name list.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.FileUtil;
import com.syrenix.api.flexquery.BooleanExpression;

public final class IsLocalFile extends BooleanExpression {

	public static void register (FlexQueryRunner runner) {
		runner.bindAll (new IsLocalFile (), new String[] {"isLocalFile"}, 
				null, new Class[] {STRING_TYPE}, 
				new String[] {"spec"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		String spec = (String) args [0].evaluate (compiler);

		// The spec is passed on as evaluated, null included, so the decision rules are those of
		// FileUtil.isLocalPath.
		return (FileUtil.isLocalPath (spec)) ? Boolean.TRUE : Boolean.FALSE;
	}
}
