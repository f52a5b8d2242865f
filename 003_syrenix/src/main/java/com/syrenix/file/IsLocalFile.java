/*
 * Exposes isLocalFile, a boolean query function that hands its single string argument to the
 * engine's local-URL check and returns the answer as a boxed Boolean.
 */
package com.syrenix.file;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.engine.FileUtils;

/**
 * Function checking if string denotes local file.<br>
 * Type: boolean.<br>
 * Parameters: String.<br>
 * Signature: (isLocalFile(String):boolean).
 */
public final class IsLocalFile
extends BooleanFunctionBase {

    /** Registers <code>isLocalFile(String):boolean</code> function. */
    public static void registerIsLocalFile(FunctionRegistry freg) {
        IsLocalFile func = new IsLocalFile();
        freg.register(func, "isLocalFile", null,
            new Class[] {STRING_TYPE}, new String[] {"spec"});
    }

    public Object evaluate(EvaluationContext ctx)
    throws SyrenixException {
        String spec = ( String) args[0].evaluate(ctx);
        // The decision, including what happens for a null or empty spec, rests wholly on
        // FileUtils.isLocalUrl; this method only boxes it.
        return FileUtils.isLocalUrl(spec) ? Boolean.TRUE : Boolean.FALSE;
    }
}
