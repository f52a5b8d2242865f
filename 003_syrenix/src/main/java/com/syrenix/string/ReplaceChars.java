package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.ui.StringUtils;

/**
 * Function replacing all occurences of one of the chars from
 * <code>chars</code> string in <code>source</code> with given
 * <code>str</code> string.<br>
 * Type: String.<br>
 * Parameters: String,String,String.<br>
 * Signature: (replaceChars(String,String,String):String)
 */
public final class ReplaceChars
extends KeyedFunctionBase {
    /** Registers <code>replaceChars(String,String,String):String</code>
        function. */
    public static void registerReplaceChars(FunctionRegistry freg) {
        ReplaceChars func = new ReplaceChars();
        freg.defineMethodWithDefault(func, "replaceChars", null,
            new Class[] {STRING_TYPE, STRING_TYPE, STRING_TYPE},
            new String[] {"source", "chars", "str"});
    }

    /** Evaluates <code>replaceChars(source,chars,str)</code>, i.e. replaces all occurences
        of chars from <code>chars</code> string with <code>str</code> string in
        the <code>source</code> string, and returns the result. */
    public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
        // Each character listed in chars is replaced by the whole str string, so one character may
        // become several and the length can change. Null handling is left to
        // StringUtils.replaceAnyCharWith.
        String source = (String) arguments[0].evaluate( ctx);
        source = StringUtils.replaceAnyCharWith(source,
            (String) arguments[1].evaluate( ctx),
            (String) arguments[2].evaluate( ctx));
        return source;
    }
}
