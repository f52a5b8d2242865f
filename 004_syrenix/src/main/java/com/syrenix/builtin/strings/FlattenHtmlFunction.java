/*
 * Defines "flattenHTMLText", which turns text containing markup into plain text through an
 * HtmlTextFlattener. Text without any '<' is returned unchanged.
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.HtmlTextFlattener;

public final class FlattenHtmlFunction extends StringQuery
{
	/**
	 * Obtained on first need and then kept for the life of this instance, which is the one shared
	 * registered object.
	 */
	private HtmlTextFlattener flattener = null;
	
	public static void register(QueryFactory Factory)
	{
		 Factory.defineDefault(
				 "flattenHTMLText", 
			new ArgSpec[] 
			{ 
			 	FunctionArgs.PARAM_TEXT
			}, 
			null,
			new FlattenHtmlFunction());
	}

	
	public Object evaluate(ExecutionContext EC) throws SyreNixException
	{
		// The text must not be null, because indexOf is called on it directly.
		String str = (String) args[0].evaluate(EC);
		// only text that contains tags needs flattening
		if (str.indexOf('<')>=0)
		{
			// The flattener is fetched only the first time tagged text appears, so untagged input
			// never loads it.
			if (flattener==null)
				flattener = HtmlTextFlattener.getInstance();
			str = flattener.extractText(str);
		}
		return str;
	}
	
}
