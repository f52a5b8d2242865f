/*
 * Template query that returns, as a string, the listing that listVariables produces for a variable
 * map and an optional name prefix. It registers through RemoveVars.register, so it takes the same
 * six argument shapes. evaluate repeats the RemoveVars rule of reading a string first argument as
 * the prefix and any other first argument as the scope.
 */
package com.syrenix.scripting.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.render.QueryContext;
import com.syrenix.render.VariableMap;

/**
 * traceVars() and traceVars(namePrefix) implementation.
 */
public final class TraceVars extends StringQuery {
    public static void registerTraceVars(QueryFactory fc) {
        RemoveVars.register(fc, "traceVars", new TraceVars());
    }

    public Object evaluate(ExecutionContext ec) throws SyreNixException {
        VariableMap vmap = null;
        String prefix = null;
        if (argCount > 0) {
            if (args[0].getResultType() == STRING_CLASS) {
                // 1st variant
                //
                prefix = (String)args[0].evaluate(ec);
            } else {
                // 2nd variant
                //
                vmap = (VariableMap)args[0].evaluate(ec);
                if (argCount > 1) {
                    prefix = (String)args[1].evaluate(ec);
                }
            }
        }
        // A missing or null scope lists the variables of the session.
        if (vmap == null) {
            vmap = ((QueryContext)ec.getContext()).getSession();
        }
        return vmap.listVariables(prefix);
    }
}
