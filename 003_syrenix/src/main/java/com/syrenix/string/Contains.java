package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;

import java.util.Vector;

/**
 * Function checking if the string contains specified substring in it (or
 * one of the specified substrings).
 * <ul>
 * <li><code>contains(String str, String search)</code> - the same as
 *     <code>String.indexOf(String str) != -1</code> method.</li>
 * <li><code>contains(String str, Object[] strings)</code> - returns
 *     <code>true</code> if any of the substrings specified by any of
 *     non-<code>null</code> elements of the <code>strings</code>
 *     array is found in <code>str</code>, otherwise returns
 *     <code>false</code>.</li>
 * <li><code>contains(String str, Vector strings)</code> - the same as
 *     above, except that the <code>strings</code> parameter is specified
 *     as <code>Vector</code>.</li>
 * </ul>
 * Type: boolean.<br>
 * Parameters: String,[?] where [?] stands for String, Object[] or Vector
 * type.<br>
 * Signature: <code>
 *            (contains(String,String):boolean) or
 *            (contains(String,Object[]):boolean) or
 *            (contains(String,Vector):boolean)
 *            </code>.
 */
public final class Contains
extends BooleanFunctionBase {
    /** Name of the <code>contains()</code> function: "contains" */
    private final static String CONTAINS_NAME = "contains";

    /** Registers <code>contains(String,String):boolean</code>,
        <code>contains(String,Object[]):boolean</code> and
        <code>contains(String,Vector):boolean</code> functions. */
    public static void registerContains(FunctionRegistry freg) {
        Contains func = new Contains();

        freg.defineMethodWithDefault(func, CONTAINS_NAME, null,
            new Class[] {STRING_TYPE, STRING_TYPE},
            new String[] {"str", "search"});

        freg.defineMethodWithDefault(func, CONTAINS_NAME, null,
            new Class[] {STRING_TYPE, OBJECT_ARRAY_TYPE},
            new String[] {"str", "strings"});

        freg.defineMethodWithDefault(func, CONTAINS_NAME, null,
            new Class[] {STRING_TYPE, VECTOR_TYPE},
            new String[] {"str", "strings"});
    }

    public Object evaluate(ExecutionContext ctx)
    throws SyreNixException {
        String s = (String) arguments[0].evaluate(ctx);
        Object o = arguments[1].evaluate(ctx);
        if (s == null)
            return Boolean.FALSE;

        int i;
        // Dispatch follows the three registrations: String first, then Object[], and any other
        // non-null value is cast to Vector.
        if (o instanceof String) {
            // An empty search string is found in any string, so contains(s, "") is true.
            if (s.indexOf((String) o) >= 0) {
                return Boolean.TRUE;
            }
        }
        else if (o instanceof Object[]) {
            Object[] oo = (Object[]) o;
            for (i = 0; i < oo.length; i++) {
                Object elem = oo[i];
                // Null elements are skipped. Others match through toString, and the first hit
                // returns at once.
                if (elem != null) {
                    if (s.indexOf( elem.toString()) >= 0) {
                        return Boolean.TRUE;
                    }
                }
            }
        }
        else if (o != null) {
            // Null elements are skipped here too. The vector is read by index, from first to last.
            Vector vec = (Vector) o;
            int n = vec.size();
            for (i = 0; i < n; i++) {
                Object elem = vec.get(i);
                if (elem != null) {
                    if (s.indexOf( elem.toString()) >= 0) {
                        return Boolean.TRUE;
                    }
                }
            }
        }
        // A null second argument, an empty array or vector, or no match at all gives false.
        return Boolean.FALSE;
    }
}
