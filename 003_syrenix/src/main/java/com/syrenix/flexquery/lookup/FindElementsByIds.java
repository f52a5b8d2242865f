/*
 * Implements a template query function that returns an enumeration of the elements whose IDs are
 * in the given array, optionally restricted by an element type specification and a filter query.
 * bind prepares typeSpecs: the empty type array for the one-argument form, or a parsed array when
 * the type spec is constant and a registry is available. evaluate hands the IDs, the types and the
 * filter (or null) to the generator context's enumerateObjects.
 */
package com.syrenix.flexquery.lookup;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.ui.ArrayUtil;

/**
 * CONTEXT FUNCTION: findElementsByIds(elementIds [, elementTypeSpec [, filterQuery]])
 * -> Enumeration
 * 
 * The function finds the elements with the given IDs, optionally matching the
 * element type specification and the filter query.
 * 
 * A constant type specification is parsed once at prepare time; otherwise it
 * is parsed on each evaluation.
 */
public final class FindElementsByIds extends FunctionBase
{
    private static final String FUNCTION_NAME = "findElementsByIds";

    // The element types extracted at prepare time
    private DocElementType[] typeSpecs = null;

    public FindElementsByIds()
    {
        super(ENUMERATION_TYPE);
    }

    public FlexQuery bind(ExecutionContext context) throws FlexQueryException
    {
        if (argumentCount == 1) {
            // evaluate relies on typeSpecs being non-null for the one-argument form, because its
            // fallback reads arguments[1], which this form lacks; bind must therefore run before
            // evaluate.
            typeSpecs = DocElementType.EMPTY;
        }
        else {
            FlexQuery typeSpec = arguments[1];
            if (typeSpec.isConstant()) {
                ElementTypeRegistry tr = (ElementTypeRegistry) context.getResult();
                // Without a registry typeSpecs stays null and the spec is parsed on every
                // evaluation instead.
                if (tr == null)
                    return this;
                try {
                    typeSpecs = tr.parseElementTypesDefault((String) typeSpec.evaluate(context));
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
        Object[] ids = (Object[]) arguments[0].evaluate(context);
        // A null or empty ID array returns the shared empty enumeration without touching the
        // generator context.
        if (ids == null || ids.length == 0)
            return ArrayUtil.EMPTY_ENUMERATION;
        GeneratorContext generatorContext = (GeneratorContext) context.getContext();
        // Types come from the prepared array if set, otherwise from parsing the second argument in
        // the DSM context; the third argument, when present, evaluates to a FlexQuery object used
        // as the filter, and two-argument calls pass null.
        return generatorContext.enumerateObjects(ids, typeSpecs != null ? typeSpecs : generatorContext.getDSMContext().parseElementTypesDefault(
                (String) arguments[1].evaluate(context)), (argumentCount == 3) ? (FlexQuery) arguments[2].evaluate(context) : null);
    }

    public static void register(FunctionRegistry reg)
    {
        FindElementsByIds func = new FindElementsByIds();
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { OBJECT_ARRAY_TYPE }, new String[] { "elementIds" });
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { OBJECT_ARRAY_TYPE, STRING_TYPE }, new String[] { "elementIds", "elementTypeSpec" });
        // The filter parameter is declared with the FlexQuery type, so the third argument yields a
        // query object that evaluate passes on as is.
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES,
                new Class[] { OBJECT_ARRAY_TYPE, STRING_TYPE, FLEX_QUERY_TYPE }, new String[] { "elementIds", "elementTypeSpec", "filterQuery" });
    }
}
