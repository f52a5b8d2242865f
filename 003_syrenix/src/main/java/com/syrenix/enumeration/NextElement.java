/*
 * Exposes a query function, under two names sharing one instance, that takes one element off an
 * enumeration argument and returns it.
 */
package com.syrenix.enumeration;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;

import java.util.Enumeration;

/**
 * Function returning next element of the enumeration.
 * Type: Object.<br>
 * Parameters: Enumeration.<br>
 * Signature: (nextElement(Enumeration):Object) or
 * (next(Enumeration):Object).
 */
public final class NextElement
extends FunctionBase {

    /** Registers <code>nextElement(Enumeration):Object</code> and
        <code>next(Enumeration):Object</code> functions. */
    public static void registerNextElement(FunctionRegistry freg) {
        NextElement func = new NextElement();
        freg.register(func, new String[] { "nextElement", "next" },
            null,  new Class[] {ENUMERATION_TYPE}, new String[] {"e"}, null);
        }
    
    public Object evaluate(EvaluationContext ctx)
    throws SyrenixException {
        Enumeration e = (Enumeration) args[0].evaluate(ctx);
        // A null enumeration and an exhausted one both give null, so a null result cannot be told
        // apart from a null element. Checking hasMoreElements first keeps nextElement from
        // throwing.
        if (e != null) {
            if (e.hasMoreElements()) {
                return e.nextElement();
            }
        }
        return null;
    }
}
