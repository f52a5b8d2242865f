/*
 * Template query that removes the variables selected by an optional name prefix from a variable
 * map and returns the count from removeVariablesWithPrefix, boxed as an integer. Its register
 * method, which TraceVars also uses, declares six signatures: no arguments, a prefix, a scope, or
 * a scope plus a prefix, for both the context and stock-section scopes.
 */
package com.syrenix.scripting.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.render.VariableMap;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.ArrayUtil;

/**
 * removeVars() and removeVars(namePrefix) implementation.
 */
public final class RemoveVars extends IntegerQuery {
    public static void registerRemoveVars(QueryFactory fc) {
        register(fc, "removeVars", new RemoveVars());
    }

    public static void register(QueryFactory fc, String funcName, ParamQuery query) {
        // The null row declares the call with no arguments, which evaluate handles as an argument
        // count of 0.
        fc.defineRows(
            funcName,
            new ArgSpec[][] {
                null,
                new ArgSpec[] { GomQueryNames.NAME_PREFIX_KEY },
                new ArgSpec[] { GomQueryNames.SCOPE_CONTEXT_KEY },
                new ArgSpec[] { GomQueryNames.SCOPE_CONTEXT_KEY, GomQueryNames.NAME_PREFIX_KEY },
                new ArgSpec[] { GomQueryNames.SCOPE_STOCK_SECTION_KEY },
                new ArgSpec[] { GomQueryNames.SCOPE_STOCK_SECTION_KEY, GomQueryNames.NAME_PREFIX_KEY }
            }, TemplateConstants.gomContextClasses, query
        );
    }

    public Object evaluate(ExecutionContext ec) throws SyreNixException {
        VariableMap vmap = null;
        String prefix = null;
        if (argCount > 0) {
            // A single argument may be either a prefix or a scope, so the declared result type of
            // the first argument decides: a string is a prefix, and anything else is a scope whose
            // optional second argument is the prefix.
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
        // This is reached when no scope was given or the scope evaluated to null; both cases use
        // the session.
        if (vmap == null) {
            vmap = ((QueryContext)ec.getContext()).getSession();
        }
        return ArrayUtil.boxInt(vmap.removeVariablesWithPrefix(prefix));
    }
}
