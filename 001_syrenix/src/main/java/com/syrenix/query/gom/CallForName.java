/*
 * Implements the query function callForName, which gets a call handler by class name from the
 * generator context and runs it with optional parameters. register binds one instance under three
 * signatures: the class name alone, with one parameter, or with a parameter array. evaluate keeps
 * the last handler in an instance field, so repeated calls with the same class name skip the
 * lookup.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.FlexCallHandler;
import com.syrenix.api.util.ArgumentNormalizer;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.ExpressionNode;

public final class CallForName extends ExpressionNode {

    private static final String FUNCTION_NAME = "callForName";

    private FlexCallHandler handler = null;

    public static void register(FlexQueryRunner i) {
        CallForName obj = new CallForName();
        i.bind(obj, FUNCTION_NAME, TemplateConstants.gomContextClasses, 
            new Class[] {
            STRING_CLASS
            }, 
            new String[] {
                "className" });
        i.bind(obj, FUNCTION_NAME, TemplateConstants.gomContextClasses, 
            new Class[] {
            STRING_CLASS, 
            OBJECT_CLASS
            }, 
            new String[] {
                "className", 
                "param" });
        i.bind(obj, FUNCTION_NAME, TemplateConstants.gomContextClasses, 
            new Class[] {
            STRING_CLASS, 
            ARRAY_CLASS
            }, 
            new String[] {
                "className", 
                "params" });
    }

    public Object evaluate(ExecutionContext compiler) throws SyreNixException {

        GeneratorContextImpl ctx = (GeneratorContextImpl)compiler.getContext();

        // Surrounding whitespace is removed first, so a name made only of spaces counts as empty
        // and is rejected.
        String className = evaluateString(compiler, 0).trim();
        if (className.length() == 0)
            throw new SyreNixException("Empty class name !");

        /* Reuse the cached handler while the class name stays the same */
        if ((this.handler == null) || (!this.handler.getClass().getName().equals(className))) {
            // The cached handler is replaced whenever its runtime class name differs from the
            // requested name.
            this.handler = ctx.getCallHandler(className);
        } /* if */

        Object[] params;

        if (argCount > 1) {
            Object p = args[1].evaluate(compiler);
            // An array argument is used as the parameter list as it is. Any other value, null
            // included, becomes a one-element array, so "x" gives { "x" } and null gives { null }.
            params = (p instanceof Object[]) ? (Object[])p : new Object[] { p };
            ArgumentNormalizer.disposeObjects(params);
        } /* if */
        else
            params = ArrayUtil.EMPTY_ARRAY;

        Throwable error = null;

        // Every Throwable from the handler, runtime errors included, is rethrown as a
        // SyreNixException.
        try {
            return this.handler.execCall(ctx, params);
        } catch (Throwable t) {
            throw new SyreNixException(t);
        } /* try-catch */

    }

}
