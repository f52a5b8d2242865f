/*
 * Registers an indexOf query in two forms, with and without a start index, and answers it by
 * searching the first evaluated string for the second and returning the position as a boxed
 * integer.
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

public final class IndexOf extends IntegerQuery {
    public static void register(QueryFactory factory) {
        // Both argument lists share one instance, so evaluate tells the forms apart by argCount.
        factory.defineRows("indexOf", new ArgSpec[][] {
            {FunctionArgs.PARAM_STR, FunctionArgs.PARAM_SEARCH},
            {FunctionArgs.PARAM_STR, FunctionArgs.PARAM_SEARCH, FunctionArgs.PARAM_FROM_INDEX}},
            null, new IndexOf());
    }

    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        String s1 = evalStringArg(context, 0);
        String s2 = evalStringArg(context, 1);
        // Follows String.indexOf and gives -1 when the search string is absent. A negative
        // fromIndex counts as 0.
        int ndx = (argCount == 3) ? s1.indexOf(s2, evalIntArg(context, 2)) :
            s1.indexOf(s2);
        // For example, "banana" searched for "an" gives 1, and with fromIndex 2 gives 3.
        return ArrayUtil.boxInt(ndx);
    }
}
