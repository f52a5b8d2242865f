/*
 * Exposes toDate as a one-argument function on any object. The evaluated argument, null included,
 * is passed unchanged to ArrayUtil.toDate, and whatever that returns is the function's result.
 */
package com.syrenix.conversion;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.DateQuery;
import com.syrenix.ui.ArrayUtil;

public final class ToDateFunction extends DateQuery {

    public static void register(FunctionRegistry registry) {
        registry.defineMethodWithDefault(new ToDateFunction(), "toDate", null, new Class[]{OBJECT_TYPE}, new String[]{"obj"});
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException {
        Object arg = arguments[0].evaluate(context);
        return ArrayUtil.toDate(arg);
    }
}
