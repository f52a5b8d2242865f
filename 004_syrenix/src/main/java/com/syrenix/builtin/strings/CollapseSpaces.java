/*
 * Registers three overloads of "collapseSpaces" that differ only in how the trim flags reach
 * StringUtils.reflowParagraphs. The one-argument form trims both ends, the two-argument form
 * applies one flag to both sides, and the three-argument form takes separate left and right flags.
 * The first two are anonymous subclasses that override evaluate, and the class's own evaluate
 * serves the three-argument form.
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.StringUtils;

/**
 * Must stay non-final because register creates anonymous subclasses of it.
 */
public class CollapseSpaces extends StringQuery {
    /**
     * All three overloads share this name, so the factory tells them apart by their argument
     * specs.
     */
    private static final String collapseName = "collapseSpaces";

    public static void register(QueryFactory factory) {
        // collapseSpaces(s)
        factory.defineDefault(collapseName, new ArgSpec[] {FunctionArgs.PARAM_S}, null, new CollapseSpaces() {
                @Override
                public final Object evaluate(ExecutionContext context)
                    throws SyreNixException {
                    // With no flags given, both the left and the right trim are on.
                    return StringUtils.reflowParagraphs((String) args[0].evaluate(context), true, true);
                }
            });

        // collapseSpaces(s, trim)
        factory.defineDefault(collapseName, new ArgSpec[] {
                FunctionArgs.PARAM_S, FunctionArgs.PARAM_TRIM}, null, new CollapseSpaces() {
                @Override
                public final Object evaluate(ExecutionContext context)
                    throws SyreNixException {
                    String s = (String) args[0].evaluate(context);
                    boolean bTrim = evalBoolArg(context, 1);
                    // The single flag is passed as both the left and the right trim flag.
                    return StringUtils.reflowParagraphs(s, bTrim, bTrim);
                }
            });

        // collapseSpaces(s, trimLeft, trimRight)
        factory.defineDefault(collapseName, new ArgSpec[] {
                FunctionArgs.PARAM_S, FunctionArgs.PARAM_TRIM_LEFT, FunctionArgs.PARAM_TRIM_RIGHT}, null,
            new CollapseSpaces());
    }

    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        // Arguments 1 and 2, registered as PARAM_TRIM_LEFT and PARAM_TRIM_RIGHT, are passed to
        // reflowParagraphs in that order.
        return StringUtils.reflowParagraphs((String) args[0].evaluate(context),
            evalBoolArg(context, 1), evalBoolArg(context, 2));
    }
}
