package com.syrenix.query.traversal;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;

/**
 * CONTEXT FUNCTION: resolveElementType([elementTypeNames]) -> GOMElementType
 * resolveElementType(element [, elementTypeNames]) -> GOMElementType
 * 
 * Resolves the type of the element (the current one by default) against the
 * given element type names and returns the resolved type. Constant type
 * names are parsed once at prepare time; otherwise they are evaluated on
 * each call.
 */
public final class ResolveElementType extends FunctionBase
{
    private static final String FUNCTION_NAME = "resolveElementType";

    // The element types extracted at prepare time
    private DocElementType[] types = null;

    public ResolveElementType()
    {
        super(GOMElementType.CLASS);
    }

    public static void register(FunctionRegistry reg)
    {
        ResolveElementType func = new ResolveElementType();

        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, null, null);
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE }, new String[] { "elementTypeNames" });
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { GOMElement.CLASS }, new String[] { "element" });
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { GOMElement.CLASS, STRING_TYPE }, new String[] { "element", "elementTypeNames" });
    }

    /**
     * The trailing argument counts as type names only if it returns STRING. In the one-argument
     * element overload, args[0] is an element and must not be parsed. With no arguments, or with
     * computed names, types stays null.
     */
    public FlexQuery bind(ExecutionContext context) throws FlexQueryException
    {
        if (argumentCount > 0) {
            // Optional element type names either as the first or
            // second argument
            FlexQuery typeSpec = arguments[argumentCount - 1];
            if (typeSpec.getResultType() == STRING_TYPE && typeSpec.isConstant()) {
                ElementTypeRegistry tr = (ElementTypeRegistry) context.getResult();
                if (tr == null)
                    return this;
                try {
                    this.types = tr.parseTypeNames((String) typeSpec.evaluate(context));
                }
                catch (com.syrenix.api.SyreNixException e) {
                    throw new FlexQueryException(e, typeSpec.getDescriptor());
                }
            }
        }

        return this;
    }

    public Object evaluate(ExecutionContext context) throws com.syrenix.api.SyreNixException
    {
        ElementNode element;
        String types = null; // dynamic type names if any
        if (this.types != null) {
            // Resolve with the types parsed at prepare time
            element = (argumentCount == 1) ? ((GeneratorContext) context.getContext()).getCurrentElement() : (ElementNode) arguments[0].evaluate(context);
            if (element != null)
                return element.resolveType(this.types);
        }
        else {
            // Resolve based on the dynamic type names (if any)
            Object arg = (argumentCount > 0) ? arguments[0].evaluate(context) : null;
            if (arg instanceof ElementNode) {
                element = (ElementNode) arg;
                if (argumentCount > 1)
                    types = (String) arguments[1].evaluate(context);
            }
            else {
                if (argumentCount > 1)
                    return null;
                element = ((GeneratorContext) context.getContext()).getCurrentElement();
                if (arg != null)
                    types = (String) arg;
            }

            // The names may be null here, and resolveTypeNamed receives them as is.
            if (element != null)
                return element.resolveTypeNamed(types);
        }

        // A null element gives null on either path.
        return null;
    }
}
