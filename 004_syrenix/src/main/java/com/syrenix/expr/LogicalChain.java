/*
 * Evaluates a chain of Boolean operands with short-circuiting and serves both AND and OR. The
 * constructor stores the operands in reverse. evaluate, walking the array from its end, therefore
 * visits them in their original order. It stops at the first operand equal to stopValue and
 * returns matchResult; otherwise it returns defaultResult. negate swaps the two results but leaves
 * stopValue alone.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;

import java.util.Vector;

/** Represents a chain of Boolean expressions which are evaluated
using logical '&&' (AND) or '||' (OR) operators.
*/
final class LogicalChain extends TypedExpression
{
    protected Expression[] operands;
    private boolean stopValue;
    private Boolean matchResult, defaultResult;

    LogicalChain(Vector elements, boolean stopAt)
    {
        int count = elements.size();
        operands = new Expression[count];
        // The vector [a, b, c] is stored as [c, b, a]. The vector must hold at least one element,
        // or the range lines below index -1 and throw.
        int target = 0, source = count;

        while (--source >= 0) {
            operands[target++] = (Expression)elements.get(source);
        }

        stopValue = stopAt;

        // OR stops at the first true and yields TRUE; AND stops at the first false and yields
        // FALSE; a chain that runs to the end yields the opposite value.
        if (stopValue) {
            matchResult = Boolean.TRUE;
            defaultResult = Boolean.FALSE;
        }
        else {
            matchResult = Boolean.FALSE;
            defaultResult = Boolean.TRUE;
        }

        // operands[count - 1] is the first original operand and operands[0] is the last, so the
        // range covers the whole chain.
        range.start = operands[count - 1].range.start;
        range.end = operands[0].range.end;
    }

    /**
     * For a negated AND of a and b, a false a yields TRUE, and true values for both yield FALSE.
     */
    void negate()
    {
        if (matchResult == Boolean.TRUE) {
            matchResult = Boolean.FALSE;
            defaultResult = Boolean.TRUE;
        }
        else {
            matchResult = Boolean.TRUE;
            defaultResult = Boolean.FALSE;
        }
    }

    public Object evaluate(ExecutionContext context) throws FlexQueryException
    {
        boolean b = stopValue;
        int count = operands.length;

        while (--count >= 0) {

            // Operands are unboxed and compared with stopValue; the remaining operands are not
            // evaluated once one matches.
            if ((Boolean)operands[count].evaluate(context) == b)
                return matchResult;
        }
        return defaultResult;
    }

    static LogicalChain and(Vector items)
    {
        return new LogicalChain(items, false);
    }

    static LogicalChain or(Vector items)
    {
        return new LogicalChain(items, true);
    }
}
