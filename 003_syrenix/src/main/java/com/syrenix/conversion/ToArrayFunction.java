/*
 * Exposes toArray, a one-argument function on any object, which evaluates its argument and passes
 * the result to TypeUtils.toObjectArray to do the conversion.
 */
package com.syrenix.conversion;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.compiler.TypeUtils;

public final class ToArrayFunction extends FunctionBase {
    public ToArrayFunction() {
        // Passes OBJECT_ARRAY_TYPE to the base class as this function's declared result type.
        super(OBJECT_ARRAY_TYPE);
    }

    public static void register(FunctionRegistry registry) {
        registry.defineMethodWithDefault(new ToArrayFunction(), "toArray", null, new Class[]{OBJECT_TYPE}, new String[]{"obj"});
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException {
        return TypeUtils.toObjectArray(arguments[0].evaluate(context));
    }
}
