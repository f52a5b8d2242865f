/*
 * Exposes toBinary, a one-argument function declared with BINARY_TYPE, which converts nothing: it
 * passes a Binary value through unchanged and gives null for anything else.
 */
package com.syrenix.conversion;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.util.Binary;

public final class ToBinaryFunction extends FunctionBase {
    public ToBinaryFunction() {
        super(BINARY_TYPE);
    }

    public static void register(FunctionRegistry registry) {
        registry.defineMethodWithDefault(new ToBinaryFunction(), "toBinary", null, new Class[]{OBJECT_TYPE}, new String[]{"obj"});
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException {
        Object value = arguments[0].evaluate(context);
        // A string or an array is not turned into a Binary; every non-Binary value, null included,
        // gives null.
        return (value instanceof Binary) ? value : null;
    }
}
