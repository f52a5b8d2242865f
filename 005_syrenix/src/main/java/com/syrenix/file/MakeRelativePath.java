package com.syrenix.file;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.app.FileUtil;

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
	
	public static void register(QueryRegistry reg)
	{
		ArgumentSpec pathname = new ArgumentSpec("pathname", STRING_TYPE);
		ArgumentSpec contextDir = new ArgumentSpec("contextDir", STRING_TYPE);
		reg.define("makeRelativePath", new ArgumentSpec[][] {
			{ pathname, contextDir },
			{ pathname, contextDir, new ArgumentSpec("asURL", BOOLEAN_TYPE) }
		}, null, new MakeRelativePath());
	}

	/**
	 * A pathname that is already a URL is returned unchanged, and contextDir and asURL are then
	 * never evaluated.
	 */
	public Object evaluate(QueryContext ctx) throws SyreNixException
	{
		String pathname = (String) arguments[0].evaluate(ctx);
		if( ! FileUtil.isUrl(pathname))
		{
			String contextDir = (String) arguments[1].evaluate(ctx);
			// Both paths are normalized before relativizing so that they compare in the same form.
			contextDir = FileUtil.normalize(contextDir);
			pathname = FileUtil.normalize(pathname);
			pathname = FileUtil.relativize(contextDir, pathname);
			if(argCount > 2)
			{
				// Without asURL, or with it false, the relativized path keeps platform separators.
				boolean asURL = evaluateBooleanArgument(ctx, 2);
				if(asURL)
				{
					File f = new File(pathname);
					// If relativize left the path absolute, it becomes a file URL, or stays as is
					// if that fails. A relative result only gets '/' separators, e.g.
					// "img\logo.png" becomes "img/logo.png".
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
