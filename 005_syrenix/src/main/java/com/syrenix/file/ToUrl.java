package com.syrenix.file;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.ui.FileUtils;
import com.syrenix.builtin.BuiltinParams;

import java.io.File;
import java.net.MalformedURLException;

/**
 * <p>If the given file path represents the local file with absolute name, converts
 * it to the file URL.</p>
 * <pre>
 * toURL(path)
 * </pre>
 * <p>A relative path that is not a URL gets its file separators replaced with '/'.</p>
 */
public final class ToUrl extends StringQuery {
	
	public static void register(QueryFactory reg)
	{
		reg.defineDefault("toURL", new ArgSpec[] {
			BuiltinParams.spec
		}, null, new ToUrl());
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException
	{
		// Trimmed before any test, so whitespace-only input returns an empty string and a URL is
		// returned trimmed but otherwise as is.
		String path = ((String) args[0].evaluate(ctx)).trim();
		if(path.length() > 0 && ! FileUtils.isUrl(path))
		{
			// '/' is turned into the platform separator first, so isAbsolute also judges
			// forward-slash paths such as "C:/docs/a.xml".
			File f = new File(path.replace('/', File.separatorChar));
			if(f.isAbsolute()) {
				try {
					// If the conversion fails, the path stays as given.
					path = f.toURL().toString();
				} catch(MalformedURLException urlex) {
					// ignore
				}
			} else {
				// A relative path gets '/' separators, e.g. "docs\a.xml" becomes "docs/a.xml" on
				// Windows.
				path = path.replace(File.separatorChar, '/');
			}
		}
		return path;
	}
}
