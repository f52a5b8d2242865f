package com.syrenix.file;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.ui.StringUtils;
import com.syrenix.builtin.BuiltinParams;

/**
 * <p>Makes a valid (Windows) file name from the given name.</p>
 * <pre>
 * makeFileName(fileName)
 * </pre>
 * <p>Replaces invalid characters by spaces, normalizes all spaces in the name
 * and then replaces them by underscores.</p>
 * <p>Example:</p>
 * <ul>
 * <li><tt>makeFileName("2002_11:09")</tt><li>
 * </ul>
 * <p>produces:</p>
 * <ul>
 * <li><tt>2002_11_09</tt><li>
 * </ul>
 */
public final class MakeFileName extends StringQuery {

	/**
	 * Besides letters and digits, only these characters survive. Everything else becomes a space,
	 * including '_' and the dot before an extension.
	 */
	private static final String allowedChars = "-~()";

	public static void register(QueryFactory reg)
	{
		reg.defineDefault("makeFileName", new ArgSpec[] {
			BuiltinParams.s
		}, null, new MakeFileName());
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException
	{
		String fileName = (String) args[0].evaluate(ctx);
		StringBuffer buf = new StringBuffer();
		int n = fileName.length();
		for(int i = 0; i < n; i++)
		{
			char ch = fileName.charAt(i);
			if(Character.isLetter(ch) || Character.isDigit(ch) ||
				(allowedChars.indexOf(ch) >= 0))
			{
				buf.append(ch);
			} else {
				buf.append(' ');
			}
		}
		// Spaces are replaced only after normalizing, so every replaced character either ends up
		// as '_' or is removed by the normalization. "2002_11:09" gives "2002_11_09".
		return StringUtils.reflowParagraphs(buf.toString()).replace(' ', '_');
	}
}
