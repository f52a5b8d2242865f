package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.ui.HtmlTextExtractor;
import com.syrenix.ui.StringUtils;
import com.syrenix.builtin.BuiltinParams;

import java.text.BreakIterator;

/**
 * Implements "firstSentence" function. The syntax is: 
 * <pre><code>
 *   string firstSentence(string <i>text</i>, boolean <i>recognizeHTML</i>, boolean <i>reproduceHTML</i>)
 * </code></pre>
 * "firstSentence" function accepts one required argument - a string containing text to analyze and two optional arguments.
 * The first optional argument is a boolean "recognizeHTML" flag, which tells <code>firstSentence</code> function
 * to process the input text as HTML. The second optional argument is a "reproduceHTML" flag.
 * <br><br>
 * When <code>recognizeHTML</code> flag is false, the first sentence is found with the Java standard sentence
 * break iterator. <code>recognizeHTML</code> defaults to true; <code>reproduceHTML</code> defaults to
 * the value of <code>recognizeHTML</code>.
 */
public final class FirstSentenceFunction extends StringQuery {

// Registration 
	
	public static void registerFirstSentence(QueryFactory registry) {
		ArgSpec recognizeHTML = new ArgSpec("recognizeHTML", BOOLEAN_CLASS);
		ArgSpec reproduceHTML = new ArgSpec("reproduceHTML", BOOLEAN_CLASS);
		registry.defineRows("firstSentence",
				new ArgSpec[][] {
					{BuiltinParams.text, recognizeHTML, reproduceHTML},
					// 2 arguments -- the third argument is assumed to equal the second one
					{BuiltinParams.text, recognizeHTML},
					// 1 argument -- both flags are assumed "true"
					{BuiltinParams.text}},
				null, new FirstSentenceFunction());
	}
	
// Instance members
	
	private HtmlTextExtractor sentenceBreaker = null;
	/**
	 * Both helpers are created lazily on first use and then kept, so this one registered instance
	 * reuses them across evaluations.
	 */
	private BreakIterator breakIterator = null;
	
	
// Constructor 
	
	public FirstSentenceFunction() { }
	
	
// Evaluation 
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		// The text is trimmed first. An all-blank text returns an empty string without evaluating
		// either flag argument.
		String text = ((String)this.args[0].evaluate(ctx)).trim();
		
		if (text.length() > 0) {
			// calc values of boolean flags
			boolean recognizeHTML = (argCount == 1) || evalBoolArg(ctx, 1);
			boolean reproduceHTML = (argCount > 2)? evalBoolArg(ctx, 2): recognizeHTML;
			if (recognizeHTML) {
				if (this.sentenceBreaker == null)
					this.sentenceBreaker = HtmlTextExtractor.getInstance();
				text = sentenceBreaker.extractText(text, reproduceHTML);
			}
			else {
				// invoke Java standard break iterator
				if (this.breakIterator == null)
					this.breakIterator = BreakIterator.getSentenceInstance();
				breakIterator.setText(text);
				// first() gives 0 and next() gives the end of the first sentence. If next()
				// returns DONE (-1), the whole text is taken.
				int start = breakIterator.first();
				int end = breakIterator.next();
				text = text.substring(start, (end != -1)? end: text.length());
				// reproduceHTML can be true here only in the three-argument form, when HTML
				// recognition is off but the plain sentence still goes through trimSentence.
				if (reproduceHTML)
					text = StringUtils.escapeHtml(text);
			}				
		}

		return text;
	}
}
