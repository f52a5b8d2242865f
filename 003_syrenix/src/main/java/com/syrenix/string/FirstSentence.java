/*
 * Implements firstSentence, which returns the leading sentence of a text and can optionally treat
 * the input as HTML. The three registered signatures share one instance, and clones copy its
 * prototype pointer. The lazily created HtmlTextExtractor and BreakIterator are therefore stored
 * once on the prototype and reused by its clones. The HTML path delegates to
 * HtmlTextExtractor.extractText, while the plain path cuts the text at the first sentence
 * boundary.
 */
package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.ui.HtmlTextExtractor;
import com.syrenix.ui.StringUtils;

import java.text.BreakIterator;

/**
 * Single keyed function. </p>
 */

public final class FirstSentence extends KeyedFunctionBase
{
	private final static String functionName = "firstSentence";
	
	/**
	 * Set to this by the constructor and carried into clones, so all cache reads and writes go
	 * through the same object.
	 */
	private FirstSentence prototype;	// pointer to the function object from which this one was cloned
	private HtmlTextExtractor splitter = null;	// instantiated if it is asked
	private BreakIterator sentenceIterator = null;			
	
	//
	// ------------------------ Constructors --------------------------------
	//

	public FirstSentence()
	{
		prototype = this;
	}

	public Object clone()
	{
		try
		{
			FirstSentence copy = (FirstSentence)super.clone();
			copy.prototype = prototype;	
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			return null;// should never reach here
		}
	}

	public static void register(FunctionRegistry registry)
	{
		FirstSentence function = new FirstSentence();			

		Class<?> params0[] = {STRING_TYPE, BOOLEAN_TYPE, BOOLEAN_TYPE};			
		String names0[] = new String[]{"text", "recognizeHTML", "reproduceHTML"};
		registry.defineMethodWithDefault(function, functionName, null, params0, names0);

		Class<?> params1[] = {STRING_TYPE, BOOLEAN_TYPE};		
		String names1[] = new String[]{"text", "recognizeHTML"};
		registry.defineMethodWithDefault(function, functionName, null, params1, names1);

		Class<?> params2[] = {STRING_TYPE};		
		String names2[] = new String[]{"text"};
		registry.defineMethodWithDefault(function, functionName, null, params2, names2);
	}	

	// ---------------- Abstract methods implementations ---------------------

// <code>firstSentence(String text, boolean recognizeHTML, boolean reproduceHTML)</code>

	public Object evaluate(ExecutionContext env) throws SyreNixException
	{		
		// The text is trimmed first. An empty result skips all further processing and is returned
		// as it is.
		String s = ((String) arguments[0].evaluate(env)).trim();

		if (s.length() > 0) 
		{
			// With one argument, recognizeHTML defaults to true. reproduceHTML defaults to
			// recognizeHTML, so firstSentence(text, false) yields plain text with no escaping.
			boolean recognizeHTML= (argumentCount == 1) ||
					evaluateBoolean(env, 1);
			boolean reproduceHTML= (argumentCount > 2) ?
					evaluateBoolean(env, 2) : recognizeHTML;

			if (recognizeHTML)
			{
				HtmlTextExtractor splitter = prototype.splitter;
				// The extractor is created on first use and stored on the prototype, so later
				// calls on any clone reuse it.
				if (prototype.splitter == null) splitter= prototype.splitter= HtmlTextExtractor.getInstance();
				s= splitter.extractText(s, reproduceHTML);
			}
			else
			{
				BreakIterator sentenceIterator = prototype.sentenceIterator;
				if (sentenceIterator == null)
					sentenceIterator= prototype.sentenceIterator= BreakIterator.getSentenceInstance();   
				sentenceIterator.setText(s);
				// first() gives the start of the first sentence and next() its end. If next()
				// returns DONE, the whole text is kept. For example, "Hi there. Bye." yields "Hi
				// there. " with its trailing space.
				int begin= sentenceIterator.first();
				int end= sentenceIterator.next();
				s= s.substring(begin, end != BreakIterator.DONE? end : s.length());
				// Escapes the plain sentence when HTML output is requested without HTML
				// recognition.
				if (reproduceHTML) s= StringUtils.escapeHtml(s);
			}
		}

		return s;
	}
}
