/*
 * Converts HTML markup to plain text through an HtmlTextExtractor, registered as "flattenHTMLText"
 * with one text argument. The extractor is fetched on the first input that contains a '<' and is
 * then kept in an instance field for later calls.
 */
package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.app.HtmlTextExtractor;
import com.syrenix.builtin.BuiltinParams;

public final class FlattenHtmlTextFunction extends StringQuery {
	
// Registration 
	
	public static void registerFlattenHtmlText(QueryFactory registry) {
		registry.defineDefault("flattenHTMLText",
				new ArgSpec[] {BuiltinParams.text},
				null, new FlattenHtmlTextFunction());
	}
	
// Instance members
	private HtmlTextExtractor htmlFlattener = null;
	
// Constructor 
	public FlattenHtmlTextFunction() { }
	
// Evaluation 
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		String text = (String)this.args[0].evaluate(ctx);
		// simple lookup is enough - if there are no tags, string is used as is
		if (text.indexOf('<') >= 0) {
			if (this.htmlFlattener == null) {
				this.htmlFlattener = HtmlTextExtractor.getInstance();
			}
			text = htmlFlattener.extractText(text);
		}
		
		// Text without any '<' is returned unchanged and never reaches the extractor.
		return text;
	}
}
