/*
 * Implements "compare", which evaluates two arguments in order and returns ArrayUtil.compare's int
 * result for them as a boxed integer.
 */
package com.syrenix.builtin.args.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

/**
 * "compare" function.
 */

public final class CompareFunction extends IntegerQuery
{
    // E.g. compare($a, $b)
    public static void register(QueryFactory owner)
    {
        owner.defineDefault("compare",
                            new ArgSpec[]{FunctionArgs.PARAM_O1, FunctionArgs.PARAM_O2},
                            null,
                            new CompareFunction());
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException
    {
        // Both arguments are evaluated, first then second, before any comparison, so any side
        // effects of both always happen.
        Object o1 = args[0].evaluate(context);
        Object o2 = args[1].evaluate(context);

        // The third argument passed to ArrayUtil.compare is always false here, the same value max
        // and min pass, so all three functions order values the same way.
        return ArrayUtil.boxInt(ArrayUtil.compare(o1, o2, false));
    }
}
