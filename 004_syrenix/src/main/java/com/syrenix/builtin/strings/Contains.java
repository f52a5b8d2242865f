/*
 * Implements "contains", which is true when the string holds a given substring or any of a group
 * of candidate substrings. The second argument may be a String, an Object[] or a Vector. Each
 * candidate is tested with indexOf on its toString form.
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

import java.util.Vector;

public final class Contains extends BoolQuery {
    public static void register(QueryFactory factory) {
        // Three rows accept a single search string, an array or a vector as the second argument,
        // and one instance handles all three.
        factory.defineRows("contains", new ArgSpec[][] {
            {FunctionArgs.PARAM_STR, FunctionArgs.PARAM_SEARCH}, /* accept a String substring*/
            {FunctionArgs.PARAM_STR, FunctionArgs.PARAM_STRINGS}, /* accept an array of strings*/
            {FunctionArgs.PARAM_STR, FunctionArgs.PARAM_STRING_ARRAY} /* accept a vector of strings*/
            }, null, new Contains());
    }

    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        String s1 = (String) args[0].evaluate(context);
        Object obj = args[1].evaluate(context);
        // A null source string yields FALSE in every form, even though the second argument has
        // already been evaluated.
        if (s1 == null) {
            return Boolean.FALSE;
        }
        if (obj instanceof String) { // a single string?
            // An empty search string matches any non-null source, since indexOf("") is 0.
            if (s1.indexOf((String) obj) >= 0) {
                return Boolean.TRUE;
            }
        }
        else if (obj instanceof Object[]) { // an array?
            Object[] array = (Object[]) obj;
            // Null elements are skipped, and the loop stops at the first hit; for example, {"x",
            // null, "b"} against "abc" is TRUE at the third element.
            for (int i = 0; i < array.length; i++) {
                obj = array[i];
                if (obj != null && (s1.indexOf(obj.toString()) >= 0)) {
                    return Boolean.TRUE;
                }
            }
        }
        else if (obj != null) { // a vector?
            Vector vector = (Vector) obj;
            int size = vector.size();
            for (int i = 0; i < size; i++) {
                obj = vector.get(i);
                if (obj != null && (s1.indexOf(obj.toString()) >= 0)) {
                    return Boolean.TRUE;
                }
            }
        }
        return Boolean.FALSE;
    }
}
