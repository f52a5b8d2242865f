/*
 * Exposes toNumber as a one-argument function on any object. The evaluated argument, null
 * included, is passed unchanged to ArrayUtil.toNumber, whose return value is the result.
 */
package com.syrenix.conversion;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.NumberQuery;
import com.syrenix.ui.ArrayUtil;

public final class ToNumberFunction extends NumberQuery {

    public static void register(FunctionRegistry registry) {
        registry.defineMethodWithDefault(new ToNumberFunction(), "toNumber", null, new Class[]{OBJECT_TYPE}, new String[]{"obj"});
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException {
        return ArrayUtil.toNumber(arguments[0].evaluate(context));
    }
}
