/*
 * Exposes a query function that reports whether an enumeration argument still has elements,
 * registered under two names that share one instance. Evaluation reads the argument once and asks
 * it without advancing it.
 */
package com.syrenix.enumeration;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionRegistry;

import java.util.Enumeration;

/**
 * Function checking whether the enumeration has more elements.
 * Type: boolean.<br>
 * Parameters: Enumeration.<br>
 * Signature: (hasMoreElements(Enumeration):boolean)
 * or (hasNext(Enumeration):boolean).
 */
public final class HasMoreElements
extends BooleanFunctionBase {

    /**
     * Registers <code>hasMoreElements(Enumeration):boolean</code> and
     * <code>hasNext(Enumeration):boolean</code> functions.
     */
    public static void registerHasMoreElements(FunctionRegistry freg) {
        HasMoreElements func = new HasMoreElements();
        freg.register(func,
            new String[] { "hasMoreElements",  "hasNext" },
            null,  new Class[] {ENUMERATION_TYPE}, new String[] {"e"}, null);
    }

    public Object evaluate(EvaluationContext ctx)
    throws SyrenixException {
        Enumeration e = (Enumeration) args[0].evaluate(ctx);
        // A null enumeration yields false rather than failing, and hasMoreElements does not
        // consume an element, so repeated calls give the same answer.
        return e != null && e.hasMoreElements() ? Boolean.TRUE : Boolean.FALSE;
    }
}
