package com.syrenix.file;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.ui.FileUtils;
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
	
	public static void register(QueryFactory reg)
	{
		reg.defineDefault("resolveURL", new ArgSpec[] {
			BuiltinParams.spec, new ArgSpec("context", STRING_CLASS)
		}, null, new ResolveUrl());
	}

	/**
	 * A null result from FileUtils.resolveUrl falls back to the spec unchanged, so the output is
	 * either the resolved URL string or the first argument.
	 */
	public Object evaluate(ExecutionContext ctx) throws SyreNixException
	{
		String spec = (String) args[0].evaluate(ctx);
		URL url = FileUtils.resolveUrl(FileUtils.parseUrlLenient((String) args[1].evaluate(ctx)), spec, false);
		return (url != null)? url.toString() : spec;
	}
}
