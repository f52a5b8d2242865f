/*
 * Exposes toString, which renders one argument as text. Strings pass through, and null gives the
 * empty string. Numbers lose a trailing ".0". Object arrays become a space-separated list of their
 * non-empty element texts, and all other values use their own toString.
 */
package com.syrenix.conversion;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.ui.StringUtils;

public final class ToStringFunction extends KeyedFunctionBase {

    public static void register(FunctionRegistry registry) {
        registry.defineMethodWithDefault(new ToStringFunction(), "toString", null, new Class[]{OBJECT_TYPE}, new String[]{"obj"});
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException {
        Object result;
        Object arg = arguments[0].evaluate(context);
        if (arg instanceof String) {
            result = (String) arg;
        } else if (arg == null) {
            result = StringUtils.EMPTY;
        } else if (arg instanceof Number) {
            result = arg.toString();
            // Only a literal ".0" ending is removed, so a Double 3.0 gives "3" while 2.5 and
            // 1.0E10 stay as they print.
            if (result.toString().endsWith(".0")) {
                result = ((String) result).substring(0, ((String) result).length() - ".0".length());
            }
        } else if (arg instanceof Object[]) {
            Object[] elements = (Object[]) arg;
            int count = elements.length;
            StringBuffer buffer = new StringBuffer();
            int added = 0;
            // Null elements and elements whose text is empty are skipped. A space is written only
            // before the second and later kept items, so {1.0, null, "", "a"} gives "1 a".
            for (int i = 0; i < count; i++) {
                Object item = elements[i];
                if (item != null) {
                    String itemText = item.toString();
                    if (item instanceof Number && itemText.endsWith(".0")) {
                        itemText = itemText.substring(0, itemText.length() - ".0".length());
                    }
                    if (itemText.length() > 0) {
                        if (added > 0) {
                            buffer.append(' ');
                        }
                        buffer.append(itemText);
                        added++;
                    }
                }
            }
            result = buffer.toString();
        } else {
            result = arg.toString();
        }
        return result;
    }
}
