/*
 * Implements the string-spec variant of findPredecessorByType: the same function name is
 * registered with a type specification string in place of a type array, and the start is the
 * current element or the explicit first argument. bind parses a constant spec once into the types
 * field when the context result is an element type registry. evaluate uses that array when it is
 * set; otherwise it evaluates the spec and parses it against the start element's type source on
 * each call.
 */
package com.syrenix.query.traversal;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.ElementMapFunctionBase;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;

/**
 * CONTEXT FUNCTION: findPredecessorByType(elementTypeSpec) -> GOMElement
 * findPredecessorByType(element, elementTypeSpec) -> GOMElement
 */
public final class FindPredecessorByTypeSpec extends ElementMapFunctionBase
{
    private static final String FUNCTION_NAME = "findPredecessorByType";

    // The element types extracted at the prepare time
    private DocElementType[] types = null;

    public static void register(FunctionRegistry reg)
    {
        FindPredecessorByTypeSpec func = new FindPredecessorByTypeSpec();

        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE }, new String[] { "elementTypeSpec" });
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { GOMElement.CLASS, STRING_TYPE }, new String[] { "element", "elementTypeSpec" });
    }

    public FlexQuery bind(ExecutionContext context) throws FlexQueryException
    {
        // The spec is the last argument in both signatures, so argumentCount - 1 finds it whether
        // or not an element is passed.
        FlexQuery typeSpec = arguments[argumentCount - 1];
        if (!typeSpec.isConstant())
            return this;

        ElementTypeRegistry tr = (ElementTypeRegistry) context.getResult();
        if (tr == null)
            return this;

        try {
            this.types = tr.parseElementTypes((String) typeSpec.evaluate(context), true);
        }
        catch (com.syrenix.api.SyreNixException e) {
            // A parse error is rethrown with the spec argument's descriptor attached.
            throw new FlexQueryException(e, typeSpec.getDescriptor());
        }

        return this;
    }

    public Object evaluate(ExecutionContext context) throws com.syrenix.api.SyreNixException
    {
        if (this.types != null) {
            // Fast evaluation: the element types were parsed during
            // the prepare step, so no dynamic type specification

            ElementNode start = (argumentCount == 1) ? ((GeneratorContext) context.getContext()).getCurrentElement() : (ElementNode) arguments[0].evaluate(context);
            // A null start returns null without searching.
            return (start == null) ? null : start.findPredecessorOfType(this.types);
        }

        // The general evaluation: parse element types each time
        ElementNode start;
        String typeSpec;

        if (argumentCount == 1) {
            // Current element is start
            start = ((GeneratorContext) context.getContext()).getCurrentElement();
            typeSpec = (String) arguments[0].evaluate(context);
        }
        else {
            start = (ElementNode) arguments[0].evaluate(context);
            typeSpec = (String) arguments[1].evaluate(context);
        }
        // Checking the start first also keeps the parse below from running on a null start, since
        // the type source is taken from it.
        if (start == null)
            return null;

        // Parsing uses the start element's own type source instead of the registry seen in bind,
        // with the same true flag.
        DocElementType[] types = start.getTypeSource().parseElementTypes(typeSpec, true);
        return start.findPredecessorOfType(types);
    }
}
