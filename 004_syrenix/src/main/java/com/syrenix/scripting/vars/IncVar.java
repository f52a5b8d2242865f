/*
 * Template query that adds a number to a numeric variable, stores the sum back under the same name
 * and returns it. It mirrors the GetVar signatures with an extra value argument, so an argument
 * count of two or three tells whether a scope was given.
 */
package com.syrenix.scripting.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.NumberQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.render.VariableMap;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.StringUtils;

/**
 * incVar(name, value) implementation.
 */
public final class IncVar extends NumberQuery {
    public static void registerIncVar(QueryFactory fc) {
        ArgSpec arg2 = new ArgSpec("value", NUMBER_CLASS);
        fc.defineRows("incVar",
            new ArgSpec[][] {
                new ArgSpec[] { GomQueryNames.NAME_KEY, arg2 },
                new ArgSpec[] { GomQueryNames.SCOPE_CONTEXT_KEY, GomQueryNames.NAME_KEY, arg2 },
                new ArgSpec[] { GomQueryNames.SCOPE_STOCK_SECTION_KEY, GomQueryNames.NAME_KEY, arg2 }
            }, TemplateConstants.gomContextClasses, new IncVar());
    }

    // evaluate(ExecutionContext)
    //
    public Object evaluate(ExecutionContext ec) throws SyreNixException {
        VariableMap vmap = null;
        String name = null;
        Number value = null;
        // Three arguments mean scope, name and value; a null scope falls back to the session of
        // the query context.
        if (argCount > 2) {
            // 1st variant
            //
            vmap = (VariableMap)args[0].evaluate(ec);
            if (vmap == null) {
                vmap = ((QueryContext)ec.getContext()).getSession();
            }
            name = (String)args[1].evaluate(ec);
            value = (Number)args[2].evaluate(ec);
        } else {
            // 2nd variant
            //
            vmap = ((QueryContext)ec.getContext()).getSession();
            name = (String)args[0].evaluate(ec);
            value = (Number)args[1].evaluate(ec);
        }
        Object varval = vmap.getVariable(name);
        // The variable must already hold a Number; a null or non-numeric value throws rather than
        // being treated as zero.
        if (!(varval instanceof Number)) {
            throw new SyreNixException(StringUtils.format("Value of variable '%1%' is not instance of '%2%' class", name, "Number"));
        }
        // The sum is always a Double whatever the operand types, e.g. an Integer 3 plus 2 stores
        // and returns 5.0.
        Double res = new Double(((Number)varval).doubleValue() + value.doubleValue());
        vmap.setVariable(name, res);
        return res;
    }
}
