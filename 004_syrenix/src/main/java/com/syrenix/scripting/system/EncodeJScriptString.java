/*
 * Template query that escapes a string for use inside a JavaScript string literal. It escapes
 * backslash, both quote kinds and the common whitespace controls, drops the other control
 * characters, and writes unicode escapes for non-ASCII characters the chosen output format cannot
 * encode. The format comes from the second argument, or else from the query context.
 */
package com.syrenix.scripting.system;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.api.generator.OutputFormat;
import com.syrenix.render.BaseOutputFormat;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.ui.StringUtils;

/**
 * encodeJScriptString(str) and encodeJScriptString(str, format) implementation.
 */
public final class EncodeJScriptString extends StringQuery {
    public static void registerEncodeJScriptString(QueryFactory fc) {
        ArgSpec arg = new ArgSpec("str", STRING_CLASS);
        fc.defineRows("encodeJScriptString",
            new ArgSpec[][] { new ArgSpec[] { arg }, new ArgSpec[] { arg, new ArgSpec("format", OutputFormat.CLASS) } },
            TemplateConstants.gomContextClasses, new EncodeJScriptString()
        );
    }

    public Object evaluate(ExecutionContext ec) throws SyreNixException {
        String str = (String)args[0].evaluate(ec);
        BaseOutputFormat fmt = null;
        if (argCount > 1) {
            fmt = (BaseOutputFormat)args[1].evaluate(ec);
        } else {
            // default to the output format of the query context
            //
            QueryContext ctx = (QueryContext)ec.getContext();
            fmt = ctx.getOutputFormat();
        }

        int len = str.length();
        // Capacity is twice the input length, the size needed when every character gets a
        // two-character escape; longer unicode escapes simply make the buffer grow.
        StringBuffer sb = new StringBuffer(len * 2);

        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);
            switch (ch) {
                // Backslash and both quote kinds get a backslash put in front of them, so a single
                // quote comes out as backslash followed by quote.
                case '\\':
                case '"':
                case '\'':
                {
                    sb.append('\\');
                    sb.append(ch);
                    break;
                }
                // Carriage return, newline and tab become two-character escapes, e.g. a newline
                // becomes a backslash followed by n.
                case '\r':
                {
                    sb.append('\\');
                    sb.append('r');
                    break;
                }
                case '\n':
                {
                    sb.append('\\');
                    sb.append('n');
                    break;
                }
                case '\t':
                {
                    sb.append('\\');
                    sb.append('t');
                    break;
                }
                default:
                {
                    if (ch < ' ') {
                        // skip all other control characters
                        //
                        break;
                    }
                    // Characters up to 127, DEL included, are copied as they are. From 128 on, a
                    // null format escapes every character, while a format escapes only those it
                    // cannot encode.
                    if (ch >= 128 && (fmt == null || !fmt.canEncode(ch))) {
                        // non-ASCII character which the output format cannot encode - escape it
                        //
                        sb.append('\\');
                        sb.append('u');
                        StringUtils.appendHexChar(sb, ch);
                    } else {
                        // store the char 'as is'
                        //
                        sb.append(ch);
                    }
                }
            }
        }
        return sb.toString();
    }
}
