/*
 * Converts an operand's runtime value to a fixed target type during evaluation. A value that is
 * already an instance of the target passes through unchanged. An array whose class is a supertype
 * of the target array class is copied into a new array of the target component type, and each
 * element is checked on the way. Any other mismatch throws. A null value passes through for
 * non-simple targets, while a simple target gets QueryTypes' default value, or throws if there is
 * none.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.ui.StringUtils;

import java.lang.reflect.Array;

/** Casts the value of an operand to a target type; arrays are converted element by element. */
final class CastExpression extends Expression
{
    private Expression operand;
    private Class targetType;
    private boolean allowsNull;

    CastExpression(Expression expr, Class type)
    {
        operand = expr;
        targetType = type;
        // Only non-simple target types let a null operand through as null.
        allowsNull = !QueryTypes.isSimpleType(type);
    }

    public Class getResultType() {
        return targetType;
    }

    public Object evaluate(ExecutionContext context) throws FlexQueryException
    {
        Object obj = operand.evaluate(context);

        if (obj != null) {
            if (!targetType.isInstance(obj)) {
                // This accepts, for example, an Object[] value cast to String[], because
                // Object[].class is assignable from String[].class; the reverse direction already
                // passes the instance test above.
                if (targetType.isArray() && obj.getClass().isAssignableFrom(targetType)) {
                    Object[] objarr = (Object[])obj;
                    Class componentType = targetType.getComponentType();
                    Object[] repl = (Object[])Array.newInstance(componentType, objarr.length);
                    int count = objarr.length;

                    // The copy runs from the last index down to 0 and keeps null elements. When
                    // several elements do not fit, the one with the highest index is the one
                    // reported.
                    while (--count >= 0) {
                        Object value = objarr[count];
                        if ((value != null) && !componentType.isInstance(value)) {
                            String s = StringUtils.format("Array Conversion Error: Cannot store %1% into an array of %2%", QueryTypes.getSimpleTypeName(value.getClass()), QueryTypes.getSimpleTypeName(componentType));
                            throw new FlexQueryException(s, null, range);
                        }
                        repl[count] = value;
                    }
                    // The result is a fresh array; the operand's array is left unchanged.
                    obj = repl;
                }
                else {
                    String s = StringUtils.format("Cannot cast from %1% to %2%", QueryTypes.getSimpleTypeName(obj.getClass()), QueryTypes.getSimpleTypeName(targetType));
                    throw new FlexQueryException(s, null, range);
                }
            }
        }
        else {
            // Reached for a null operand with a simple target type.
            if (!allowsNull) {
                obj = QueryTypes.getDefaultValue(targetType);
                if (obj == null) {
                    String s = StringUtils.format("Cannot cast from %1% to %2%", "null", QueryTypes.getSimpleTypeName(targetType));
                    throw new FlexQueryException(s, null, range);
                }
            }
        }
        return obj;
    }
}
