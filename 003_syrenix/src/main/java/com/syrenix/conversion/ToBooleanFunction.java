/*
 * Exposes toBoolean as a one-argument function on any object. The evaluated argument, null
 * included, is passed unchanged to ArrayUtil.toBoolean, and whatever that returns is the
 * function's result.
 */
package com.syrenix.conversion;

import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.SyreNixException;
import com.syrenix.ui.ArrayUtil;

public final class ToBooleanFunction extends BooleanFunctionBase {

    public static void register(FunctionRegistry registry) {
        registry.defineMethodWithDefault(new ToBooleanFunction(), "toBoolean", null, new Class[]{OBJECT_TYPE}, new String[]{"obj"});
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException {
        return ArrayUtil.toBoolean(arguments[0].evaluate(context));
    }
}
