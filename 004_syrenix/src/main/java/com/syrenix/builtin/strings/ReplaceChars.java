/*
 * Implements "replaceChars", which hands the source string, the set of characters to replace and a
 * third string to StringUtils.replaceAnyCharWith, and returns its result.
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.StringUtils;

public final class ReplaceChars extends StringQuery {
    public static void register(QueryFactory factory) {
        factory.defineDefault("replaceChars", new ArgSpec[] {
            new ArgSpec("source", STRING_CLASS),
            new ArgSpec("chars", STRING_CLASS),
            FunctionArgs.PARAM_STR}, null, new ReplaceChars());
    }

    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        // The arguments are passed in registration order: source, then chars, then the argument
        // registered as PARAM_STR.
        return StringUtils.replaceAnyCharWith((String) args[0].evaluate(context),
            (String) args[1].evaluate(context), (String) args[2].evaluate(context));
    }
}
