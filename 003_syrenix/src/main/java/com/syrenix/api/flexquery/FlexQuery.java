package com.syrenix.api.flexquery;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.util.Span;

/**
 *  A function used in FlexQuery expressions. <p>
 *
 *  Before evaluation the function receives a {@link #bind} call with the
 * evaluation context and returns the function object to be evaluated in it.
 * A context independent function can return itself.
 *
 * @see EvaluationContext
 */
public interface FlexQuery
{
    /**
     * Returns the type information for the function.
     *
     * @return Type information provided, or null.
     */
    public Span getTypeInfo();

    /**
     * Whether this FlexQuery function always evaluates to the same constant.
     *
     * @return True if this function always returns a constant value.
     */
    public boolean isConstant();

    /**
     * @see TypeCodes
     *
     * @return java type hint
     */
    public Class getJavaType();

    /**
     * Returns the function object to be evaluated in the given context.
     *
     * @param context Context description
     *
     * @return Function object for evaluation in given context.
     *
     * @exception com.syrenix.api.flexquery.FlexQueryException Thrown when this
     * function cannot be properly initialized in the given context.
     */
    public FlexQuery bind(EvaluationContext context) throws FlexQueryException;

    /**
     * Evaluate this function and return its result.
     *
     * @param currentContext Evaluation context
     *
     * @return Value returned, if any.
     *
     * @exception SyrenixException Thrown on evaluation error.
     */
    public Object evaluate(EvaluationContext currentContext) throws SyrenixException;
}
