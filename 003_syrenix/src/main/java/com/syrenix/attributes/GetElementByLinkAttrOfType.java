package com.syrenix.attributes;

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
import com.syrenix.api.SyreNixException;

/**
 * The function 'getElementByLinkAttr'. Returns an element referenced by a link attribute of the specified element.
 * 
 * Extracts a given link attribute of the element passed in the 'element' argument
 * and resolves the element referenced by it.
 * If the 'elementTypeSpec' argument is specified, it is used to filter referenced elements by type.
 * @see GetElementByLinkAttrAtIndex
 * @see GetElementByLinkAttrInContext
*/

public final class GetElementByLinkAttrOfType extends ElementMapFunctionBase {

/** The name of the function: ({@value}). */
private final static String FUNCTION_NAME = "getElementByLinkAttr";

/** Registers the function at the specified function registry. */
public static void register(FunctionRegistry funcReg) {
    // One instance serves both signatures. An argCount of 3 marks the form with an element type
    // specification at index 2.
    GetElementByLinkAttrOfType f = new GetElementByLinkAttrOfType();
    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
                TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { GOMElement.CLASS, STRING_TYPE },
                new String[] { "element", "linkAttrName" });
    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
                TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { GOMElement.CLASS, STRING_TYPE, STRING_TYPE },
                new String[] { "element", "linkAttrName", "elementTypeSpec" });
}
        
/**
 * Type filter parsed once in prepare from a constant specification. It stays null when there is no
 * specification or no type registry.
 */
private DocElementType[] linkTypes = null;

/** Constructor. */
public GetElementByLinkAttrOfType() { super(); }

/** Overrides the superclass method. Prepares the function for execution. */
public FlexQuery bind(ExecutionContext ctx) throws FlexQueryException {
    if (argumentCount == 3) {
        FlexQuery query2 = arguments[2];
        if (query2.isConstant()) { // pre-compile the element type specification
            ElementTypeRegistry typeReg = (ElementTypeRegistry) ctx.getResult();
            // Without a type registry nothing is cached, and evaluate parses the specification on
            // each call using the element's type source.
            if (typeReg != null) {
                try {
                    String linkTypeSpec = (String) query2.evaluate(ctx);
                    linkTypes = typeReg.parseElementTypesDefault(linkTypeSpec);
                }
                catch (SyreNixException ex) {
                    // Parse errors are reported during preparation, tagged with the description of
                    // the specification argument.
                    throw new FlexQueryException(ex, query2.getDescriptor());
                }
            }
        }
    }
    return this;
}

public Object evaluate(ExecutionContext ectx) throws SyreNixException {
    
	GeneratorContext ctx = (GeneratorContext) ectx.getContext();
    ElementNode elem;
    String linkAttrName;
    DocElementType[] linkTypes = null;
    ElementNode res = null;

    elem = (ElementNode) arguments[0].evaluate(ectx);
    // A null element yields null, and the remaining arguments are not evaluated.
    if (elem != null) {
        linkAttrName = (String) arguments[1].evaluate(ectx);
        linkTypes = this.linkTypes;
        // The specification is parsed per call only when prepare cached nothing.
        if (argumentCount == 3 && linkTypes == null) {
            String linkTypeSpec = (String) arguments[2].evaluate(ectx);
            linkTypes = elem.getTypeSource().parseElementTypesDefault(linkTypeSpec);
        }
        // linkTypes is null when no specification was given.
        res = elem.resolveReference(ctx, linkAttrName, linkTypes);
    }
    return res;
}//evaluate()

}//class GetElementByLinkAttrOfType
