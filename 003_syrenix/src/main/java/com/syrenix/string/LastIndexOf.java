package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;

/**
 * Function returning index of last occurence of substring in the string.<bR>
 * Has two forms:
 * <ul>
 * <li><code>lastIndexOf(String str, String search)</code> - the same as
 *     <code>String.lastIndexOf(String str)</code> method.</li>
 * <li><code>lastIndexOf(String str, String search, int fromIndex)</code> -
 *     the same as <code>String.lastIndexOf(String str, int fromIndex)</code>
 *     method.</li>
 * </ul>
 * Type: Integer.<br>
 * Parameters: String,String[,int].<br>
 * Signature: (lastIndexOf(String,String,int):Integer) or
 *            (lastIndexOf(String,String):Integer).
 */
public final class LastIndexOf
extends ObjectFunctionBase {
    /** Name of the <code>lastIndexOf()</code> function: "lastIndexOf" */
    private final static String LAST_INDEX_OF_NAME = "lastIndexOf";

    /** Registers <code>lastIndexOf(String,String):Integer</code> and
        <code>lastIndexOf(String,String,int):Integer</code> functions. */
    public static void registerLastIndexOf(FunctionRegistry freg) {
        LastIndexOf func = new LastIndexOf();

        freg.defineMethodWithDefault(func, LAST_INDEX_OF_NAME, null,
            new Class[] {STRING_TYPE, STRING_TYPE},
            new String[] {"str", "search"});

        freg.defineMethodWithDefault(func, LAST_INDEX_OF_NAME, null,
            new Class[] {STRING_TYPE, STRING_TYPE, INTEGER_TYPE},
            new String[] {"str", "search", "fromIndex"});
    }

    /**
     * The result is -1 when search is not found, boxed through ArrayUtil.boxInt.
     */
    public Object evaluate(ExecutionContext ctx)
    throws SyreNixException {
        String s = evaluateString(ctx, 0);
        String search = evaluateString(ctx, 1);
        // fromIndex is evaluated only in the three-argument form, and the search runs backwards
        // from it. For example, lastIndexOf("abcabc", "bc", 3) gives 1, and a negative fromIndex
        // gives -1.
        return ArrayUtil.boxInt(
            argumentCount == 3 ? s.lastIndexOf(search, evaluateInt(ctx, 2))
                          : s.lastIndexOf(search));
    }
}
