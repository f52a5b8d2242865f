package com.syrenix.file;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.ui.FileUtils;
import com.syrenix.builtin.BuiltinParams;

/**
 * <p>Checks whether the path is for a local file.</p>
 * <pre>
 * isLocalFile(path)
 * </pre>
 */
public final class IsLocalFile extends BoolQuery {
	
	public static void register(QueryFactory reg)
	{
		reg.defineDefault("isLocalFile", new ArgSpec[] {
			BuiltinParams.spec
		}, null, new IsLocalFile());
	}

	/**
	 * The path is passed to FileUtils.isLocalFileName unchanged, untrimmed, and null if the argument
	 * was null. Only that call decides the result.
	 */
	public Object evaluate(ExecutionContext ctx) throws SyreNixException
	{
		String path = (String) args[0].evaluate(ctx);
		return FileUtils.isLocalFileName(path)? Boolean.TRUE : Boolean.FALSE;
	}
}
