/*
 * Template query that asks the query context whether an object is an instance of a named class and
 * returns the answer as Boolean.TRUE or Boolean.FALSE. The object is evaluated before the class
 * name, and both are passed to isInstanceOfClass as they are.
 */
package com.syrenix.scripting.system;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

/**
 * instanceOfClass($obj, className) implementation.
 */
public final class InstanceOfClass extends BoolQuery {
    public static void registerInstanceOfClass(QueryFactory fc) {
        fc.defineDefault("instanceOfClass",
            new ArgSpec[] { GomQueryNames.OBJ_KEY, GomQueryNames.CLASS_NAME_KEY },
            TemplateConstants.gomContextClasses, new InstanceOfClass()
        );
    }

    public Object evaluate(ExecutionContext ec) throws SyreNixException {
        QueryContext ctx = (QueryContext)ec.getContext();
        return (ctx.isInstanceOfClass(args[0].evaluate(ec), (String)args[1].evaluate(ec)) ? Boolean.TRUE : Boolean.FALSE);
    }
}
