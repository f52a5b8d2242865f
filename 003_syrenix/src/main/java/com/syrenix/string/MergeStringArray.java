package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.ui.StringUtils;

/**
 * Function concatenating non-<code>null</code> strings from an array of
 * objects using specified delimiter between them.
 * This function is analogous to {@link MergeStrings}, but its
 * first parameter can be of most general object array type (conforming
 * to the <code>java.lang.Object[]</code> declaration) so that arrays of
 * any extended object types can be handled correctly.<br>
 * The function has two forms:
 * <ul>
 * <li><code>mergeStrings(Object[] strings)</code> - merges string
 *     representations of the elements of the <code>strings</code> array into
 *     one string.</li>
 * <li><code>mergeStrings(Object[] strings, String delimiter)</code> -
 *     same as above, except that <code>delimiter</code> is put in between
 *     merged elements.</li>
 * </ul>
 * Null value elements of the <code>strings</code> array are skipped.<br>
 * If <code>delimiter</code> parameter is not specified then default empty
 * string is used.<br>
 * Type: String.<br>
 * Parameters: Object[],String.<br>
 * Signature: (mergeStrings(Object[] strings,String delimiter):String) or
 *            (mergeStrings(Object[] strings):String).
 */
public final class MergeStringArray
extends KeyedFunctionBase {
    /** Name of the merge string array function: <code>mergeStrings()</code>. */
    private final static String MERGE_STRINGS_ARRAY_NAME = "mergeStrings";

    /**
     * Registers <code>mergeStrings(Object[]):String</code> and
     * <code>mergeStrings(Object[],String):String</code>
     * functions. Also registers <code>toString(Object[],String):String</code>
     * function (with the same implementation as
     * <code>mergeStrings(Object[],String):String</code>.
     */
    public static void registerMergeStringArray(FunctionRegistry freg) {
        final MergeStringArray stringsFunc = new MergeStringArray();
        freg.defineMethodWithDefault(stringsFunc, MERGE_STRINGS_ARRAY_NAME, null,
            new Class[] {OBJECT_ARRAY_TYPE},
            new String[] {"strings"});

        freg.defineMethodWithDefault(stringsFunc, MERGE_STRINGS_ARRAY_NAME, null,
            new Class[] {OBJECT_ARRAY_TYPE, STRING_TYPE},
            new String[] {"strings", "delimiter"});

        // toString is registered on the same instance, so it joins exactly like
        // mergeStrings(Object[],String).
        freg.defineMethod(stringsFunc, "toString", null,
            new Class[] {OBJECT_ARRAY_TYPE, STRING_TYPE},
            new String[] {"a", "delimiter"}, 1);
    }

    public Object evaluate(ExecutionContext ctx)
    throws SyreNixException {
        StringBuffer sb = new StringBuffer();
        // The value is taken as Object[], so arrays of any reference element type, such as
        // String[], are accepted. A null array gives an empty string.
        Object[] o = (Object[]) evaluateArgument(ctx, 0);
        if (o != null) {
            // Without a delimiter argument, elements are joined directly.
            String sep = argumentCount > 1 ? evaluateString(ctx, 1) : StringUtils.EMPTY;
            int nfilled = 0; // number of non-null elements.
            int n = o.length;

            for (int i = 0; i < n; i++) {
                Object oo = o[i];
                if (oo != null) {

                    // The delimiter goes before every non-null element except the first, so null
                    // elements leave no doubled delimiter. For example, [a, null, b] with ","
                    // gives "a,b".
                    if (nfilled > 0) {
                        sb.append(sep);
                    }
                    sb.append(oo.toString());
                    nfilled++;
                }
            }
        }
        return sb.toString();
    }
}
