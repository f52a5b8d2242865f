/*
 * Builds the "ArgumentList" function, which evaluates every argument query and returns an
 * ArgumentList that keeps the queries alongside their values. It checks applicability across all
 * arguments before any evaluation is needed.
 */
package com.syrenix.builtin.args.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ArgumentList;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;

/**
 * "ArgumentList" function: evaluates all its arguments into an ArgumentList object.
 */

public final class ArgumentListFunction extends ParamQuery
{
    public ArgumentListFunction()
    {
        // Declares ARGUMENT_LIST_CLASS as the class of the value this function produces.
        super(ARGUMENT_LIST_CLASS);
    }

    public static void register(QueryFactory owner)
    {
        owner.define("ArgumentList",
                     (ArgSpec[])null,
                     6, (Class[])null,
                     new ArgumentListFunction());
    }

    /**
     * Returns the submitted argument queries.
     */
    public FlexQuery[] getArguments()
    {
        // Returns the inherited args array itself rather than a copy, so writing into it changes
        // the queries this function evaluates.
        return args;
    }

    public boolean isApplicable(ExecutionContext context) throws FlexQueryException
    {
        // Scans from the last argument to the first and returns false at the first argument that
        // is not applicable. With zero arguments the loop never runs, so the result is true.
        for(int m = argCount; --m >= 0; )
        {
            if( !args[m].isApplicable(context) ) return false;
        }

        return true;
    }

    // Creates an object list ("a list of argument values").
    public Object evaluate(ExecutionContext context) throws SyreNixException
    {
        // The values array has one slot per argument and is filled in argument order. Index m of
        // values therefore belongs to args[m], and ArgumentList receives both arrays aligned.
        Object[] values = new Object[argCount];
        for(int m = 0; m < argCount; m++)
        {
            values[m] = args[m].evaluate(context);
        }

        return new ArgumentList(args, values);
    }
}
