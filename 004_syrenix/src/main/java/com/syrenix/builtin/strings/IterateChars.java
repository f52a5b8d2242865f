package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

public final class IterateChars extends IntegerQuery {
    public static void register(QueryFactory factory) {
        factory.defineDefault("iterateChars", new ArgSpec[] {FunctionArgs.PARAM_STR,
            FunctionArgs.PARAM_STEP_VAR, FunctionArgs.PARAM_STEP_QUERY}, null, new IterateChars());
    }

    /**
     * Stores each character as a one-character string in the variable, then runs the step query.
     * Returns how many characters were visited.
     */
    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        String s = (String) args[0].evaluate(context);
        FlexVar var = (FlexVar) args[1].evaluate(context);
        FlexQuery step = (FlexQuery) args[2].evaluate(context);

        int count = 0;
        int length = s.length();

        for (int i = 0; i < length; i++) {
            // Counted before the step runs, so stopping on the third character still returns 3.
            count++;

            // Is there a variable specified? If so, update it.
            if (var != null) {
                var.setValue(s.substring(i, i + 1));
            }

            // If a step query is specified, evaluate it
            if (step != null) {
                Object x = context.evaluateQuery(step);

                // If the result of the evaluation is boolean FALSE, stop
                // the iteration.
                if ((x instanceof Boolean) && ((Boolean) x).booleanValue() == false) {
                    break;
                }
            }
        }
        return ArrayUtil.boxInt(count); // the number of characters iterated
    }
}
