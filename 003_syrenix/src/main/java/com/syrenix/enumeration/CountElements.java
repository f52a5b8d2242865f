package com.syrenix.enumeration;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;

/**
 * Function counting elements in the enumeration.
 * Enumerations cannot provide number of elements, so they
 * have to be enumerated to count.<br>
 * Type: Integer.<br>
 * Parameters: Enumeration.<br>
 * Signature: (count(Enumeration):Integer).
 */
public final class CountElements
extends ObjectFunctionBase {
    
    /** Registers <code>count(Enumeration):Integer</code> function. */
    public static void registerCount(FunctionRegistry freg) {
        CountElements func = new CountElements();
        freg.register(func, "count", null,
            new Class[] {ENUMERATION_TYPE},
            new String[] {"e"});
    }
    
    /**
     * Counting consumes the enumeration. Afterwards hasMoreElements on it is false, so the same
     * enumeration cannot be iterated again.
     */
    public Object evaluate(EvaluationContext ctx)
    throws SyrenixException {
        int i = 0;
        Enumeration e = (Enumeration) args[0].evaluate(ctx);
        
        // A null enumeration counts as zero elements.
        if (e != null) {
            while (e.hasMoreElements()) {
                i++;
                e.nextElement();
            }
        }
        return ArrayUtil.boxInt(i);            
    }
}
