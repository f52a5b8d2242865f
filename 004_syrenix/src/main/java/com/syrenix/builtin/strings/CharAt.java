/*
 * Implements "charAt", which returns the one-character substring at the given index, or the empty
 * string when the string is null or the index is out of range.
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.StringUtils;

public final class CharAt extends StringQuery {
    public static void register(QueryFactory factory) {
        factory.defineDefault("charAt", new ArgSpec[] {
            FunctionArgs.PARAM_STR, FunctionArgs.PARAM_INDEX}, null, new CharAt());
    }

    @Override
    public Object evaluate(ExecutionContext context)
        throws SyreNixException {
        String s = evalStringArg(context, 0);
        int index = evalIntArg(context, 1);
        // The range check covers negative indexes and indexes at or past the end; for example,
        // index 3 on "abc" gives StringUtils.EMPTY, while index 2 gives "c".
        return (s == null || index < 0 || index >= s.length()) ? StringUtils.EMPTY : s.substring(index, index + 1);
    }
}
