/*
 * Implements a template query function that looks for a predecessor of a start element matching an
 * array of element types, using the start node's findPredecessorOfType. The start is the current
 * element in the one-argument form or the explicit first argument otherwise; the types arrive as a
 * built array, so nothing is parsed here.
 */
package com.syrenix.query.traversal;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.ElementMapFunctionBase;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.dsm.DocElementType;

/**
 * CONTEXT FUNCTION: findPredecessorByType(elementTypes) -> GOMElement
 * findPredecessorByType(element, elementTypes) -> GOMElement
 */
public final class FindPredecessorByType extends ElementMapFunctionBase
{
    private static final String FUNCTION_NAME = "findPredecessorByType";

    public static void register(FunctionRegistry reg)
    {
        FindPredecessorByType func = new FindPredecessorByType();

        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { GOMElementType.ARRAY }, new String[] { "elementTypes" });
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { GOMElement.CLASS, GOMElementType.ARRAY }, new String[] { "element", "elementTypes" });
    }

    public Object evaluate(ExecutionContext context) throws com.syrenix.api.SyreNixException
    {
        ElementNode start;
        DocElementType[] types;

        // argumentCount picks the signature: one means only the type array was given.
        if (argumentCount == 1) {
            start = ((GeneratorContext) context.getContext()).getCurrentElement();
            types = (DocElementType[]) arguments[0].evaluate(context);
        }
        else {
            start = (ElementNode) arguments[0].evaluate(context);
            types = (DocElementType[]) arguments[1].evaluate(context);
        }

        // A missing start element or a null type array yields null instead of a search.
        return (start != null && types != null) ? start.findPredecessorOfType(types) : null;
    }
}
