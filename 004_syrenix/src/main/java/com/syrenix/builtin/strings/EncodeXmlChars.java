/*
 * Implements "encodeXMLChars", which escapes characters in a string through
 * StringUtils.escapeMarkup. Four flags choose among markup, quote, control and non-ASCII letter
 * characters.
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.StringUtils;

public final class EncodeXmlChars extends StringQuery {
    public static void register(QueryFactory factory) {
        // Only the one-argument and five-argument forms are registered, so the flags are given all
        // together or not at all.
        factory.defineRows("encodeXMLChars", new ArgSpec[][] {
            {FunctionArgs.PARAM_S, new ArgSpec("markupChars", BOOLEAN_CLASS),
            new ArgSpec("quoteChars", BOOLEAN_CLASS),
            new ArgSpec("controlChars", BOOLEAN_CLASS),
            new ArgSpec("nonAsciiLetters", BOOLEAN_CLASS)},
            {FunctionArgs.PARAM_S}}, null, new EncodeXmlChars());
    }

    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        String s = (String) args[0].evaluate(context);

        // If the extra arguments are not specified, we encode only
        // basic markup characters and keep others intact.
        boolean arg1 = true;
        boolean arg2 = false;
        boolean arg3 = false;
        boolean arg4 = false;

        // Any count above 1 means the five-argument row matched, so all four flags are read;
        // encodeXMLChars(s) alone passes true, false, false, false.
        if (argCount > 1) {
            arg1 = evalBoolArg(context, 1);
            arg2 = evalBoolArg(context, 2);
            arg3 = evalBoolArg(context, 3);
            arg4 = evalBoolArg(context, 4);
        }
        return StringUtils.escapeMarkup(s, arg1, arg2, arg3, arg4);
    }
}
