package com.syrenix.query.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunction;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.ui.ByteArrayUtil;

/**
 * Converts any value to a boolean; the conversion rules are those of ByteArrayUtil.toBoolean.
 */
public final class ToBoolean extends BooleanFunction {

	public static void register (FlexQueryRunner runner) {
		runner.addFunction (new ToBoolean (), 
				"toBoolean", null, new Class [] {OBJECT_TYPE},
				new String[] {"obj"});
	}

	public Object evaluate (QueryCompiler compiler) throws SyreNixException {
		Object obj = args [0].evaluate (compiler);

		return ByteArrayUtil.toBoolean (obj);
	}

}
