/*
 * Negates boolean expressions. createNot is the entry point: it checks the operand's type and
 * picks the smallest form, and a NotNode itself inverts its operand's Boolean result at
 * evaluation.
 */
package com.syrenix.category;

import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;

/**
 * Negation of a boolean expression
 */

final class NotNode extends BooleanNode
{
    /**
     * The operand of the expression
     */

    private ExpressionNode operand;

    NotNode(ParseState parseState, ExpressionNode operand)
    {
        // The span runs from the '!' token to the end of the operand.
        super(parseState.location.start, operand.sourceLocation.end);
        this.operand = operand;
    }

    /*****************************************************************************
     getOperand
    *****************************************************************************/

    ExpressionNode getOperand()
    {
        return operand;
    }

    /*****************************************************************************
     evaluate
    *****************************************************************************/

    @Override
    public Object evaluate(ExecutionContext context) throws FlexQueryException
    {
        // The operand is expected to yield a Boolean, since createNot checked its type.
        return ((Boolean) operand.evaluate(context)).booleanValue() ? Boolean.FALSE : Boolean.TRUE;
    }

    /*****************************************************************************
     createNot
     Checks type of specified operand and creates a "negation" node for it.
    *****************************************************************************/

    static ExpressionNode createNot(ParseState parseState, ExpressionNode operand) throws FlexQueryException
    {
        // A non-boolean operand is reported against the operator token.
        if (!operand.isBoolean())
        {
            throw parseState.typeMismatchError(operand, BOOLEAN_CLASS);
        }

        // A NegatableNode is flipped in place and returned itself, so no new node is created.
        if (operand instanceof NegatableNode)
        {
            // Negate the node in place
            ((NegatableNode) operand).negate();
        }
        else if (operand instanceof NotNode)
        {
            // Remove double negation
            return ((NotNode) operand).operand;
        }
        else
        {
            // Only other boolean nodes get wrapped. A NotNode operand instead returns its inner
            // operand, so "!!x" parses to x.
            operand = new NotNode(parseState, operand);
        }

        return operand;
    }
}
