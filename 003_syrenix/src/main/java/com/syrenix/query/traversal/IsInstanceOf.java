package com.syrenix.query.traversal;

import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;

/**
 * CONTEXT FUNCTION: instanceOf(elementTypeSpec) -> Boolean
 * instanceOf(element, elementTypeSpec) -> Boolean
 * 
 * Tests whether the element (the current one by default) matches any of the
 * element types given by the specification. A constant type specification is
 * parsed once at prepare time; otherwise it is parsed on each evaluation.
 */
public final class IsInstanceOf extends BooleanFunctionBase
{
    private static final String FUNCTION_NAME = "instanceOf";

    // The element type (specification) extracted at prepare time, or null
    private DocElementType[] types = null;

    public static void register(FunctionRegistry reg)
    {
        IsInstanceOf func = new IsInstanceOf();
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE }, new String[] { "elementTypeSpec" });
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { GOMElement.CLASS, STRING_TYPE }, new String[] { "element", "elementTypeSpec" });
    }

    /**
     * Parses a constant spec once. If the spec is computed or no registry exists, types stays null
     * and evaluate takes the per-call path.
     */
    public FlexQuery bind(ExecutionContext context) throws FlexQueryException
    {
        // Type specification is always the last argument
        FlexQuery typeSpec = arguments[argumentCount - 1];
        if (!typeSpec.isConstant())
            return this;
        ElementTypeRegistry tr = (ElementTypeRegistry) context.getResult();
        if (tr == null)
            return this;

        try {
            this.types = tr.parseElementTypesDefault((String) typeSpec.evaluate(context));
        }
        catch (com.syrenix.api.SyreNixException e) {
            // Wraps parse errors with the spec's expression so the message names the template
            // expression.
            throw new FlexQueryException(e, typeSpec.getDescriptor());
        }

        return this;
    }

    public Object evaluate(ExecutionContext context) throws com.syrenix.api.SyreNixException
    {
        // Always returns Boolean.TRUE or Boolean.FALSE, never null. A null element counts as no
        // match.
        if (this.types != null) {
            // Fast evaluation: the element types were parsed during
            // the prepare step, so no dynamic type specification

            ElementNode element = (argumentCount == 1) ? ((GeneratorContext) context.getContext()).getCurrentElement() : (ElementNode) arguments[0].evaluate(context);
            return (element != null && element.matchesAnyType(this.types)) ? Boolean.TRUE : Boolean.FALSE;
        }

        // The general evaluation: parse element types each time
        ElementNode element;
        String typeSpec;
        if (argumentCount == 1) {
            // Current element is tested
            element = ((GeneratorContext) context.getContext()).getCurrentElement();
            typeSpec = (String) arguments[0].evaluate(context);
        }
        else {
            element = (ElementNode) arguments[0].evaluate(context);
            typeSpec = (String) arguments[1].evaluate(context);
        }

        // The spec is parsed against the element's own type source, and only for a non-null
        // element. With a null element, the spec is evaluated but never parsed.
        if (element != null && element.matchesAnyType(element.getTypeSource().parseElementTypesDefault(typeSpec)))
            return Boolean.TRUE;

        return Boolean.FALSE;
    }
}
