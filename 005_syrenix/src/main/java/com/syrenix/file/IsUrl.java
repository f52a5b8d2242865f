package com.syrenix.file;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.app.FileUtil;
import com.syrenix.builtin.BuiltinParams;

/**
 * <p>Checks whether the path is URL or plain file name.</p>
 * <pre>
 * isURL(path)
 * </pre>
 */
public final class IsUrl extends BoolQuery {
	
	public static void register(QueryRegistry reg)
	{
		reg.define("isURL", new ArgumentSpec[] {
			BuiltinParams.spec
		}, null, new IsUrl());
	}

	/**
	 * The path is passed to FileUtil.isUrl unchanged and untrimmed. Only that call decides the
	 * result.
	 */
	public Object evaluate(QueryContext ctx) throws SyreNixException
	{
		String path = (String) arguments[0].evaluate(ctx);
		return FileUtil.isUrl(path)? Boolean.TRUE : Boolean.FALSE;
	}
}
