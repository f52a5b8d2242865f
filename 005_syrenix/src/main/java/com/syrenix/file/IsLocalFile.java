package com.syrenix.file;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.app.FileUtil;
import com.syrenix.builtin.BuiltinParams;

/**
 * <p>Checks whether the path is for a local file.</p>
 * <pre>
 * isLocalFile(path)
 * </pre>
 */
public final class IsLocalFile extends BoolQuery {
	
	public static void register(QueryRegistry reg)
	{
		reg.define("isLocalFile", new ArgumentSpec[] {
			BuiltinParams.spec
		}, null, new IsLocalFile());
	}

	/**
	 * The path is passed to FileUtil.isLocalFile unchanged, untrimmed, and null if the argument
	 * was null. Only that call decides the result.
	 */
	public Object evaluate(QueryContext ctx) throws SyreNixException
	{
		String path = (String) arguments[0].evaluate(ctx);
		return FileUtil.isLocalFile(path)? Boolean.TRUE : Boolean.FALSE;
	}
}
