package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.app.StringUtil;
import com.syrenix.builtin.BuiltinParams;

/**
 * Implements "encodeXMLChars" string function that accepts one string argument and an encoding mode defined by 4 boolean flags
 * and produces a string with XML character entities encoded as specified by the mode flags. Default mode only
 * encodes markup characters.  
 */
public final class EncodeXmlCharsFunction extends StringQuery {

	/**
	 * Only two arities exist: the string alone, or the string with all four flags. No partial set
	 * of flags can be given.
	 */
	public static void registerEncodeXmlChars(QueryRegistry registry) {
		registry.register("encodeXMLChars",
			new ArgumentSpec[][] {
				{BuiltinParams.s, 
					new ArgumentSpec("markupChars", BOOLEAN_TYPE),
					new ArgumentSpec("quoteChars", BOOLEAN_TYPE),
					new ArgumentSpec("controlChars", BOOLEAN_TYPE), 
					new ArgumentSpec("nonAsciiLetters", BOOLEAN_TYPE)},
				{BuiltinParams.s}},
			null, new EncodeXmlCharsFunction());
	}
	
	
// Constructor
	
	public EncodeXmlCharsFunction() { }
	
// Evaluation 
	
	public Object evaluate(QueryContext ctx) throws SyreNixException {
		// evaluate the arguments
		String strg = (String)args[0].evaluate(ctx);
		
		// These are the defaults for the one-argument form: only markup characters are encoded.
		boolean markupChars = true;
		boolean quoteChars = false;
		boolean controlChars = false;
		boolean nonAsciiChars = false;
		// More than one argument always means all four flags, so indexes 1 to 4 are evaluated in
		// registration order.
		if (argCount > 1) {
			markupChars = evaluateBooleanArgument(ctx, 1);
			quoteChars = evaluateBooleanArgument(ctx, 2);
			controlChars = evaluateBooleanArgument(ctx, 3);
			nonAsciiChars = evaluateBooleanArgument(ctx, 4);
		}

		return StringUtil.encodeXmlChars(strg, markupChars, quoteChars, controlChars, nonAsciiChars);
	}
	
}
