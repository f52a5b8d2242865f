package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.ui.StringUtils;

import java.util.Vector;

/**
 * Function concatenating strings using specified delimiter between them.<br>
 * The function can have different forms:
 * <ul>
 * <li><code>mergeStrings(Vector strings)</code> - merges string representation
 *     of the elements of the <code>strings</code> vector into one string.</li>
 * <li><code>mergeStrings(Vector strings, String delimiter)</code> -
 *     same as above, except that <code>delimiter</code> is put in between
 *     merged elements.</li>
 * <li><code>mergeStrings(Vector strings, String delimiter,
 *     String last_delimiter)</code> -
 *     same as above, except that <code>last_delimiter</code> is put before
 *     last element.</li>
 * </ul>
 * Null value elements of the <code>strings</code> vector are skipped.
 * No delimiter is inserted before the first non-null element.<br>
 * If <code>delimiter</code> parameter is not specified then default empty
 * string is used.<br>
 * Type: String.<br>
 * Parameters: Vector,String[,String].<br>
 * Signature: (mergeStrings(Vector,String,String):String) or
 *            (mergeStrings(Vector,String):String) or
 *            (mergeStrings(Vector):String)
 */
public final class MergeStrings
extends KeyedFunctionBase {
    /** Name of the merge string Vector function: <code>mergeStrings()</code>. */
    private final static String MERGE_STRINGS_NAME = "mergeStrings";

    /** Registers <code>mergeStrings(Vector):String</code>,
        <code>mergeStrings(Vector,String):String</code> and
        <code>mergeStrings(Vector,String,String):String</code> functions. */
    public static void registerMergeStrings(FunctionRegistry freg) {
        final MergeStrings func = new MergeStrings();
        freg.defineMethodWithDefault(func, MERGE_STRINGS_NAME, null, new Class[] {VECTOR_TYPE},
            new String[] {"strings"});

        freg.defineMethodWithDefault(func, MERGE_STRINGS_NAME, null, new Class[] {VECTOR_TYPE, STRING_TYPE},
            new String[] {"strings", "delimiter"});

        freg.defineMethodWithDefault(func, MERGE_STRINGS_NAME, null,
            new Class[] {VECTOR_TYPE, STRING_TYPE, STRING_TYPE},
            new String[] {"strings", "delimiter", "last_delimiter"});
    }

    /**
     * A null vector yields an empty string, not null. Null elements are skipped in every form, and
     * delimiters appear only between appended elements.
     */
    public Object evaluate(ExecutionContext ctx)
    throws SyreNixException {
        StringBuffer sb = new StringBuffer();
        Vector vec = (Vector) evaluateArgument(ctx, 0);
        if (vec != null) {
            // Without a second argument, elements are joined with no delimiter.
            String sep = argumentCount > 1 ? evaluateString(ctx, 1) : StringUtils.EMPTY;
            int nfilled = 0; // number of non-null elements appended.
            int n = vec.size();
            // With last_delimiter, each element waits in tmp until the next non-null one appears,
            // because only then is it known not to be last. Example: [a, null, b, c] with ", " and
            // " and " gives "a, b and c".
            if (argumentCount > 2) {
                String tmp = null;
                for (int i = 0; i < n; i++) {
                    Object o = vec.get(i);
                    if (o != null) {
                        if (tmp != null) {
                            if (nfilled > 0) {
                                sb.append(sep);
                            }
                            sb.append(tmp);
                            nfilled++;
                        }
                        tmp = o.toString();
                    }
                }
                // tmp now holds the last non-null element. last_delimiter goes before it only if
                // something was appended earlier, so a single element gets no delimiter.
                if (tmp != null) {
                    if (nfilled > 0) {
                        // last_delimiter is evaluated only here, so it is never evaluated when
                        // there are fewer than two non-null elements.
                        sb.append(evaluateString(ctx, 2));
                    }
                    sb.append(tmp);
                }
            }
            else {
                for (int i = 0; i < n; i++) {
                    Object o = vec.get(i);
                    if (o != null) {
                        if (nfilled > 0) {
                            sb.append(sep);
                        }
                        sb.append(o.toString());
                        nfilled++;
                    }
                }
            }
        }
        return sb.toString();
    }
}
