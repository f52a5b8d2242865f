package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.ui.StringUtils;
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
	public static void registerEncodeXmlChars(QueryFactory registry) {
		registry.defineRows("encodeXMLChars",
			new ArgSpec[][] {
				{BuiltinParams.s, 
					new ArgSpec("markupChars", BOOLEAN_CLASS),
					new ArgSpec("quoteChars", BOOLEAN_CLASS),
					new ArgSpec("controlChars", BOOLEAN_CLASS), 
					new ArgSpec("nonAsciiLetters", BOOLEAN_CLASS)},
				{BuiltinParams.s}},
			null, new EncodeXmlCharsFunction());
	}
	
	
// Constructor
	
	public EncodeXmlCharsFunction() { }
	
// Evaluation 
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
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
			markupChars = evalBoolArg(ctx, 1);
			quoteChars = evalBoolArg(ctx, 2);
			controlChars = evalBoolArg(ctx, 3);
			nonAsciiChars = evalBoolArg(ctx, 4);
		}

		return StringUtils.escapeMarkup(strg, markupChars, quoteChars, controlChars, nonAsciiChars);
	}
	
}
