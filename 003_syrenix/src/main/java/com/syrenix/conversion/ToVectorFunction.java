/*
 * Exposes toVector, which turns its one argument into a Vector according to its runtime type. A
 * Vector is returned itself. Arrays, collections and map values are copied into a new Vector,
 * while enumerations and iterators go through ArrayUtil.toVector. Null gives an empty Vector, and
 * any other value gives a one-element Vector.
 */
package com.syrenix.conversion;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.util.Disposable;
import com.syrenix.ui.ArrayUtil;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public final class ToVectorFunction extends FunctionBase {
    public ToVectorFunction() {
        super(VECTOR_TYPE);
    }

    public static void register(FunctionRegistry registry) {
        registry.defineMethodWithDefault(new ToVectorFunction(), "toVector", null, new Class[]{OBJECT_TYPE}, new String[]{"obj"});
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException {
        Object value = arguments[0].evaluate(context);
        Vector result;
        if (value instanceof Vector) {
            // The same instance comes back, so changing the result also changes the argument.
            result = (Vector) value;
        } else if (value instanceof Object[]) {
            Object[] elements = (Object[]) value;
            int count = elements.length;
            // An array longer than ten elements gets a Vector sized to its count, and a shorter
            // one uses Vector's default capacity of ten; so 25 elements allocate 25 slots and 4
            // elements allocate 10.
            result = (count > 10 ? new Vector(count) : new Vector());
            for (int i = 0; i < count; i++) {
                Object item = elements[i];
                Disposable.dispose(item);
                result.add(item);
            }
        } else if (value instanceof Enumeration) {
            result = ArrayUtil.toVector((Enumeration) value);
        } else if (value instanceof Iterator) {
            result = ArrayUtil.toVector((Iterator) value);
        } else if (value instanceof Collection) {
            result = new Vector((Collection) value);
        } else if (value instanceof Map) {
            // Only the values are kept and the map's keys are lost.
            result = new Vector(((Map) value).values());
        } else {
            result = new Vector();
            // Null gives an empty Vector, not one that holds a null element.
            if (value != null) {
                // A Disposable value is disposed before being added, unlike the
                // array path, which calls Disposable.dispose.
                if (value instanceof Disposable) {
                    ((Disposable) value).dispose();
                }
                result.add(value);
            }
        }
        return result;
    }
}
