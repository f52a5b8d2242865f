package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.ui.StringUtils;

/**
 * Function replacing all occurences of specified substring in a string with
 * given string.<br>
 * Type: <code>String</code>.<br>
 * Parameters: String,String,String.<br>
 * Signature: <code>replace(String,String,String):String</code>.
 */
public final class ReplaceSubstring
extends KeyedFunctionBase {
    /** Registers <code>replace(String,String,String):String</code> function. */
    public static void registerReplace(FunctionRegistry freg) {
        ReplaceSubstring func = new ReplaceSubstring();
        freg.defineMethodWithDefault(func, "replace", null,
            new Class[] {STRING_TYPE, STRING_TYPE, STRING_TYPE},
            new String[] {"s", "oldSubstr", "newSubstr"});
    }

    /** Evaluates <code>replace(s,old,new)</code>, i.e. replaces all occurences
        of <code>oldSubstr</code> string with <code>newSubstr</code> in
        <code>s</code> string, and returns the result. */
    public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
        // Arguments are evaluated in order s, oldSubstr, newSubstr. How null or empty strings are
        // handled is decided entirely by StringUtils.replace, and its result is returned
        // as is.
        String s = (String) arguments[0].evaluate( ctx);
        s = StringUtils.replace(s,
            (String) arguments[1].evaluate( ctx), (String) arguments[2].evaluate( ctx));
        return s;
    }
}
