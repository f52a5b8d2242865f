/*
 * Walks a string one character at a time, storing each character as a one-character string into an
 * optional variable and then running an optional step query. The number of characters visited is
 * returned. A step query result of Boolean false stops the walk early.
 */
package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;

/**
 * Function to iterate over characters of a string.
 * Returns the number of iterated characters.<br>
 * Type: Integer.<br>
 * Parameters: String,FlexVar,FlexQuery.<br>
 * Signature: (iterateChars(String,FlexVar,FlexQuery):Integer).
 */
public final class IterateChars
extends ObjectFunctionBase {

    /** Registers <code>iterateChars(String,FlexVar,FlexQuery):Integer</code> function. */
    public static void registerIterateChars(FunctionRegistry freg) {
        IterateChars func = new IterateChars();
        freg.defineMethodWithDefault(func, "iterateChars", null,
            new Class[] {STRING_TYPE, FLEX_VAR_TYPE, FLEX_QUERY_TYPE},
            new String[] {"str", "stepVar", "stepQuery"});
    }
    
    public Object evaluate(ExecutionContext ctx)
    throws SyreNixException {
        String s = (String) arguments[0].evaluate(ctx);
        FlexVar stepVar = (FlexVar) arguments[1].evaluate(ctx);
        FlexQuery stepQuery = (FlexQuery) arguments[2].evaluate(ctx);
        
        int i = 0;
        for (int j = 0, n = s.length(); j < n; j++) {
            // The count rises before the query runs, so the character that stops the loop is
            // counted: for "abc" with a query returning false on "b", the result is 2.
            i++;
            
            if (stepVar != null) {
                stepVar.setValue(s.substring(j, j + 1));
            }

            if (stepQuery != null) {
                Object result = ctx.evaluateQuery(stepQuery);
                // Only a Boolean false stops the walk; null, true or non-Boolean results let it
                // continue.
                if (result instanceof Boolean && !((Boolean) result).booleanValue()) {
                    // stop iteration
                    break;
                }
            }
        }
        return ArrayUtil.boxInt(i);
    }
}
