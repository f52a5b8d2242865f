package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;

/**
 * Function returning index of first occurence of substring in the string.<br>
 * Has two forms:
 * <ul>
 * <li><code>indexOf(String str, String search)</code> - the same as
 *     <code>String.indexOf(String str)</code> method.</li>
 * <li><code>indexOf(String str, String search, int fromIndex)</code> -
 *     the same as <code>String.indexOf(String str, int fromIndex)</code>
 *     method.</li>
 * </ul>
 * Type: Integer.<br>
 * Parameters: String,String[,int].<br>
 * Signature: (indexOf(String,String,int):Integer) or
 *            (indexOf(String,String):Integer).
 */
public final class IndexOf
extends ObjectFunctionBase {
    /** Name of the <code>indexOf()</code> function: "indexOf" */
    private final static String INDEX_OF_NAME = "indexOf";

    /** Registers <code>indexOf(String,String):Integer</code> and
        <code>indexOf(String,String,int):Integer</code> functions. */
    public static void registerIndexOf(FunctionRegistry freg) {
        IndexOf func = new IndexOf();

        freg.defineMethodWithDefault(func, INDEX_OF_NAME, null,
            new Class[] {STRING_TYPE, STRING_TYPE},
            new String[] {"str", "search"});

        freg.defineMethodWithDefault(func, INDEX_OF_NAME, null,
            new Class[] {STRING_TYPE, STRING_TYPE, INTEGER_TYPE},
            new String[] {"str", "search", "fromIndex"});
    }

    public Object evaluate(ExecutionContext ctx)
    throws SyreNixException {
        String s = evaluateString(ctx, 0);
        String search = evaluateString(ctx, 1);
        // The result is -1 when search is not found. A negative fromIndex acts as 0. For example,
        // indexOf("abcabc", "bc", 2) gives 4, and a fromIndex past the end gives -1 unless search
        // is empty.
        return ArrayUtil.boxInt(
            argumentCount == 3 ? s.indexOf(search, evaluateInt(ctx, 2))
                          : s.indexOf(search));
    }
}
