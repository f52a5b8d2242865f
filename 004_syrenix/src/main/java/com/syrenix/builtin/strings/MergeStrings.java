/*
 * Implements the Vector form of "mergeStrings", which joins the toString values of the non-null
 * elements with an optional delimiter. In the three-argument form a separate last delimiter goes
 * before the final element. Null elements are skipped in both modes, so delimiters are placed only
 * between parts actually written.
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.StringUtils;

import java.util.Vector;

public final class MergeStrings extends StringQuery {
    public static void register(QueryFactory factory) {
        // Spec for the optional third argument, the delimiter placed before the final element.
        ArgSpec strSpec = new ArgSpec("last_delimiter", STRING_CLASS);
        factory.defineRows("mergeStrings", new ArgSpec[][] {
            {FunctionArgs.PARAM_STRING_ARRAY}, {FunctionArgs.PARAM_STRING_ARRAY, FunctionArgs.PARAM_DELIMITER},
            {FunctionArgs.PARAM_STRING_ARRAY, FunctionArgs.PARAM_DELIMITER, strSpec}},
            null, new MergeStrings());
    }

    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        StringBuffer buffer = new StringBuffer();
        // A null vector returns the empty string.
        Vector v = (Vector) evalArg(context, 0);
        if (v != null) {
            // Evaluate the delimiter
            String delim = (argCount > 1) ? evalStringArg(context, 1) :
                StringUtils.EMPTY;

            int merged = 0; // the number of parts merged thus far

            // If the last delimiter is specified, insert it before
            // the last item.
            int size = v.size();
            // The last-delimiter mode holds each element back by one step in lastObj, so it knows
            // which element is final before writing it.
            if (argCount > 2) {
                String lastObj = null;
                for (int i = 0; i < size; i++) {
                    Object o = v.get(i);
                    if (o != null) {
                        // The held element is written only once a later non-null element appears,
                        // which proves it is not the last.
                        if (lastObj != null) {
                            if (merged > 0) {
                                buffer.append(delim);
                            }
                            buffer.append(lastObj);
                            merged++;
                        }
                        lastObj = o.toString();
                    }
                }

                // After the loop lastObj holds the final non-null element, and it gets the last
                // delimiter only if something precedes it; for example, ["a","b","c"] with ", "
                // and " and " gives "a, b and c", and ["a"] gives "a".
                if (lastObj != null) {
                    if (merged > 0) {
                        // The last delimiter is evaluated only here, so it is never evaluated when
                        // fewer than two parts exist.
                        buffer.append(evalStringArg(context, 2));
                    }
                    buffer.append(lastObj);
                }
            }
            else { // plain merging
                // Plain join, for example ["a", null, "b"] with "-" gives "a-b".
                for (int i = 0; i < size; i++) {
                    Object o = v.get(i);
                    if (o != null) {
                        if (merged > 0) {
                            buffer.append(delim);
                        }
                        buffer.append(o.toString());
                        merged++;
                    }
                }
            }
        }
        return buffer.toString();
    }
}
