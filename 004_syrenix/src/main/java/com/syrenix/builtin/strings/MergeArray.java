/*
 * Joins the non-null elements of an Object[] into one string with an optional delimiter. It is
 * registered under "mergeStrings" and, through a separate define call, under "toString".
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.StringUtils;

public final class MergeArray extends StringQuery {
    public static void register(QueryFactory factory) {
        // One instance is shared by both registrations.
        MergeArray q = new MergeArray();
        factory.defineRows("mergeStrings", new ArgSpec[][] {{FunctionArgs.PARAM_STRINGS},
            {FunctionArgs.PARAM_STRINGS, FunctionArgs.PARAM_DELIMITER}}, null, q);
        factory.define("toString", new ArgSpec[] {FunctionArgs.PARAM_A, FunctionArgs.PARAM_DELIMITER},
            3, null, q);
    }

    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        StringBuffer buffer = new StringBuffer();
        // A null array yields the empty string.
        Object[] array = (Object[]) evalArg(context, 0);
        if (array != null) {
            // Without a delimiter, the parts are concatenated directly.
            String delim = (argCount > 1) ? evalStringArg(context, 1) :
                StringUtils.EMPTY;

            int merged = 0; // the number of parts merged thus far
            for (int i = 0; i < array.length; i++) {
                Object obj = array[i];
                if (obj != null) {
                    // The delimiter goes only between parts that were actually appended, so null
                    // elements leave no doubled delimiters; for example, {"a", null, "b"} with ","
                    // gives "a,b".
                    if (merged > 0) {
                        buffer.append(delim);
                    }
                    buffer.append(obj.toString());
                    merged++;
                }
            }
        }
        return buffer.toString();
    }
}
