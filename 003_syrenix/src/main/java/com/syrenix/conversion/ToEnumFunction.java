/*
 * Exposes toEnum, which turns its one argument into an Enumeration by testing its runtime type in
 * a fixed order. Arrays, Vectors, iterators, collections and map values are wrapped. Null becomes
 * an empty enumeration, and any other value becomes a one-element enumeration. An Enumeration
 * argument is returned itself, so reading the result advances that same enumeration.
 */
package com.syrenix.conversion;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.util.Disposable;
import com.syrenix.engine.ArrayEnumeration;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.IteratorEnumeration;
import com.syrenix.engine.SingleValueEnumeration;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public final class ToEnumFunction extends FunctionBase {

    public ToEnumFunction() {
        super(ENUMERATION_TYPE);
    }

    public static void register(FunctionRegistry registry) {
        registry.defineMethodWithDefault(new ToEnumFunction(), "toEnum", null, new Class[]{OBJECT_TYPE}, new String[]{"obj"});
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException {
        Object value = arguments[0].evaluate(context);
        Enumeration enumeration;
        // This test comes first, so an existing enumeration is never wrapped a second time.
        if (value instanceof Enumeration) {
            enumeration = (Enumeration) value;
        } else if (value instanceof Object[]) {
            Object[] elements = (Object[]) value;
            Disposable.disposeAll(elements);
            enumeration = new ArrayEnumeration(elements);
        } else if (value instanceof Vector) {
            enumeration = ((Vector) value).elements();
        } else if (value instanceof Iterator) {
            enumeration = new IteratorEnumeration((Iterator) value);
        } else if (value instanceof Collection) {
            Collection collection = (Collection) value;
            Iterator iterator = collection.iterator();
            enumeration = new IteratorEnumeration(iterator);
        } else if (value instanceof Map) {
            Map map = (Map) value;
            Collection collection = map.values();
            Iterator iterator = collection.iterator();
            enumeration = new IteratorEnumeration(iterator);
        } else if (value == null) {
            enumeration = ArrayUtil.EMPTY_ENUMERATION;
        } else {
            Disposable.dispose(value);
            enumeration = new SingleValueEnumeration(value);
        }
        return enumeration;
    }
}
