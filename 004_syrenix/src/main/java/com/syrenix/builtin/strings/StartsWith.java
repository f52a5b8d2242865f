/*
 * Implements "startsWith", which is true when the string starts with a prefix, or with any element
 * of a prefix array, at an optional offset that defaults to 0. Matching uses
 * String.startsWith(prefix, offset) on the toString of each candidate.
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

public final class StartsWith extends BoolQuery {
    public static void register(QueryFactory factory) {
        ArgSpec prefix = new ArgSpec("prefix", STRING_CLASS);
        ArgSpec prefixes = new ArgSpec("prefixes", OBJECT_ARRAY_CLASS);
        // Optional offset shared by the two three-argument rows.
        ArgSpec toffset = new ArgSpec("toffset", INTEGER_CLASS);

        factory.defineRows("startsWith", new ArgSpec[][] {
            {FunctionArgs.PARAM_STR, prefix}, /* a string prefix */
            {FunctionArgs.PARAM_STR, prefixes}, /* an array of prefixes */
            {FunctionArgs.PARAM_STR, prefix, toffset},
            {FunctionArgs.PARAM_STR, prefixes, toffset}
        }, null, new StartsWith());
    }

    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        String s = (String) args[0].evaluate(context);
        Object obj = args[1].evaluate(context);
        // A null string gives FALSE in all four forms.
        if (s == null) {
            return Boolean.FALSE;
        }
        if (obj instanceof String) { // a single string
            // With two arguments the offset is 0; for example, startsWith("abc", "bc", 1) is TRUE.
            int arg3 = (argCount == 3) ? evalIntArg(context, 2) : 0;
            // String.startsWith returns false rather than throwing for a negative or too-large
            // offset.
            if (s.startsWith((String) obj, arg3)) {
                return Boolean.TRUE;
            }
        }
        else if (obj != null) { // an array
            Object[] array = (Object[]) obj;
            // The offset is read once before the loop and applied to every prefix.
            int toffset = (argCount == 3) ? evalIntArg(context, 2) : 0;
            for (int i = 0; i < array.length; i++) {
                obj = array[i];
                if (obj != null && s.startsWith(obj.toString(), toffset)) {
                    return Boolean.TRUE;
                }
            }
        }
        return Boolean.FALSE;
    }
}
