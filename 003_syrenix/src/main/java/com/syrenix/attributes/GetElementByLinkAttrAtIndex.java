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
 * The function 'getElementByLinkAttr'. Returns an element referenced by a link attribute of the specified element by its index.
 * Extracts a given link attribute of the element passed in the 'element' argument and selects
 * the element referenced at the given 'index' position. If the 'elementTypeSpec' argument is specified,
 * it is used to filter referenced elements by type.
 * @see GetElementByLinkAttrOfType
 * @see GetElementByLinkAttrAtIndexInContext
*/

public final class GetElementByLinkAttrAtIndex extends ElementMapFunctionBase {

/** The name of the function: ({@value}). */
private final static String FUNCTION_NAME = "getElementByLinkAttr";

/** Registers the function at the specified function registry. */
public static void register(FunctionRegistry funcReg) {
    // One instance serves both signatures. An argCount of 4 marks the form with an element type
    // specification at index 3.
    GetElementByLinkAttrAtIndex f = new GetElementByLinkAttrAtIndex();
    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
                TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { GOMElement.CLASS, STRING_TYPE, INTEGER_TYPE },
                new String[] { "element", "linkAttrName", "index" });
    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
                TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { GOMElement.CLASS, STRING_TYPE, INTEGER_TYPE, STRING_TYPE },
                new String[] { "element", "linkAttrName", "index", "elementTypeSpec" });
}//register()
        
        
/**
 * Type filter parsed once in prepare when the specification is constant. It stays null when there
 * is no specification or no type registry was available.
 */
private DocElementType[] linkTypes = null;

/** Constructor. */
public GetElementByLinkAttrAtIndex() { super(); }

/** Overrides the superclass method. Prepares the function for execution. */
public FlexQuery bind(ExecutionContext ctx) throws FlexQueryException {
    if (argumentCount == 4) {
        FlexQuery query3 = arguments[3];
        if (query3.isConstant()) { // pre-compile the element type specification
            ElementTypeRegistry typeReg = (ElementTypeRegistry) ctx.getResult();
            // Without a type registry nothing is cached here, and evaluate parses the
            // specification on every call from the element's own type source.
            if (typeReg != null) {
                try {
                    String linkTypeSpec = (String) query3.evaluate(ctx);
                    linkTypes = typeReg.parseElementTypesDefault(linkTypeSpec);
                }
                catch (SyreNixException ex) {
                    // Parse errors surface at preparation time, tagged with the description of the
                    // specification argument.
                    throw new FlexQueryException(ex, query3.getDescriptor());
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
    // A null element yields null, and the name, index and type arguments are not evaluated.
    if (elem != null) {
        linkAttrName = (String) arguments[1].evaluate(ectx);
        int index = evaluateInt(ectx, 2);
        linkTypes = this.linkTypes;
        // With four arguments, a null cached filter means the specification was not constant or no
        // registry was available, so it is parsed now.
        if (argumentCount == 4 && linkTypes == null) {
            String linkTypeSpec = (String) arguments[3].evaluate(ectx);
            linkTypes = elem.getTypeSource().parseElementTypesDefault(linkTypeSpec);
        }
        // linkTypes is null when no specification was given.
        res = elem.resolveReferenceAt(ctx, linkAttrName, index, linkTypes);
        
    }
    return res;
}//evaluate()

}//class GetElementByLinkAttrAtIndex
