/*
 * Implements "endsWith", which is true when the string ends with a given suffix, or with any
 * element of a suffix array compared through its toString.
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

public final class EndsWith extends BoolQuery {
    public static void register(QueryFactory factory) {
        factory.defineRows("endsWith", new ArgSpec[][] {
            {FunctionArgs.PARAM_STR, new ArgSpec("suffix", STRING_CLASS)},
            {FunctionArgs.PARAM_STR, new ArgSpec("suffixes", OBJECT_ARRAY_CLASS)}},
            null, new EndsWith());
    }

    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        String s = (String) args[0].evaluate(context);
        Object obj = args[1].evaluate(context);
        // A null string gives FALSE whatever the suffix.
        if (s == null) {
            return Boolean.FALSE;
        }
        if (obj instanceof String) { // a single string
            // An empty suffix matches any non-null string.
            if (s.endsWith((String) obj)) {
                return Boolean.TRUE;
            }
        }
        else if (obj != null) { // an array
            Object[] array = (Object[]) obj;
            for (int i = 0; i < array.length; i++) {
                obj = array[i];
                // Null elements are skipped and the first match ends the loop; for example,
                // {".txt", ".md"} against "a.md" is TRUE.
                if (obj != null && s.endsWith(obj.toString())) {
                    return Boolean.TRUE;
                }
            }
        }
        return Boolean.FALSE;
    }
}
