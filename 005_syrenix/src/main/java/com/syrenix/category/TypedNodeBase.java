package com.syrenix.category;

import com.syrenix.api.util.Span;

/**
 * A base class for expression nodes whose value type is the number type
 */

abstract class TypedNodeBase extends ExpressionNode
{
    TypedNodeBase(Span location)
    {
        super(location);
    }

    /**
     * Final, so subclasses always report the number type.
     */
    public final Class getValueType()
    {
        return NUMBER_CLASS;
    }
}
