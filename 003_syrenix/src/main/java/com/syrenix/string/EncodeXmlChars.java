/*
 * Exposes encodeXMLChars in a one-argument form and a five-argument form, both backed by one
 * instance, and escapes the string through StringUtils.escapeMarkup. The argument count seen at
 * evaluation picks between fixed defaults and caller-supplied flags.
 */
package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.ui.StringUtils;

/**
 * Function encoding XML characters in the text, as specified by
 * function arguments.<br>
 * Type: String.<br>
 * Parameters: String[,boolean,boolean,boolean,boolean].<br>
 * Signature: (encodeXMLChars(String,boolean,boolean,boolean,boolean):String)
 * or (encodeXMLChars(String):String).
 */
public final class EncodeXmlChars
extends KeyedFunctionBase {

    /** Name of the <code>encodeXMLChars()</code> function:
        "encodeXMLChars" */
    private final static String ENCODE_XML_CHARS_NAME = "encodeXMLChars";

    /** Registers functions
        <code>encodeXMLChars(String,boolean,boolean,boolean,boolean)</code> and
        <code>encodeXMLChars(String)</code>. */
    public static void registerEncodeXmlChars(FunctionRegistry freg) {
        EncodeXmlChars func = new EncodeXmlChars();
        // Both registrations share one object, so evaluate tells the forms apart by argumentCount
        // alone.
        freg.defineMethodWithDefault(func, ENCODE_XML_CHARS_NAME, null,
            new Class[] {STRING_TYPE, BOOLEAN_TYPE, BOOLEAN_TYPE, BOOLEAN_TYPE, BOOLEAN_TYPE},
            new String[] {"s", "markupChars", "quoteChars", "controlChars", "nonAsciiLetters"});
        freg.defineMethodWithDefault(func, ENCODE_XML_CHARS_NAME, null,
            new Class[] {STRING_TYPE},
            new String[] {"s"});
    }

    public Object evaluate(ExecutionContext ctx)
    throws SyreNixException {
        String s = (String) arguments[0].evaluate(ctx);

        // These are the defaults for the one-argument form: only markup characters are escaped,
        // while quotes, control characters and non-ASCII letters are left as they are.
        boolean markupChars = true,
                quoteChars = false,
                controlChars = false,
                nonAsciiLetters = false;
        // Any count above one is taken as the five-argument form, so all four flags are read in
        // order; the only registered counts are one and five.
        if (argumentCount > 1) {
            markupChars = evaluateBoolean(ctx, 1);
            quoteChars = evaluateBoolean(ctx, 2);
            controlChars = evaluateBoolean(ctx, 3);
            nonAsciiLetters = evaluateBoolean(ctx, 4);
        }
        return StringUtils.escapeMarkup(s, markupChars, quoteChars,
            controlChars, nonAsciiLetters);
    }
}
