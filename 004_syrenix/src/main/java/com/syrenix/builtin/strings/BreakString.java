/*
 * Implements "breakString", which splits a string into a vector of parts. It splits either on one
 * delimiter string or on any of several delimiters, and can trim spaces from each part. The
 * splitting itself is done by StringUtils.splitOnString or splitOnAny.
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.StringUtils;

public final class BreakString extends ParamQuery {
    /**
     * VECTOR_CLASS is passed to ParamQuery as the result class.
     */
    public BreakString() {
        super(VECTOR_CLASS);
    }

    public static void register(QueryFactory factory) {
        // There are three rows: a single delimiter without the trim flag, a single delimiter with
        // it, and a delimiter list that requires the flag.
        factory.defineRows("breakString", new ArgSpec[][] {
            {FunctionArgs.PARAM_STR, FunctionArgs.PARAM_DELIMITER},
            {FunctionArgs.PARAM_STR, FunctionArgs.PARAM_DELIMITER, FunctionArgs.PARAM_TRIM_SPACES},
            {FunctionArgs.PARAM_STR, FunctionArgs.PARAM_DELIMITERS, FunctionArgs.PARAM_TRIM_SPACES}},
            null, new BreakString());
    }

    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        String s = evalStringArg(context, 0);
        Object delims = evalArg(context, 1);
        // Trimming is off in the two-argument form.
        boolean trimSpaces = (argCount > 2) ? evalBoolArg(context, 2) : false;

        // The runtime type of the delimiter argument picks the splitter, and any non-String value
        // is cast to Object[] for splitOnAny.
        return (delims instanceof String) ? StringUtils.splitOnString(s, (String) delims, trimSpaces) :
            StringUtils.splitOnAny(s, (Object[]) delims, trimSpaces);
    }
}
