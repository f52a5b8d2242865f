/*
 * Implements a template query function that looks up an element by ID through the generator
 * context's element set. With one argument the ID goes straight to wrapElement; with two,
 * findElement searches using an array of element types. bind runs at prepare time and, when the
 * type argument is constant and the context result is an element type registry, parses it once
 * into the types field. evaluate reuses that array and otherwise parses the string from the
 * document on each call.
 */
package com.syrenix.flexquery.lookup;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.ElementMapFunctionBase;
import com.syrenix.generator.DsmContext;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;

/**
 * CONTEXT FUNCTION: findElementById(elementId [, elementTypeSpec])
 * 
 * Finds the element with the specified ID, optionally using the given
 * element type specification. A constant type specification is parsed once
 * at prepare time.
 */
public final class FindElementById extends ElementMapFunctionBase
{
    private static final String FUNCTION_NAME = "findElementById";

    // Element type specification extracted at the prepare time
    private DocElementType[] types = null;

    public static void register(FunctionRegistry reg)
    {
        FindElementById func = new FindElementById();
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { OBJECT_TYPE }, new String[] { "elementId" });
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { OBJECT_TYPE, STRING_TYPE }, new String[] { "elementId", "elementTypeSpec" });
    }

    public FlexQuery bind(ExecutionContext context) throws FlexQueryException
    {
        if (argumentCount == 1)
            return this;

        FlexQuery typeSpec = arguments[1];
        if (!typeSpec.isConstant())
            return this;

        // A null registry leaves types null, so evaluate falls back to parsing on each call even
        // for a constant spec.
        ElementTypeRegistry tr = (ElementTypeRegistry) context.getResult();
        if (tr == null)
            return this;

        try {
            this.types = tr.parseElementTypesDefault((String) typeSpec.evaluate(context));
        }
        catch (com.syrenix.api.SyreNixException e) {
            // Parse errors are rethrown with the type argument's descriptor so the failure is
            // reported against that argument.
            throw new FlexQueryException(e, typeSpec.getDescriptor());
        }

        return this;
    }

    public Object evaluate(ExecutionContext context) throws com.syrenix.api.SyreNixException
    {
        DsmContext elementSet = ((GeneratorContext) context.getContext()).getElementSet();
        Object elementId = arguments[0].evaluate(context);
        // One argument means no type specification, so no type array is built or passed.
        if (argumentCount == 1)
            return elementSet.wrapElement(elementId);
        else
            return elementSet.findElement(elementId, (this.types != null) ? this.types : elementSet.getDocument().parseElementTypesDefault((String) arguments[1].evaluate(context)));
    }
}
