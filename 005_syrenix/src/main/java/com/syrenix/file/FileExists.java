package com.syrenix.file;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.app.FileUtil;

import java.io.File;

/**
 * <p>Checks if the file specified by the given <i>path</i> exists.</p>
 * <p>Example:</p>
 * <ul>
 * <li><tt>fileExists("sample/config.xml")</tt><li>
 * <li><tt>fileExists("file:testfile")</tt><li>
 * </ul>
 */
public final class FileExists extends BoolQuery {
	
	public static void register(QueryRegistry reg)
	{
		reg.define("fileExists", new ArgumentSpec[] {
			new ArgumentSpec("path", STRING_TYPE)
		}, null, new FileExists());
	}

	/**
	 * Takes plain paths and "file:" URLs. When FileUtil.toFile gives null, the result is FALSE,
	 * the same as for a file that does not exist.
	 */
	public Object evaluate(QueryContext ctx) throws SyreNixException
	{
		String path = (String) arguments[0].evaluate(ctx);
		File f = FileUtil.toFile(path);
		return (f != null && f.exists())? Boolean.TRUE : Boolean.FALSE;
	}
}
