package com.syrenix.attributes;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.DelegatingQuery;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.api.SyreNixException;

/**
 * The function 'getAttrValue'. Returns the value of an element's attribute.
 * Extracts when evaluated a given attribute value of a given element and returns it.
 * @see GetAttr
 * @see GetAttrStringValue
 * @see GetAttrBooleanValue
 *
*/

public final class GetAttrValue extends FunctionBase {

/** The name of the function: ({@value}). */
private final static String FUNCTION_NAME = "getAttrValue";

/** Registers the function at the specified function registry. */
public static void register(FunctionRegistry funcReg) {

    GetAttrValue f;
   
    // One instance serves both signatures. The attribute name is always the last argument.
    f = new GetAttrValue();
    
    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
        TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE },
        new String[] { "attrName" });

    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
        TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { GOMElement.CLASS, STRING_TYPE },
        new String[] { "element", "attrName" });
   
}//register()


/** Constructor. */
public GetAttrValue() {}


/** 
  * Overrides the superclass method. In case of a constant (string) value of the attribute name,
  * creates a specialized query that uses the predefined attribute name.
  * Otherwise returns the function itself.   
  */
public FlexQuery bind(ExecutionContext ctx) throws FlexQueryException {
    FlexQuery nameQuery = arguments[argumentCount - 1];
    // A non-constant name keeps this generic function, which evaluates and trims the name on every
    // call.
    if (!nameQuery.isConstant()) return this;
    String attrName;
    try {
        attrName = (String) nameQuery.evaluate(ctx);
        // Trimming once here spares the specialized query any per-call work on the name.
        attrName = attrName.trim();
    }
    catch (SyreNixException ex) {
        throw new FlexQueryException(ex, nameQuery.getDescriptor());
    }
    // A null element query makes the specialized query use the current element.
    FlexQuery elemQuery = argumentCount > 1? arguments[0] : null; 
    return new AttrValue(attrName, elemQuery);
} 

/** The specialized query with a predefined attribute name. */
private static final class AttrValue extends DelegatingQuery 
{
    /**
     * Null means the current element is used.
     */
    private FlexQuery elementQuery;
    
    AttrValue(String attrName, FlexQuery elementQuery) {
        super(attrName);
        this.elementQuery = elementQuery;
    }

    public Object evaluate(ExecutionContext ectx) throws SyreNixException {
        GeneratorContext ctx = (GeneratorContext) ectx.getContext();
        ElementNode elem;
        if (elementQuery != null) {
            elem = (ElementNode) elementQuery.evaluate(ectx);
            // A null explicit element yields null.
            if (elem == null) return null;
        }
        else {
            elem = ctx.getCurrentElement();
        }
        // Reads the value under the name fixed at preparation.
        return getValue(elem, ctx);
    }
} 

public Object evaluate(ExecutionContext ectx) throws SyreNixException {
	// Determine the context element
    GeneratorContext ctx = (GeneratorContext) ectx.getContext();
    ElementNode elem;
    String attrName;
    if (argumentCount == 1) {
        elem = ctx.getCurrentElement();
        attrName = (String) arguments[0].evaluate(ectx);
    }
    else {
        elem = (ElementNode) arguments[0].evaluate(ectx);
        // A null explicit element yields null, and the name argument is not evaluated.
        if (elem == null) return null;
        attrName = (String) arguments[1].evaluate(ectx);
    }
    // Blanks around the name are ignored, so " id " reads the same attribute as "id".
    return elem.getAttributeValue(ctx, attrName.trim());
}//evaluate()
   
 
}//class GetAttrValue
