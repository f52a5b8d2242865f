/*
 * Implements "toLowerCase", a one-argument string query that returns its argument converted by
 * String.toLowerCase, which follows the default locale's rules.
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.args.FunctionArgs;

public final class ToLowerCase extends StringQuery {
    public static void register(QueryFactory factory) {
        // Registered on one shared instance with a single PARAM_S argument.
        factory.defineDefault("toLowerCase", new ArgSpec[] {FunctionArgs.PARAM_S},
            null, new ToLowerCase());
    }

    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        return ((String) args[0].evaluate(context)).toLowerCase();
    }
}
