/*
 * Registers "isURL", a boolean query that evaluates its single argument as a string and reports
 * whether FileUtils.isUrl classifies it as a URL.
 */
package com.syrenix.builtin.files;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.FileUtils;

public final class IsUrl extends BoolQuery {
    /**
     * Binds the name to one shared instance whose argument is described by
     * FunctionArgs.PARAM_SPEC.
     */
    public static void register(QueryFactory factory) {
        factory.defineDefault("isURL", new ArgSpec[] {FunctionArgs.PARAM_SPEC},
            null, new IsUrl());
    }

    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        // Returns one of the two shared Boolean constants.
        return FileUtils.isUrl((String) args[0].evaluate(context)) ?
            Boolean.TRUE : Boolean.FALSE;
    }
}
