package com.syrenix.attributes;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.api.SyreNixException;

/**
 * The function 'getAttr'. Returns an element's attribute.
 * Returns the attribute with a given name found at 
 * a given element (or the current element in the generator context).
 * @see GetAttrValue
 * @see GetAttrStringValue
 * @see GetAttrBooleanValue
 *
*/

public final class GetAttr extends FunctionBase {

/** The name of the function: ({@value}). */
private final static String FUNCTION_NAME = "getAttr";

/** Registers the function at the specified function registry. */
public static void register(FunctionRegistry funcReg) {

    GetAttr f;
   
    // One instance serves both signatures. An argCount of 1 means the current element is used.
    f = new GetAttr();
    
    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
        TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE },
        new String[] { "attrName" });

    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
        TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { GOMElement.CLASS, STRING_TYPE },
        new String[] { "element", "attrName" });
   
}//register()

    
public Object evaluate(ExecutionContext ectx) throws SyreNixException {

	// Determine the context element
    ElementNode elem;
    String attrName;
    if (this.argumentCount == 1) {
        GeneratorContext ctx0 = (GeneratorContext) ectx.getContext();
        elem = ctx0.getCurrentElement();
        attrName = (String) arguments[0].evaluate(ectx);
    }
    else {
        elem = (ElementNode) arguments[0].evaluate(ectx);
        // A null explicit element yields null, and the name argument is not evaluated.
        if (elem == null) return null;
        attrName = (String) arguments[1].evaluate(ectx);
	}

	// Extract the attribute with the given name from the element
    attrName = attrName.trim();
    // Returns the attribute object itself, not its value. The name was trimmed first, so " id "
    // looks up the same attribute as "id".
    return elem.findAttribute(attrName);

}//evaluate()
 
 
}//class GetAttr
