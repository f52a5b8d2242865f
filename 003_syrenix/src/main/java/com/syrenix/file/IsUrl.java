/*
 * Exposes isURL, a boolean query function that evaluates one string argument and reports whether
 * the engine's file helper treats it as a URL.
 */
package com.syrenix.file;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.engine.FileUtils;

/**
 * Function checking if string denotes URL.
 * Type: boolean.<br>
 * Parameters: String.<br>
 * Signature: (isURL(String):boolean).
 */
public final class IsUrl
extends BooleanFunctionBase {

    /** Registers <code>isURL(String):boolean</code> function. */
    public static void registerIsUrl(FunctionRegistry freg) {
        IsUrl func = new IsUrl();
        freg.register(func, "isURL", null,
            new Class[] {STRING_TYPE}, new String[] {"spec"});
    }

    public Object evaluate(EvaluationContext ctx)
    throws SyrenixException {
        String spec = (String) args[0].evaluate(ctx);
        // The result is one of the shared Boolean constants; how a null spec is judged is left to
        // FileUtils.isUrl.
        return FileUtils.isUrl(spec) ? Boolean.TRUE : Boolean.FALSE;
    }
}
