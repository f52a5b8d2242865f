/*
 * Implements "round", which takes a number and an optional integer precision and returns the
 * rounded value boxed as a Double.
 */
package com.syrenix.builtin.args.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.NumberQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.ui.ArrayUtil;

/**
 * Function round().
 */

public final class RoundFunction extends NumberQuery
{
    // E.g. round(3.47326), round(3.47326, 2)

    public static void register(QueryFactory owner)
    {
        // The same value ArgSpec is shared by both argument layouts, so the number is always the
        // first argument whether or not a precision follows it.
        ArgSpec theValue = new ArgSpec("value", NUMBER_CLASS);

        ArgSpec[][] argSets = new ArgSpec[][]{
            // Options of arguments:
            new ArgSpec[]{
                theValue,
                new ArgSpec("precision", INTEGER_CLASS)},

            new ArgSpec[]{
                theValue},
        };

        RoundFunction func = new RoundFunction();

        owner.defineRows("round", argSets, null, func);
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException
    {
        // The first argument must evaluate to a Number. A different type throws
        // ClassCastException, and null throws NullPointerException at doubleValue().
        double r = ((Number)args[0].evaluate(context)).doubleValue();

        // The number of arguments chooses the rounding path. For example, round(3.47326, 2) has
        // argCount 2 and calls ArrayUtil.roundTo(3.47326, 2), while round(3.47326) calls
        // ArrayUtil.round.
        return new Double((argCount > 1)? ArrayUtil.roundTo(r, evalIntArg(context,1)): ArrayUtil.round(r));
    }
}
