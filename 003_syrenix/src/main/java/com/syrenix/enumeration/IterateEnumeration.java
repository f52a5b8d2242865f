/*
 * Drives a loop over an enumeration from within a query: each element is stored into a variable
 * and a step query is then run in the same context. The count of consumed elements is returned.
 * The variable and the query are both optional, and the enumeration is read to its end.
 */
package com.syrenix.enumeration;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;

/**
 * Function iterating over the elements of the enumeration.
 * Returns the number of iterated elements.<br>
 * Type: Integer.<br>
 * Parameters: Enumeration,FlexVar,FlexQuery.<br>
 * Signature: (iterate(Enumeration,FlexVar,FlexQuery):Integer).
 */
public final class IterateEnumeration
extends ObjectFunctionBase {

    /** Registers <code>iterate(Enumeration,FlexVar,FlexQuery):Integer</code> function. */
    public static void registerIterate(FunctionRegistry freg) {
        IterateEnumeration func = new IterateEnumeration();
        freg.defineMethodWithDefault(func, "iterate", null,
            new Class[] {ENUMERATION_TYPE, FLEX_VAR_TYPE, FLEX_QUERY_TYPE},
            new String[] {"e", "stepVar", "stepQuery"});
    }
    
    public Object evaluate(ExecutionContext ctx)
    throws SyreNixException {
        Enumeration e = (Enumeration) arguments[0].evaluate(ctx);
        FlexVar stepVar = (FlexVar) arguments[1].evaluate(ctx);
        
        FlexQuery stepQuery = (FlexQuery) arguments[2].evaluate(ctx);
        
        // The counter rises before each element is taken, so an enumeration of three elements
        // yields 3 even when both stepVar and stepQuery are null.
        int i = 0;
        while (e.hasMoreElements()) {
            i++;
            
            Object elem = e.nextElement();

            // The variable is set before the query runs, so the query sees the current element.
            if (stepVar != null) {
                stepVar.setValue(elem);
            }

            if (stepQuery != null) {
                ctx.evaluateQuery(stepQuery);
            }
        }
        return ArrayUtil.boxInt(i);            
    }
}
