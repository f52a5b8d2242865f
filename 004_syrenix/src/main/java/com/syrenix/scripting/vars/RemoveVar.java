/*
 * Template query that removes a named variable and returns a Boolean reflecting the result of
 * removeVariable. It uses the GetVar signatures, so a bare name targets the session of the query
 * context. A scope plus a name targets that scope, or the session again when the scope evaluates
 * to null.
 */
package com.syrenix.scripting.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.QueryContext;
import com.syrenix.render.VariableMap;

/**
 * removeVar(name) implementation.
 */
public final class RemoveVar extends BoolQuery {
    public static void registerRemoveVar(QueryFactory fc) {
        GetVar.registerVarFunction(fc, "removeVar", new RemoveVar());
    }

    public Object evaluate(ExecutionContext ec) throws SyreNixException {
        VariableMap vmap = null;
        String name = null;
        if (argCount > 1) {
            // 1st variant
            //
            vmap = (VariableMap)args[0].evaluate(ec);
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
        return (vmap.removeVariable(name) ? Boolean.TRUE : Boolean.FALSE);
    }
}
