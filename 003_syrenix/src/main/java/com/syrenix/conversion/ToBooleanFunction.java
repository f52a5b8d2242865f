package com.syrenix.conversion;

import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.SyrenixException;
import com.syrenix.ui.ArrayUtil;

/**
 * Registered with a single OBJECT_TYPE parameter, so any value, null included, is handed unchanged
 * to ArrayUtil.toBoolean.
 */
public final class ToBooleanFunction extends BooleanFunctionBase {

    public static void register(FunctionRegistry registry) {
        registry.defineMethodWithDefault(new ToBooleanFunction(), "toBoolean", null, new Class[]{OBJECT_TYPE}, new String[]{"obj"});
    }

    public Object evaluate(EvaluationContext context) throws SyrenixException {
        return ArrayUtil.toBoolean(arguments[0].evaluate(context));
    }
}
