package com.syrenix.conversion;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.NumberFunctionBase;
import com.syrenix.ui.ArrayUtil;

/**
 * Registered with a single OBJECT_TYPE parameter; every value, null included, goes unchanged to
 * ArrayUtil.toNumber for conversion.
 */
public final class ToNumberFunction extends NumberFunctionBase {

    public static void register(FunctionRegistry registry) {
        registry.defineMethodWithDefault(new ToNumberFunction(), "toNumber", null, new Class[]{OBJECT_TYPE}, new String[]{"obj"});
    }

    public Object evaluate(EvaluationContext context) throws SyrenixException {
        return ArrayUtil.toNumber(arguments[0].evaluate(context));
    }
}
