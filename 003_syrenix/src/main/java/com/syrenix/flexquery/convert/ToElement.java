package com.syrenix.flexquery.convert;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.ElementMapFunctionBase;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;

/**
 * CONTEXT FUNCTION: toElement(obj [, elementTypeNames]) -> GOMElement
 * 
 * Converts an object representing a DSM element to a GOMElement. An object
 * that already is such an element is returned as it is; for any other object
 * the function returns null.
 * 
 * If element type names are supplied, the type of the element is resolved
 * against them. Constant type names are parsed once at prepare time.
 */
public final class ToElement extends ElementMapFunctionBase
{
    private static final String FUNCTION_NAME = "toElement";

    // Type names extracted at prepare time
    private DocElementType[] types = null;

    public static void register(FunctionRegistry reg)
    {
        ToElement func = new ToElement();
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { OBJECT_TYPE }, new String[] { "obj" });
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { OBJECT_TYPE, STRING_TYPE }, new String[] { "obj", "elementTypeNames" });
    }

    /**
     * Type names are parsed with parseTypeNames, matching resolveTypeNamed in the dynamic path,
     * not the element type spec parser. Without a registry or with computed names, types stays
     * null.
     */
    public FlexQuery bind(ExecutionContext context) throws FlexQueryException
    {
        if (argumentCount > 1) {
            // Element type names
            FlexQuery typeSpec = arguments[1];
            if (typeSpec.isConstant()) {
                ElementTypeRegistry tr = (ElementTypeRegistry) context.getResult();
                if (tr != null) {
                    try {
                        this.types = tr.parseTypeNames((String) typeSpec.evaluate(context));
                    }
                    catch (com.syrenix.api.SyreNixException e) {
                        throw new FlexQueryException(e, typeSpec.getDescriptor());
                    }
                }
            }
        }

        return this;
    }

    public Object evaluate(ExecutionContext context) throws com.syrenix.api.SyreNixException
    {
        ElementNode result = null;
        Object value = arguments[0].evaluate(context);
        // A null input, or an object that is neither ElementNode nor DSMElement, gives null, and
        // the type names argument is then never evaluated.
        if (value != null) {
            // An existing ElementNode is returned as the same instance, not a new wrapper, so type
            // resolution below applies to it.
            if (value instanceof ElementNode)
                result = (ElementNode) value;
            else if (value instanceof DSMElement) {
                DSMElement elem = (DSMElement) value;
                GeneratorContext genContext = (GeneratorContext) context.getContext();
                result = (ElementNode) genContext.createElement(elem);
            }

            // The value returned by resolveType or resolveTypeNamed is discarded, and the function
            // still returns the element itself. Dynamic type names are evaluated only when there
            // is an element.
            if (result != null && argumentCount > 1) {
                if (this.types != null)
                    result.resolveType(this.types);
                else {
                    // Dynamic type names
                    String typeNames = (String) arguments[1].evaluate(context);
                    result.resolveTypeNamed(typeNames);
                }
            }
        }

        return result;
    }
}
