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
 * The function 'getElementByLinkAttr'. Returns an element referenced by a link attribute of the context element.
 * 
 * Extracts a given link attribute of the context element (the current element in the generator context)
 * and resolves the element referenced by it.
 * If the 'elementTypeSpec' argument is specified, it is used to filter referenced elements by type.
 * @see GetElementByLinkAttrOfType
 * @see GetElementByLinkAttrAtIndexInContext
*/

public final class GetElementByLinkAttrInContext extends ElementMapFunctionBase {
    
/** The name of the function: ({@value}). */
private final static String FUNCTION_NAME = "getElementByLinkAttr";
   
/** Registers the function at the specified function registry. */
public static void register(FunctionRegistry funcReg) {
    // The element is always the current one. An argCount of 2 marks the form with an element type
    // specification, found at index 1.
    GetElementByLinkAttrInContext f = new GetElementByLinkAttrInContext();
    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
                TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE },
                new String[] { "linkAttrName" });
    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
                TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE, STRING_TYPE },
                new String[] { "linkAttrName", "elementTypeSpec" });
}

/**
 * Type filter parsed once in prepare from a constant specification. It is null when absent or when
 * no type registry was available.
 */
private DocElementType[] linkTypes = null;
    
/** Constructor. */
public GetElementByLinkAttrInContext() { super(); }

/** Overrides the superclass method. Prepares the function for execution. */
public FlexQuery bind(ExecutionContext ctx) throws FlexQueryException {
    if (argumentCount == 2) {
        FlexQuery query1 = arguments[1];
        if (query1.isConstant()) { // pre-compile the element type specification
            ElementTypeRegistry typeReg = (ElementTypeRegistry) ctx.getResult();
            // With no registry nothing is cached, and evaluate parses the specification on each
            // call from the current element's type source.
            if (typeReg != null) {
                try {
                    String linkTypeSpec = (String) query1.evaluate(ctx);
                    linkTypes = typeReg.parseElementTypesDefault(linkTypeSpec);
                }
                catch (SyreNixException ex) {
                    // Parse errors are reported during preparation with the description of the
                    // specification argument.
                    throw new FlexQueryException(ex, query1.getDescriptor());
                }
            }
        }
    }
    return this;
}

public Object evaluate(ExecutionContext ectx) throws SyreNixException {
    GeneratorContext ctx = (GeneratorContext) ectx.getContext();
    ElementNode elem = ctx.getCurrentElement();
    String linkAttrName = (String) arguments[0].evaluate(ectx);
    DocElementType[] linkTypes = this.linkTypes;
    // The specification is parsed per call only when prepare cached nothing.
    if (argumentCount == 2 && linkTypes == null) {
        String linkTypeSpec = (String) arguments[1].evaluate(ectx);
        linkTypes = elem.getTypeSource().parseElementTypesDefault(linkTypeSpec);
        
    }
    // linkTypes is null when no specification was given.
    return elem.resolveReference(ctx, linkAttrName, linkTypes);
}//evaluate()

}//class GetElementByLinkAttrInContext
