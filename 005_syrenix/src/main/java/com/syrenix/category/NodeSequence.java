/*
 * Holds a non-empty list of expression nodes that are evaluated one after another. It returns only
 * the last node's value and takes that node's value type. The constructor stores the nodes in
 * reverse, so nodes[0] is the final expression, and evaluate walks the array backwards to restore
 * source order.
 */
package com.syrenix.category;

import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;

import java.util.Vector;

/**
 * Class representing a sequence of nodes of which only the last one
 * returns a value.
 */

final class NodeSequence extends ExpressionNode
{
    /**
     * Sequence of expression nodes constituting the sequence
     */

    private ExpressionNode[] nodes;

    /**
     * Value type of the sequence
     */

    private Class valueType;

    NodeSequence(Vector sequence)
    {
        // For a vector [a, b, c] the array becomes [c, b, a], so valueType comes from c. An empty
        // vector fails when nodes[0] is read.
        nodes = new ExpressionNode[sequence.size()];
        int index = 0;
        for (int i = sequence.size(); --i >= 0; )
        {
            nodes[index++] = (ExpressionNode) sequence.get(i);
        }
        valueType = nodes[0].getValueType();
    }

    NodeSequence(ExpressionNode node)
    {
        nodes = new ExpressionNode[1];
        nodes[0] = node;
        valueType = node.getValueType();
    }

    /*****************************************************************************
     setValueType
    *****************************************************************************/

    void setValueType(Class type)
    {
        valueType = type;
    }

    /*****************************************************************************
     getValueType
    *****************************************************************************/

    public Class getValueType()
    {
        return valueType;
    }

    /*****************************************************************************
     optimize
    *****************************************************************************/

    ExpressionNode optimize(ExecutionContext context, boolean preserveReference) throws FlexQueryException
    {
        ExpressionNode node = nodes[0];
        // When the caller asks to keep the reference, a WrapperNode in the result slot is replaced
        // in place by its wrapped node.
        if (preserveReference && (node instanceof WrapperNode))
        {
            nodes[0] = node = ((WrapperNode) node).wrapped;
        }

        // A one-node sequence collapses to that node, so no extra layer is evaluated.
        if (nodes.length == 1)
        {
            return node;
        }
        return this;
    }

    /*****************************************************************************
     evaluate
    *****************************************************************************/

    @Override
    public Object evaluate(ExecutionContext context) throws FlexQueryException
    {
        Object value = null;
        // Counting down from the end evaluates a, b and c in source order and keeps c's value as
        // the result.
        for (int i = nodes.length; --i >= 0; )
        {
            value = nodes[i].evaluate(context);
        }
        return value;
    }
}
