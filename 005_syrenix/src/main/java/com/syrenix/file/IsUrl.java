package com.syrenix.file;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.ui.FileUtils;
import com.syrenix.builtin.BuiltinParams;

/**
 * <p>Checks whether the path is URL or plain file name.</p>
 * <pre>
 * isURL(path)
 * </pre>
 */
public final class IsUrl extends BoolQuery {
	
	public static void register(QueryFactory reg)
	{
		reg.defineDefault("isURL", new ArgSpec[] {
			BuiltinParams.spec
		}, null, new IsUrl());
	}

	/**
	 * The path is passed to FileUtils.isUrl unchanged and untrimmed. Only that call decides the
	 * result.
	 */
	public Object evaluate(ExecutionContext ctx) throws SyreNixException
	{
		String path = (String) args[0].evaluate(ctx);
		return FileUtils.isUrl(path)? Boolean.TRUE : Boolean.FALSE;
	}
}
