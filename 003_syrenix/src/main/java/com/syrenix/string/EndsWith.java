/*
 * Exposes endsWith with either a single suffix or an array of suffixes, registered on one
 * instance. It answers whether the string ends with that suffix or with any non-null element of
 * the array.
 */
package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;

/**
 * Function checking if the string has the specified ending.<br>
 * Type: <code>boolean</code>.<br>
 * Parameters: String,String or String,Object[].<br>
 * Signature: (endsWith(String,String):boolean)
 *            or (endsWith(String,Object[]):boolean)
 *
 */
public final class EndsWith
extends BooleanFunctionBase {
    /** Name of the <code>endsWith()</code> function: "endsWith". */
    private final static String ENDS_WITH_NAME = "endsWith";

    /** Registers <code>endsWith(String,String):boolean</code> and
                <code>endsWith(String,Object[]):boolean</code> functions. */
    public static void registerEndsWith(FunctionRegistry freg) {
        EndsWith func = new EndsWith();
        freg.defineMethodWithDefault(func, ENDS_WITH_NAME, null,
            new Class[] {STRING_TYPE, STRING_TYPE},
            new String[] {"str", "suffix"});
        freg.defineMethodWithDefault(func, ENDS_WITH_NAME, null,
            new Class[] {STRING_TYPE, OBJECT_ARRAY_TYPE},
            new String[] {"str", "suffixes"});
    }

    public Object evaluate(ExecutionContext ctx)
    throws SyreNixException {
        // Both arguments are evaluated before the null check, so the second is computed even when
        // the string is null and the result is false.
        String s = (String ) arguments[0].evaluate(ctx);
        Object o = arguments[1].evaluate(ctx);
        if (s == null) {
            return Boolean.FALSE;
        }

        // A String argument takes the single-suffix path. Any other non-null value is cast to
        // Object[], and a null second argument falls through to false.
        if (o instanceof String) {
            if (s.endsWith((String) o)) {
                return Boolean.TRUE;
            }
        }
        else if (o != null) {
            Object[] arr = (Object[]) o;
            for (int i = 0; i < arr.length; i++) {
                // Null elements are skipped and the others are compared through toString. The loop
                // stops at the first match, so "report.txt" with {null, ".doc", ".txt"} returns
                // true on the third element.
                if (arr[i] != null) {
                    if (s.endsWith( arr[i].toString())) {
                        return Boolean.TRUE;
                    }
                }
            }
        }
        return Boolean.FALSE;
    }
}
