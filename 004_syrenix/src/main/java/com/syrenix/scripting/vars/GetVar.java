/*
 * Template query that returns the raw value of a named variable. It also holds
 * registerVarFunction, the shared registration used by the other variable readers and by removeVar
 * and checkVar. Each such function gets three signatures: a name, a context scope plus a name, or
 * a stock-section scope plus a name; evaluate tells them apart only by the argument count.
 */
package com.syrenix.scripting.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.render.VariableMap;
import com.syrenix.gomquery.keys.GomQueryNames;

/**
 * getVar(name) implementation.
 */
public final class GetVar extends ParamQuery {
    // registerGetVar(QueryFactory) 
    //
    public static void registerGetVar(QueryFactory fc) {
        registerVarFunction(fc, "getVar", new GetVar());
    }

    // registerVarFunction(QueryFactory, String, ParamQuery) 
    //
    public static void registerVarFunction(QueryFactory fc, String name, ParamQuery func) {
        // All three rows share the same function object, so its evaluate must treat one argument
        // as a name and two arguments as a scope followed by a name.
        fc.defineRows(name,
            new ArgSpec[][] {
                new ArgSpec[] { GomQueryNames.NAME_KEY },
                new ArgSpec[] { GomQueryNames.SCOPE_CONTEXT_KEY, GomQueryNames.NAME_KEY },
                new ArgSpec[] { GomQueryNames.SCOPE_STOCK_SECTION_KEY, GomQueryNames.NAME_KEY }
            }, TemplateConstants.gomContextClasses, func);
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
        // The value comes back untyped and unchecked, so null or any stored object is passed
        // straight through.
        return vmap.getVariable(name);
    }
}
