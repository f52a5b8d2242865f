/*
 * Registers makeRelativePath in two- and three-argument forms and rewrites a non-URL pathname
 * relative to contextDir, optionally into a URL-style string. Both strings are converted to native
 * separators before FileUtils.relativePath works on them, and a pathname that FileUtils.isUrl
 * accepts is returned unchanged.
 */
package com.syrenix.file;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.ui.FileUtils;

import java.io.File;
import java.net.MalformedURLException;

/**
 * <p>Produces relative path for the given <i>path</i> against the
 * context dir.</p>
 * <pre>
 * makeRelativePath(pathname, contextDir)
 * makeRelativePath(pathname, contextDir, asURL)
 * </pre>
 */
public final class MakeRelativePath extends StringQuery {
	
	public static void register(QueryFactory reg)
	{
		ArgSpec pathname = new ArgSpec("pathname", STRING_CLASS);
		ArgSpec contextDir = new ArgSpec("contextDir", STRING_CLASS);
		reg.defineRows("makeRelativePath", new ArgSpec[][] {
			{ pathname, contextDir },
			{ pathname, contextDir, new ArgSpec("asURL", BOOLEAN_CLASS) }
		}, null, new MakeRelativePath());
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException
	{
		String pathname = (String) args[0].evaluate(ctx);
		// contextDir and asURL are only evaluated when pathname is not a URL.
		if( ! FileUtils.isUrl(pathname))
		{
			String contextDir = (String) args[1].evaluate(ctx);
			contextDir = FileUtils.toNativeSeparators(contextDir);
			pathname = FileUtils.toNativeSeparators(pathname);
			pathname = FileUtils.relativePath(contextDir, pathname);
			// Only the three-argument form reads asURL; otherwise the native-separator relative
			// path is returned as is.
			if(argCount > 2)
			{
				boolean asURL = evalBoolArg(ctx, 2);
				if(asURL)
				{
					File f = new File(pathname);
					// An absolute result becomes a file URL, and if toURL throws, the native path
					// is kept. A relative result only has its native separators swapped for '/',
					// e.g. sub\a.txt becomes sub/a.txt on Windows.
					if(f.isAbsolute()) {
						try {
							pathname = f.toURL().toString();
						} catch(MalformedURLException urlex) {
							// ignore
						}
					} else {
						pathname = pathname.replace(File.separatorChar, '/');
					}
				}
			}
		}
			
		return pathname;
	}
}
