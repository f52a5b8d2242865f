package com.syrenix.attributes;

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
import com.syrenix.api.SyreNixException;

/**
 * The function 'getElementByLinkAttr'. Returns an element referenced by a link attribute of the context element by its index.
 * 
 * Extracts a given link attribute of the context element (the current element in the generator context)
 * and selects the element referenced at the given 'index' position. If the 'elementTypeSpec' argument is specified,
 * it is used to filter referenced elements by type.
 * @see GetElementByLinkAttrInContext
 * @see GetElementByLinkAttrAtIndex
*/

public final class GetElementByLinkAttrAtIndexInContext extends ElementMapFunctionBase {

/** The name of the function: ({@value}). */
private final static String FUNCTION_NAME = "getElementByLinkAttr";

/** Registers the function at the specified function registry. */
public static void register(FunctionRegistry funcReg) {
    // The element is always the current one. An argCount of 3 marks the form with an element type
    // specification, which therefore sits at index 2.
    GetElementByLinkAttrAtIndexInContext f = new GetElementByLinkAttrAtIndexInContext();
    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
                TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE, INTEGER_TYPE },
                new String[] { "linkAttrName", "index" });
    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
                TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE, INTEGER_TYPE, STRING_TYPE },
                new String[] { "linkAttrName", "index", "elementTypeSpec" });
}

        
/**
 * Type filter parsed once in prepare from a constant specification. It is null when absent or when
 * no type registry was available.
 */
private DocElementType[] linkTypes = null;
    
/** Constructor. */
public GetElementByLinkAttrAtIndexInContext() { super(); }

/** Overrides the superclass method. Prepares the function for execution. */
public FlexQuery bind(ExecutionContext ctx) throws FlexQueryException {
    if (argumentCount == 3) {
        FlexQuery query2 = arguments[2];
        if (query2.isConstant()) { // pre-compile the element type specification
            ElementTypeRegistry typeReg = (ElementTypeRegistry) ctx.getResult();
            // With no registry the specification is left to evaluate, which parses it on each call
            // from the current element's type source.
            if (typeReg != null) {
                try {
                    String linkTypeSpec = (String) query2.evaluate(ctx);
                    linkTypes = typeReg.parseElementTypesDefault(linkTypeSpec);
                }
                catch (SyreNixException ex) {
                    // Parse errors are reported during preparation with the description of the
                    // specification argument.
                    throw new FlexQueryException(ex, query2.getDescriptor());
                }
            }
        }
    }
    return this;
}//prepare()

public Object evaluate(ExecutionContext ectx) throws SyreNixException {
    GeneratorContext ctx = (GeneratorContext) ectx.getContext();
    ElementNode elem = ctx.getCurrentElement();
    String linkAttrName = (String) arguments[0].evaluate(ectx);
    // The index is the second argument here, since no element argument comes before it.
    int index = evaluateInt(ectx, 1);
    DocElementType[] linkTypes = this.linkTypes;
    // The specification is parsed per call only when prepare cached nothing.
    if (argumentCount == 3 && linkTypes == null) {
        String linkTypeSpec = (String) arguments[2].evaluate(ectx);
        linkTypes = elem.getTypeSource().parseElementTypesDefault(linkTypeSpec);
    }
    // linkTypes is null when no specification was given.
    return elem.resolveReferenceAt(ctx, linkAttrName, index, linkTypes);
}//evaluate()

}//class GetElementByLinkAttrAtIndexInContext
