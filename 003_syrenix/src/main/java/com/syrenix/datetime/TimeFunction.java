/*
 * Exposes time, a function with no arguments that returns the current moment from ArrayUtil.now as
 * a Date value, without formatting it to text.
 */
package com.syrenix.datetime;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.DateQuery;
import com.syrenix.ui.ArrayUtil;

public final class TimeFunction extends DateQuery {

    public static void register(FunctionRegistry registry) {
        registry.defineMethodWithDefault(new TimeFunction(), "time", null, null, null);
    }

    public Object evaluate(ExecutionContext context) {
        return ArrayUtil.now();
    }

}
