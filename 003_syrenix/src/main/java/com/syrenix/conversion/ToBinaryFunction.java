package com.syrenix.conversion;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.util.Binary;

/**
 * Declares BINARY_TYPE as result type. Only a value that is already a Binary passes through;
 * anything else, including null, yields null.
 */
public final class ToBinaryFunction extends FunctionBase {
    public ToBinaryFunction() {
        super(BINARY_TYPE);
    }

    public static void register(FunctionRegistry registry) {
        registry.defineMethodWithDefault(new ToBinaryFunction(), "toBinary", null, new Class[]{OBJECT_TYPE}, new String[]{"obj"});
    }

    public Object evaluate(EvaluationContext context) throws SyrenixException {
        Object value = arguments[0].evaluate(context);
        return (value instanceof Binary) ? value : null;
    }
}
