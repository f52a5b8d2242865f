/*
 * Implements "min", which evaluates two arguments and returns whichever one ArrayUtil.compare
 * ranks lower, returning the argument object itself.
 */
package com.syrenix.builtin.args.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

/**
 * "min" function.
 */

public final class MinFunction extends ParamQuery
{
    // E.g. min($a, $b)
    public static void register(QueryFactory owner)
    {
        owner.defineDefault("min",
                            new ArgSpec[]{FunctionArgs.PARAM_O1, FunctionArgs.PARAM_O2},
                            null,
                            new MinFunction());
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException
    {
        Object o1 = args[0].evaluate(context);
        Object o2 = args[1].evaluate(context);
        // Uses <= so that a tie returns the first argument, just as max does. For example, when
        // compare gives 0, min($a, $b) also yields $a.
        return (ArrayUtil.compare(o1, o2, false) <= 0)? o1: o2;
    }
}
