/*
 * Template query that stores a value under a name in a variable map and returns the same value, so
 * an assignment can also be used as a result in the same expression. Three signatures are
 * declared: a name and a value, or a context or stock-section scope followed by a name and a
 * value. evaluate tells them apart by the argument count.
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
 * setVar($name, $value) implementation.
 */
public final class SetVar extends ParamQuery {
    // registerSetVar(QueryFactory) 
    //
    public static void registerSetVar(QueryFactory fc) {
        fc.defineRows(
            "setVar",
            new ArgSpec[][] {
                new ArgSpec[] {
                    GomQueryNames.NAME_KEY,
                    GomQueryNames.VALUE_KEY
                },
                new ArgSpec[] {
                    GomQueryNames.SCOPE_CONTEXT_KEY,
                    GomQueryNames.NAME_KEY,
                    GomQueryNames.VALUE_KEY
                },
                new ArgSpec[] {
                    GomQueryNames.SCOPE_STOCK_SECTION_KEY,
                    GomQueryNames.NAME_KEY,
                    GomQueryNames.VALUE_KEY
                }
            }, TemplateConstants.gomContextClasses, new SetVar() );
    }

    // evaluate(ExecutionContext)
    //
    public Object evaluate(ExecutionContext ec) throws SyreNixException {
        VariableMap vmap = null;
        String name = null;
        Object value = null;

        // Three arguments mean scope, name and value; a scope that evaluates to null falls back to
        // the session of the query context.
        if (argCount > 2) {
            // 1st variant
            //
            vmap = (VariableMap)args[0].evaluate(ec);
            if (vmap == null) {
                vmap = ((QueryContext)ec.getContext()).getSession();
            }
            name = (String)args[1].evaluate(ec);
            value = args[2].evaluate(ec);
        } else {
            // 2nd variant
            //
            vmap = ((QueryContext)ec.getContext()).getSession();
            name = (String)args[0].evaluate(ec);
            value = args[1].evaluate(ec);
        }
        // Any value is stored as it was evaluated, null included; no type check applies here,
        // unlike incVar and the typed readers.
        vmap.setVariable(name, value);
        return value;
    }
}
