package com.syrenix.file;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.engine.StringUtil;

/**
 * Function replacing every character that is neither a letter,
 * a digit nor one of the allowed ones specified by the
 * {@link #SAFE_CHARS} string with a space. The result is then
 * trimmed and its spaces are replaced with underscores, so that
 * the produced string is a valid filename.<br>
 * Type: String.<br>
 * Parameters: String.<br>
 * Signature: (makeFileName(String):String).
 */
public final class MakeFileName
extends KeyedFunctionBase {

    /**
     * Besides letters and digits, only these characters survive. Character.isLetter and isDigit
     * also accept non-ASCII letters and digits.
     */
    private final static String SAFE_CHARS = "-~()";


    /** Registers <code>makeFileName(String)</code> function. */
    public static void registerMakeFileName(FunctionRegistry freg) {
        MakeFileName func = new MakeFileName();
        freg.register(
            func, "makeFileName", null,
            new Class[] {STRING_TYPE}, new String[] {"s"});
    }

    public Object evaluate(EvaluationContext ctx)
    throws SyrenixException {
        String s = (String) args[0].evaluate(ctx);
        StringBuffer sb = new StringBuffer();
        for (int i = 0, n = s.length(); i < n; i++) {
            char c = s.charAt(i);

            if (Character.isLetter(c) || Character.isDigit(c)
            || SAFE_CHARS.indexOf(c) >= 0) {
                sb.append(c);
            }
            else {
                // A space is used here, not '_' directly, so runs at either end are removed by the
                // trim below. For example, "a/b c." gives "a_b_c".
                sb.append(' ');
            }
        }
        s = StringUtil.trim( sb.toString());
        return s.replace(' ', '_');
    }
}
