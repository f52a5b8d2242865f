/*
 * Holds a fixed value with its declared type. It never uses the execution context and always
 * reports itself as constant. NULL is one shared instance for the null literal.
 */
package com.syrenix.category;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.util.Span;

/**
 * Expression node class representing a constant value
 */

final class ConstantNode extends ExpressionNode
{
    /**
     * The "null" constant
     */

    static final ConstantNode NULL = new ConstantNode(null, SpecialTypes.NULL_TYPE);

    /**
     * Value type of the constant
     */

    private Class valueType;

    /**
     * Constant's value
     */

    private Object value;

    /**
     * This form has no source location and is used for the shared NULL instance. Literals read by
     * the tokenizer use the other constructor and carry their token span.
     */
    ConstantNode(Object value, Class valueType)
    {
        super();
        this.valueType = valueType;
        this.value = value;
    }

    ConstantNode(Span location, Object value, Class valueType)
    {
        super(location);
        this.valueType = valueType;
        this.value = value;
    }

    public Class getValueType()
    {
        return valueType;
    }

    @Override
    public boolean isConstant(ExecutionContext context)
    {
        return true;
    }

    @Override
    public Object evaluate(ExecutionContext context)
    {
        return value;
    }
}
