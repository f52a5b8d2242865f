/*
 * Template query that tells whether a variable exists in a variable map and returns a Boolean. It
 * is registered through GetVar.registerVarFunction, so it takes either a name alone, which checks
 * the session of the query context, or a scope followed by a name.
 */
package com.syrenix.scripting.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.QueryContext;
import com.syrenix.render.VariableMap;

/**
 * checkVar(name) implementation.
 */
public final class CheckVar extends BoolQuery {
    public static void registerCheckVar(QueryFactory fc) {
        GetVar.registerVarFunction(fc, "checkVar", new CheckVar());
    }

    public Object evaluate(ExecutionContext ec) throws SyreNixException {
        VariableMap vmap = null;
        String name = null;
        if (argCount > 1) {
            // 1st variant
            //
            vmap = (VariableMap)args[0].evaluate(ec);
            // A scope argument that evaluates to null falls back to the session.
            if (vmap == null) {
                vmap = ((QueryContext)ec.getContext()).getSession();
            }
            name = (String)args[1].evaluate(ec);
        } else {
            // 2nd variant
            //
            vmap = ((QueryContext)ec.getContext()).getSession();
            name = (String)args[0].evaluate(ec);
        }
        return (vmap.hasVariable(name) ? Boolean.TRUE : Boolean.FALSE);
    }
}
