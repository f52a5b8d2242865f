/*
 * Registers a three-argument replace query that evaluates the source string, the substring to find
 * and its replacement, then returns whatever StringUtils.replace makes of them.
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.StringUtils;

public final class Replace extends StringQuery {
    public static void register(QueryFactory factory) {
        // The order of these specs fixes which args slot evaluate reads: source first, then
        // oldSubstr, then newSubstr.
        factory.defineDefault("replace", new ArgSpec[] {FunctionArgs.PARAM_S,
            new ArgSpec("oldSubstr", STRING_CLASS),
            new ArgSpec("newSubstr", STRING_CLASS)}, null, new Replace());
    }

    /**
     * All three arguments go to StringUtils.replace unchanged, so null or empty substrings are
     * handled there.
     */
    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        return StringUtils.replace((String) args[0].evaluate(context),
            (String) args[1].evaluate(context),
            (String) args[2].evaluate(context));
    }
}
