package com.syrenix.file;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.ui.FileUtils;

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
	
	public static void register(QueryFactory reg)
	{
		reg.defineDefault("fileExists", new ArgSpec[] {
			new ArgSpec("path", STRING_CLASS)
		}, null, new FileExists());
	}

	/**
	 * Takes plain paths and "file:" URLs. When FileUtils.pathToFile gives null, the result is FALSE,
	 * the same as for a file that does not exist.
	 */
	public Object evaluate(ExecutionContext ctx) throws SyreNixException
	{
		String path = (String) args[0].evaluate(ctx);
		File f = FileUtils.pathToFile(path);
		return (f != null && f.exists())? Boolean.TRUE : Boolean.FALSE;
	}
}
