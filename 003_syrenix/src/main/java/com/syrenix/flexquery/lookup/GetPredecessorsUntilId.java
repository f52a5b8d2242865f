package com.syrenix.flexquery.lookup;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

import java.util.Vector;

/**
 * CONTEXT FUNCTION: getPredecessorsUntilId(elementId, included) -> Vector
 * or getPredecessorsUntilId(element, elementId, included) -> Vector
 * 
 * Collects the predecessors of the start element (the current element by
 * default) up to the element with the specified ID. The "included" flag
 * tells whether that element is added to the result as well.
 * 
 * If there is no start element, the result is an empty vector.
 */
public final class GetPredecessorsUntilId extends FunctionBase
{
    public GetPredecessorsUntilId()
    {
        super(VECTOR_TYPE);
    }

    private static final String FUNCTION_NAME = "getPredecessorsUntilId";

    /**
     * The two overloads are told apart by argument count. With two arguments, the current element
     * of the generator context is the start, and the ID and flag move one position left.
     */
    public Object evaluate(ExecutionContext context) throws SyreNixException
    {
        ElementNode element;
        Object elementId;
        boolean inclLast;

        if (argumentCount == 2) {
            // Current element is start
            element = ((GeneratorContext) context.getContext()).getCurrentElement();
            elementId = arguments[0].evaluate(context);
            inclLast = evaluateBoolean(context, 1);
        }
        else {
            // The declared GOMElement argument is cast to ElementNode, so it must evaluate to an
            // ElementNode or null. A null start gives an empty Vector rather than null.
            element = (ElementNode) arguments[0].evaluate(context);
            elementId = arguments[1].evaluate(context);
            inclLast = evaluateBoolean(context, 2);
        }

        // Collect the predecessors of the start element
        return (element != null) ? element.findPredecessorsWithId(elementId, inclLast) : new Vector();
    }

    public static void register(FunctionRegistry reg)
    {
        GetPredecessorsUntilId func = new GetPredecessorsUntilId();
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { OBJECT_TYPE, BOOLEAN_TYPE }, new String[] { "elementId", "included" });
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { GOMElement.CLASS, OBJECT_TYPE, BOOLEAN_TYPE }, new String[] { "element",
                "elementId", "included" });
    }
}
