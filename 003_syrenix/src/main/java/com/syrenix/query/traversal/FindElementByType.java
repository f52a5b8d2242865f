/*
 * Implements a template query function that returns the first element in an array or a Vector
 * matching a set of element types and, optionally, a filter query. Four signatures cover both
 * container kinds with and without the filter, all with the type spec second, which is why bind
 * always reads arguments[1]. Types parsed at prepare time are kept in the field; evaluate copies
 * it into a local and parses per call only when it is null. The search itself is done by the
 * generator context's findFirstInArray or findFirstInVector.
 */
package com.syrenix.query.traversal;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.ElementMapFunctionBase;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;

import java.util.Vector;

/**
 * CONTEXT FUNCTION: findElementByType(elements, elementTypeSpec) -> GOMElement
 * findElementByType(elements, elementTypeSpec, filterQuery) -> GOMElement
 * 
 * Searches the array or vector of elements for the first one matching the
 * type specification and, if supplied, the filter query. A constant type
 * specification is parsed once at prepare time.
 */
public final class FindElementByType extends ElementMapFunctionBase
{
    private static final String FUNCTION_NAME = "findElementByType";

    // The types extracted at prepare time
    private DocElementType[] types = null;

    public static void register(FunctionRegistry reg)
    {
        FindElementByType func = new FindElementByType();
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { OBJECT_ARRAY_TYPE, STRING_TYPE }, new String[] { "elements", "elementTypeSpec" });
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { OBJECT_ARRAY_TYPE, STRING_TYPE, FLEX_QUERY_TYPE }, new String[] { "elements",
                "elementTypeSpec", "filterQuery" });
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { VECTOR_TYPE, STRING_TYPE }, new String[] { "elements", "elementTypeSpec" });
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { VECTOR_TYPE, STRING_TYPE, FLEX_QUERY_TYPE },
                new String[] { "elements", "elementTypeSpec", "filterQuery" });
    }

    public FlexQuery bind(ExecutionContext context) throws FlexQueryException
    {
        FlexQuery typeSpec = arguments[1];
        if (!typeSpec.isConstant())
            return this;

        ElementTypeRegistry tr = (ElementTypeRegistry) context.getResult();
        if (tr == null)
            return this;

        try {
            // The true flag is passed here and in evaluate alike, so prepared and per-call parsing
            // treat the spec the same way.
            this.types = tr.parseElementTypes((String) typeSpec.evaluate(context), true);
        }
        catch (com.syrenix.api.SyreNixException e) {
            throw new FlexQueryException(e, typeSpec.getDescriptor());
        }

        return this;
    }

    public Object evaluate(ExecutionContext context) throws com.syrenix.api.SyreNixException
    {
        GeneratorContext genContext = (GeneratorContext) context.getContext();

        Object values = arguments[0].evaluate(context);
        // A null container yields null before the type spec is parsed or the filter evaluated.
        if (values == null)
            return null;

        // Parse the type specification if not parsed at prepare time
        DocElementType[] types = this.types;
        // The local copy keeps per-call parsed types out of the shared field, so a later call with
        // a different spec is parsed afresh.
        if (types == null) {
            String typeSpec = (String) arguments[1].evaluate(context);
            types = genContext.getDSMContext().parseElementTypes(typeSpec, true);
        }

        // Only the three-argument forms supply a filter; otherwise null is passed to the search.
        FlexQuery filter = (argumentCount > 2) ? (FlexQuery) arguments[2].evaluate(context) : null;

        // Any value that is not an Object[] is cast to Vector, the only other registered type for
        // the first argument.
        return (values instanceof Object[]) ? genContext.findFirstInArray((Object[]) values, types, filter) : genContext.findFirstInVector((Vector) values, types, filter);
    }
}
