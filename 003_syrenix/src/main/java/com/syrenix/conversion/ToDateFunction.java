package com.syrenix.conversion;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.SimpleFunctionBase;
import com.syrenix.ui.ArrayUtil;

/**
 * Registered with a single OBJECT_TYPE parameter; the evaluated argument, null included, goes
 * unchanged to ArrayUtil.toDate for conversion.
 */
public final class ToDateFunction extends SimpleFunctionBase {

    public static void register(FunctionRegistry registry) {
        registry.defineMethodWithDefault(new ToDateFunction(), "toDate", null, new Class[]{OBJECT_TYPE}, new String[]{"obj"});
    }

    public Object evaluate(EvaluationContext context) throws SyrenixException {
        Object arg = arguments[0].evaluate(context);
        return ArrayUtil.toDate(arg);
    }
}
