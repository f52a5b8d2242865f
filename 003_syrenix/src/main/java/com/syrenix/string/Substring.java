package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.ui.StringUtils;

/**
 * Function producing substring of a string. Has two forms:
 * <ul>
 * <li><code>substring(String s, int fromIndex)</code> - the same as
 *     <code>String.substring(int)</code> method.</li>
 * <li><code>substring(String s, int fromIndex, int toIndex)</code> -
 *     the same as <code>String.substring(int, int)</code> method; a
 *     negative <code>toIndex</code> acts as the first form.</li>
 * </ul>
 * Both forms return empty string if the substring cannot be taken.<br>
 * Type: String.<br>
 * Parameters: String,int[,int].<br>
 * Signature: (substring(String,int):String) or
 *            (substring(String,int,int):String).
 */
public final class Substring
extends KeyedFunctionBase {
    /** Name of the <code>substring()</code> function: "substring" */
    private final static String SUBSTRING_NAME = "substring";


    /** Registers <code>substring(String,int):String</code> and
        <code>substring(String,int,int):String</code> functions. */
    public static void registerSubstring(FunctionRegistry freg) {
        final Substring func = new Substring();

        freg.defineMethodWithDefault(func, SUBSTRING_NAME, null,
            new Class[] {STRING_TYPE, INTEGER_TYPE},
            new String[] {"s", "fromIndex"});

        freg.defineMethodWithDefault(func, SUBSTRING_NAME, null,
            new Class[] {STRING_TYPE, INTEGER_TYPE, INTEGER_TYPE},
            new String[] {"s", "fromIndex", "toIndex"});
    }


    public Object evaluate(ExecutionContext ctx)
    throws SyreNixException {
        String result;
        String s = evaluateString(ctx, 0);
        int fromIndex = evaluateInt( ctx, 1);
        // -1 marks the two-argument form. A negative toIndex passed explicitly is treated the same
        // way, taking the rest of the string from fromIndex.
        int toIndex = argumentCount == 3 ? evaluateInt( ctx, 2) : -1;

        // Any failure yields an empty string instead of an error. This covers an index out of
        // range, fromIndex greater than toIndex, or a null string. For example, substring("abc",
        // 2, 1) gives "".
        try {
            result = toIndex >= 0 ? s.substring(fromIndex, toIndex)
                                  : s.substring(fromIndex);
        }
        catch (Exception ex) {
            result = StringUtils.EMPTY;
        }
        return result;
    }
}
