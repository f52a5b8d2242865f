/*
 * Expression node that evaluates an operand and checks or converts its value to a fixed target
 * class. A value already of the target class passes through unchanged. An array whose runtime
 * class is a supertype of the target array class is copied, element by element, into a new array
 * of the target component type. Any other value raises a query error. A null operand stays null
 * unless the target is primitive, in which case a default value is substituted.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.ui.StringUtils;

import java.lang.reflect.Array;

/**
 * Cast query node
 * 
 */
final class CastQuery extends BaseQuery {
    
    /**
     * Construct node
     * 
     * @param operand Operand node
     * @param targetType Cast target type
     */
    CastQuery(BaseQuery operand, Class targetType) {
        this.operand = operand;
        this.targetType = targetType;
        // Primitive targets cannot hold null, so evaluate replaces a null operand with a default
        // value when the target is primitive.
        this.nullable = !ExprUtils.isPrimitive(targetType);
    }
    
    /**
     * @return Cast target type
     */
    public Class getResultType() {
        return targetType;
    }
    
    /**
     * @see com.syrenix.expr.BaseQuery#evaluate(com.syrenix.api.flexquery.QueryContext)
     */
    public Object evaluate(ExecutionContext context) throws FlexQueryException {
        Object result = operand.evaluate(context);
        if (result != null) {
            if (!targetType.isInstance(result)) {
                // Covers downcasts such as an Object[] holding only strings cast to String[]: the
                // class Object[] is assignable from String[], so the elements are copied instead
                // of rejected.
                if (targetType.isArray() && result.getClass().isAssignableFrom(targetType)) {
                    Object[] olds = (Object[]) result;
                    Class compType = targetType.getComponentType();
                    Object[] news = (Object[]) Array.newInstance(compType, olds.length);
                    // Walks from the last index to the first; null elements are stored as they
                    // are, and any element not of the component type aborts the whole cast.
                    for (int i = olds.length; --i >= 0; ) {
                        Object value = olds[i];
                        if (value != null && !compType.isInstance(value)) {
                            String sFormat =  StringUtils.format(
                                    "Array Conversion Error: Cannot store %1% into an array of %2%", 
                                    ExprUtils.typeName(value.getClass()), 
                                    ExprUtils.typeName(compType)
                            );
                            throw new FlexQueryException(sFormat, null, origin);
                        }
                        news[i] = value;
                    }
                    result = news;
                } else {
                    String sFormat =  StringUtils.format(
                            "Cannot cast from %1% to %2%", 
                            ExprUtils.typeName(result.getClass()), 
                            ExprUtils.typeName(targetType)
                    );
                    throw new FlexQueryException(sFormat, null, origin);
                }
            }
        } else if (!nullable) {
            result = ExprUtils.defaultValue(targetType);
            // When no default exists for the target type, the null value is reported as an invalid
            // cast.
            if (result == null) {
                String sFormat =  StringUtils.format(
                        "Cannot cast from %1% to %2%", 
                        "null", 
                        ExprUtils.typeName(targetType)
                );
                throw new FlexQueryException(sFormat, null, origin);
            }
        }
        return result;
    }
    
    //
    // PRIVATE 
    //
    
    private BaseQuery operand;
    private Class targetType;
    private boolean nullable;

}
