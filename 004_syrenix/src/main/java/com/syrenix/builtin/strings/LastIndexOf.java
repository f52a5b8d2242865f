package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

public final class LastIndexOf extends IntegerQuery {
    public static void register(QueryFactory factory) {
        factory.defineRows("lastIndexOf", new ArgSpec[][] {
            {FunctionArgs.PARAM_STR, FunctionArgs.PARAM_SEARCH},
            {FunctionArgs.PARAM_STR, FunctionArgs.PARAM_SEARCH, FunctionArgs.PARAM_FROM_INDEX}},
            null, new LastIndexOf());
    }

    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        String s1 = evalStringArg(context, 0);
        String s2 = evalStringArg(context, 1);
        // With fromIndex the search runs backward from it. Per String.lastIndexOf, an index past
        // the end searches the whole string, and a negative one gives -1.
        int ndx = (argCount == 3) ? s1.lastIndexOf(s2, evalIntArg(context, 2)) :
            s1.lastIndexOf(s2);
        return ArrayUtil.boxInt(ndx);
    }
}
