package com.syrenix.conversion;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.compiler.TypeUtils;

/**
 * Declares ARRAY_TYPE as the result type through the super constructor; conversion of every
 * argument, null included, is left to TypeUtils.toObjectArray.
 */
public final class ToArrayFunction extends FunctionBase {
    public ToArrayFunction() {
        super(OBJECT_ARRAY_TYPE);
    }

    public static void register(FunctionRegistry registry) {
        registry.defineMethodWithDefault(new ToArrayFunction(), "toArray", null, new Class[]{OBJECT_TYPE}, new String[]{"obj"});
    }

    public Object evaluate(EvaluationContext context) throws SyrenixException {
        return TypeUtils.toObjectArray(arguments[0].evaluate(context));
    }
}
