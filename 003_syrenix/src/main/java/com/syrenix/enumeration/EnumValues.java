package com.syrenix.enumeration;

import com.syrenix.engine.ArrayEnumeration;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.util.Disposable;
import com.syrenix.ui.CompositeEnumeration;

/**
 * Function returning an enumeration over the values of its arguments.
 * Arguments that are arrays of objects are prepared before they
 * are enumerated.<br>
 * Type: Enumeration.<br>
 * Parameters: Object.<br>
 * Signature: (Enum(Object):Enumeration).
 */
public final class EnumValues
extends FunctionBase {

    /** Creates instance of the <code>EnumValues</code> function. */
    public EnumValues() {
        super(ENUMERATION_TYPE);
    }

    /** Registers <code>Enum(Object):Enumeration</code> function. */
    public static void registerEnum(FunctionRegistry freg) {
        EnumValues func = new EnumValues();
        freg.defineMethodWithDefault(func, "Enum", null,
            new Class[] {null}, null);
    }

    public Object evaluate(ExecutionContext ctx)
    throws SyreNixException {
        Object[] values = evaluateArguments(ctx);

        int count = values.length; // number of values that are not Disposable instances

        // Each Disposable argument is disposed and is not counted. Each Object[]
        // argument is passed to Disposable.disposeAll before it is enumerated.
        for (int i = values.length; --i >= 0;) {
            Object v = values[i];
            if (v instanceof Disposable) {
                ((Disposable) v).dispose();
                count--;
            }
            else if (v instanceof Object[]) {
                Disposable.disposeAll(( Object[]) v);
            }
        }

        // Any other argument, including null or an array, keeps count above zero and selects
        // CompositeEnumeration instead of the plain ArrayEnumeration.
        if (count == 0) {
            // all values are Disposable instances.
            return new ArrayEnumeration(values);
        }
        return new CompositeEnumeration(values);
    }
}
