/*
 * Template query that finds a call handler by class name through the query context and runs it
 * with no parameters, one parameter or an array of them. The handler found last is kept in a field
 * and reused while later calls name the same class. Every failure thrown by the handler surfaces
 * as a SyreNixException.
 */
package com.syrenix.scripting.system;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.FlexCallHandler;
import com.syrenix.api.util.Disposable;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.ArrayUtil;

/**
 * callForName(className) and callForName(className, args) implementation.
 * 
 * @see com.syrenix.api.generator.FlexCallHandler
 */
public final class CallForName extends ParamQuery {
    /**
     * Handler from the previous evaluation, replaced whenever a different class name is asked for.
     */
    private FlexCallHandler callHandler = null;

    // registerCallForName(QueryFactory)
    //
    public static void registerCallForName(QueryFactory fc) {
        // Three signatures are declared: the class name alone, the class name with a single
        // parameter, or the class name with a parameter array.
        fc.defineRowsAt("callForName",
            new ArgSpec[][] {
                new ArgSpec[] { GomQueryNames.CLASS_NAME_KEY },
                new ArgSpec[] { GomQueryNames.CLASS_NAME_KEY, GomQueryNames.PARAM_KEY },
                new ArgSpec[] { GomQueryNames.CLASS_NAME_KEY, GomQueryNames.PARAMS_KEY }
            }, 2, TemplateConstants.gomContextClasses, new CallForName()
        );
    }

    // evaluate(ExecutionContext)
    //
    public Object evaluate(ExecutionContext ec) throws SyreNixException {
        QueryContext ctx = (QueryContext)ec.getContext();
        // Surrounding blanks are trimmed, so a class name made only of spaces counts as empty and
        // is rejected below.
        String className = evalStringArg(ec, 0).trim();
        if (className.length() == 0) {
            throw new SyreNixException("Empty class name !");
        }
        // A lookup happens only on the first call or when the cached handler's class name differs,
        // so calling twice with the same name looks it up once.
        if (this.callHandler == null || !this.callHandler.getClass().getName().equals(className)) {
            this.callHandler = ctx.getCallHandler(className);
        }
        Object[] params;
        if (argCount > 1) {
            Object param = args[1].evaluate(ec);
            // An array argument is passed through as the parameter list; any other value, null
            // included, becomes a one-element list.
            if (param instanceof Object[]) {
                params = (Object[])param;
            } else {
                params = new Object[] { param };
            }
            Disposable.disposeAll(params);
        } else {
            params = ArrayUtil.EMPTY_ARRAY;
        }
        Object result = null;
        // Anything the handler throws, errors included, is rethrown wrapped in a SyreNixException.
        try {
            result = this.callHandler.execCall(ctx, params);
        } catch(Throwable th) {
            throw new SyreNixException(th);
        }
        return result;
    }
}
