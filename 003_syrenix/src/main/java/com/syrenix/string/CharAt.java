package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.ui.StringUtils;

/**
 * Function returning character of the string at specified index.<br>
 * Type: String.<br>
 * Parameters: String,int.<br>
 * Signature: (charAt(String,int):String).
 */
public final class CharAt
extends KeyedFunctionBase {
    /** Registers <code>charAt(String,int):String</code> function. */
    public static void registerCharAt(FunctionRegistry freg) {
        freg.defineMethodWithDefault(new CharAt(), "charAt", null,
            new Class[] {STRING_TYPE, INTEGER_TYPE},
            new String[] {"str", "index"});
    }

    /** Returns character of the string at specified index.
        @return Empty string, if index is out of bounds or <code>str</code>
        is <code>null</code>. */
    public Object evaluate(ExecutionContext ctx)
    throws SyreNixException {
        String s = evaluateString(ctx, 0);
        int i = evaluateInt(ctx, 1);
        // Bounds and null are checked up front, so no exception is raised. The character comes
        // back as a one-character String; for example, charAt("abc", 1) gives "b".
        return s == null || i < 0 || i >= s.length() ? StringUtils.EMPTY
            : s.substring(i, i + 1);
    }
}
