/*
 * Template query that reads a variable which must hold a Boolean, using the GetVar signatures. A
 * name alone reads from the session of the query context. A scope plus a name reads from that
 * scope, or from the session when the scope is null.
 */
package com.syrenix.scripting.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.QueryContext;
import com.syrenix.render.VariableMap;
import com.syrenix.ui.StringUtils;

/**
 * getBooleanVar(name) implementation.
 */
public final class GetBooleanVar extends BoolQuery {
    public static void registerGetBooleanVar(QueryFactory fc) {
        GetVar.registerVarFunction(fc, "getBooleanVar", new GetBooleanVar());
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
        Object val = vmap.getVariable(name);
        // A null value, or a value of any other type, throws instead of being converted; for
        // example, a variable holding the string true fails here.
        if (!(val instanceof Boolean)) {
            throw new SyreNixException(StringUtils.format("Value of variable '%1%' is not instance of '%2%' class", name, "Boolean"));
        }
        return val;
    }
}
