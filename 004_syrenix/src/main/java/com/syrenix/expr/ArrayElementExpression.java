/*
 * Builds an array indexing node at parse time and reads one element each time it is evaluated. The
 * constructor rejects an operand that is not an array, or an index that is not numeric, with a
 * FlexQueryException. It records the array's component type as the node's result type. Evaluation
 * reads both the array and the index again on every call and yields null, not an error, for a null
 * array or an index outside the bounds.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.util.Span;
import com.syrenix.ui.StringUtils;
import java.lang.reflect.Array;

/** Represents an array element lookup.
This class takes care to determine the right data type of the
extracted element from element array component.
* @see Expression
*/
final class ArrayElementExpression extends Expression
{
    private Expression array;
    private Expression index;
    private Class componentType;

    ArrayElementExpression(Expression obj, Expression idx, ParseState start, ParseState end) throws FlexQueryException
    {
        // The node's span runs from the start of the array operand to the end of the closing parse
        // state, so it covers the whole lookup.
        super(obj.range.start, end.span.end);
        Class type = obj.getResultType();

        if (!type.isArray()) {
            String s = StringUtils.format("Array required.\nFound type: %1%", QueryTypes.getSimpleTypeName(type));
            throw new FlexQueryException(s, start.getSource(), obj.range);
        }
        if (!idx.isNumeric()) {
            String s = StringUtils.format("Incompatible array index type.\nFound '%1%', required '%2%'", QueryTypes.getSimpleTypeName(idx.getResultType()), QueryTypes.getSimpleTypeName(INTEGER_CLASS));
            // The error span runs from the start state to the end state, so it marks the bracketed
            // index rather than the index expression's own range.
            throw new FlexQueryException(s, start.getSource(), new Span(start.span.start, end.span.end));
        }

        array = obj;
        index = idx;
        // For an int[] operand the result type is int; for a String[][] operand it is String[].
        componentType = type.getComponentType();
    }

    public Class getResultType() {
        return componentType;
    }

    public Object evaluate(ExecutionContext context) throws FlexQueryException
    {
        Object array = this.array.evaluate(context);
        // Any Number is accepted and truncated, so an index of 2.9 reads element 2.
        int i = ((Number)index.evaluate(context)).intValue();

        // Array.get wraps primitive elements, so index 1 of an int[] holding {5, 7} yields Integer
        // 7; index 2 or -1 yields null.
        return array == null || i < 0 || i >= Array.getLength(array) ? null : Array.get(array, i);
    }

}
