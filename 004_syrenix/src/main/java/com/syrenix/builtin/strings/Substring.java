/*
 * Registers a substring query that takes a string, a start index and an optional end index, and
 * returns that slice of the evaluated string, or an empty string when the indices do not fit.
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.StringUtils;

public final class Substring extends StringQuery {
    public static void register(QueryFactory factory) {
        factory.defineRows("substring", new ArgSpec[][] {
            {FunctionArgs.PARAM_S, FunctionArgs.PARAM_FROM_INDEX}, {FunctionArgs.PARAM_S, FunctionArgs.PARAM_FROM_INDEX,
            FunctionArgs.PARAM_TO_INDEX}}, null, new Substring());
    }

    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        String s = evalStringArg(context, 0);
        int arg1 = evalIntArg(context, 1);
        // -1 marks the two-argument form. A negative toIndex is treated the same way and takes the
        // rest of the string.
        int arg2 = (argCount == 3) ? evalIntArg(context, 2) : -1;

        try {
            // With s = "hello", fromIndex 1 and toIndex 3 give "el", while fromIndex 1 alone gives
            // "ello".
            return (arg2 >= 0) ? s.substring(arg1, arg2) : s.substring(arg1);
        }
        catch (Exception e) {
            // Out-of-range or reversed indices, such as 4 and 2, make substring throw, and a null
            // string throws as well; every such case ends here as an empty string.
            return StringUtils.EMPTY;
        }
    }
}
