/*
 * Exposes toLowerCase, a one-argument query function that evaluates its string and returns
 * String.toLowerCase of it.
 */
package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;

/**
 * Function producing string in lower case.<br>
 * Type: String.<br>
 * Parameters: String.<br>
 * Signature: (toLowerCase(String):String).
 */
public final class ToLowerCase
extends KeyedFunctionBase {
    /** Registers <code>toLowerCase(String)</code> function. */
    public static void registerToLowerCase(FunctionRegistry freg) {
        ToLowerCase func = new ToLowerCase();
        freg.defineMethodWithDefault(func, "toLowerCase", null,
            new Class[] {STRING_TYPE}, new String[] {"s"});
    }

    public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
        String s = (String) arguments[0].evaluate( ctx);
        // The conversion uses the JVM default locale, as String.toLowerCase with no argument does,
        // so results for some letters depend on where the code runs.
        return s.toLowerCase();
    }
}
