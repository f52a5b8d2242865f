package com.syrenix.category;

import com.syrenix.api.util.Span;

/**
 * A base class for expression nodes whose value type is the integer type
 */

abstract class PositionedTypedNode extends ExpressionNode
{
    PositionedTypedNode(Span location)
    {
        super(location);
    }

    public final Class getValueType()
    {
        return INTEGER_CLASS;
    }
}
