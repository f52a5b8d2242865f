package com.syrenix.file;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.app.FileUtil;
import com.syrenix.builtin.BuiltinParams;

import java.net.URL;

/**
 * <p>Resolves the given URL for the given context.</p>
 * <pre>
 * resolveURL(url, context)
 * </pre>
 * <p>If the URL cannot be resolved, returns the first argument as is.</p>
 */
public final class ResolveUrl extends StringQuery {
	
	public static void register(QueryRegistry reg)
	{
		reg.define("resolveURL", new ArgumentSpec[] {
			BuiltinParams.spec, new ArgumentSpec("context", STRING_TYPE)
		}, null, new ResolveUrl());
	}

	/**
	 * A null result from FileUtil.resolve falls back to the spec unchanged, so the output is
	 * either the resolved URL string or the first argument.
	 */
	public Object evaluate(QueryContext ctx) throws SyreNixException
	{
		String spec = (String) arguments[0].evaluate(ctx);
		URL url = FileUtil.resolve(FileUtil.toBase((String) arguments[1].evaluate(ctx)), spec, false);
		return (url != null)? url.toString() : spec;
	}
}
