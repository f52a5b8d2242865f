/*
 * Template query that reads a variable as an element node, using the GetVar signatures to choose
 * the variable map. A stored ElementNode is returned as it is and a DSMElement is turned into a
 * node by the query context's createElement. Null stays null, and anything else is an error.
 */
package com.syrenix.scripting.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElementBase;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.VariableMap;
import com.syrenix.ui.StringUtils;

/**
 * getElementVar(name) implementation.
 */
public final class GetElementVar extends GOMElementBase {
    public static void registerGetElementVar(QueryFactory fc) {
        GetVar.registerVarFunction(fc, "getElementVar", new GetElementVar());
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
        // en stays null when the variable value is null, so the query yields null instead of
        // throwing.
        ElementNode en = null;
        Object val = vmap.getVariable(name);
        if (val instanceof ElementNode) {
            en = (ElementNode)val;
        } else if (val instanceof DSMElement) {
            DSMElement elem = (DSMElement)val;
            // The wrapping happens on every read, so two reads of the same DSMElement go through
            // createElement twice.
            en = (ElementNode)((QueryContext)ec.getContext()).createElement(elem);
        } else if (val != null) {
            throw new SyreNixException(StringUtils.format("Value of variable '%1%' is not an element!", name));
        }
        return en;
    }
}
