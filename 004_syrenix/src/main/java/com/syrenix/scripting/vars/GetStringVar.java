/*
 * Template query that reads any variable and returns its display form as a string, so unlike the
 * Boolean and Number readers it accepts a value of any type. The map is chosen as in GetVar: the
 * session for a bare name, otherwise the given scope, with a null scope falling back to the
 * session.
 */
package com.syrenix.scripting.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.render.QueryContext;
import com.syrenix.render.VariableMap;
import com.syrenix.expr.QueryTypes;

/**
 * getStringVar(name) implementation.
 */
public final class GetStringVar extends StringQuery {
    public static void registerGetStringVar(QueryFactory fc) {
        GetVar.registerVarFunction(fc, "getStringVar", new GetStringVar());
    }

    // evaluate(ExecutionContext)
    //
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
        // What a null or absent value turns into is decided by QueryTypes.toDisplayString.
        return QueryTypes.toDisplayString(vmap.getVariable(name));
    }
}
