package com.syrenix.expr;

import com.syrenix.api.util.Endpoint;
import com.syrenix.api.util.Span;

/** This class represents an Expression which is able to return a typed value at runtime. */
abstract class TypedExpression extends Expression
{
    // Comparisons, not and the logical operators: every node of this class gives a Boolean.
    { resultType = BOOLEAN_CLASS; }

    TypedExpression() {}

    TypedExpression(Span range){ super(range); }

    TypedExpression(Endpoint start, Endpoint end){ super(start, end); }

    /**
     * Final so subclasses cannot override it; returns the resultType field inherited from
     * Expression.
     */
    public final Class getResultType()
    {
        return resultType;
    }
}
