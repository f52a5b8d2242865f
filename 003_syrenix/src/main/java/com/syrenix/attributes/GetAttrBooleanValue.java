package com.syrenix.attributes;

import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.generator.DelegatingQuery;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.api.SyreNixException;

/**
 * The function 'getAttrBooleanValue'. Returns a 'boolean' value 
 * of an element's attribute.
 * Extracts when evaluated a given attribute value of a given element and converts it to Boolean.
 * @see GetAttr
 * @see GetAttrValue
 * @see GetAttrStringValue
 *      
*/

public final class GetAttrBooleanValue extends BooleanFunctionBase {

/** The name of the function: ({@value}). */
private final static String FUNCTION_NAME = "getAttrBooleanValue";

/** Registers the function at the specified function registry. */
public static void register(FunctionRegistry funcReg) {

    GetAttrBooleanValue f;
   
    // One instance serves both signatures. An argCount of 1 means the current element is used.
    f = new GetAttrBooleanValue();
    
    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
        TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE },
        new String[] { "attrName" });

    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
        TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { GOMElement.CLASS, STRING_TYPE },
        new String[] { "element", "attrName" });
   
}//register()


/** Constructor. */
public GetAttrBooleanValue() {}



/** 
  * Overrides the superclass method. In case of a constant (string) value of the attribute name,
  * creates a specialized query that uses the predefined attribute name.
  * Otherwise returns the function itself.   
  */
public FlexQuery bind(ExecutionContext ctx) throws FlexQueryException {
    // The name is the last argument in both forms, so argCount - 1 finds it with or without an
    // element argument.
    FlexQuery nameQuery = arguments[argumentCount - 1];
    // A non-constant name keeps this generic function, which evaluates and trims the name on every
    // call.
    if (!nameQuery.isConstant()) return this;
    String attrName;
    try {
        attrName = (String) nameQuery.evaluate(ctx);
        // Trimmed once here, so the specialized query never trims again. For example, " flag "
        // becomes "flag".
        attrName = attrName.trim();
    }
    catch (SyreNixException ex) {
        throw new FlexQueryException(ex, nameQuery.getDescriptor());
    }
    // A null element query tells the specialized query to use the current element.
    FlexQuery elemQuery = argumentCount > 1? arguments[0] : null; 
    return new BooleanAttrValue(attrName, elemQuery);
} 

/** The specialized query with a predefined attribute name. */
private static final class BooleanAttrValue extends DelegatingQuery 
{
    private FlexQuery elementQuery;
    
    BooleanAttrValue(String attrName, FlexQuery elementQuery) {
        super(attrName);
        this.elementQuery = elementQuery;
    }

    /**
     * Reports a boolean result type, matching the function this query replaces.
     */
    public Class getQueryClass() { return TypeCodes.BOOLEAN_TYPE; }
    
    public Object evaluate(ExecutionContext ectx) throws SyreNixException {
        GeneratorContext ctx = (GeneratorContext) ectx.getContext();
        ElementNode elem;
        if (elementQuery != null) {
            elem = (ElementNode) elementQuery.evaluate(ectx);
            // A null explicit element yields FALSE, as in the generic form.
            if (elem == null) return Boolean.FALSE;
        }
        else {
            elem = ctx.getCurrentElement();
        }
        return ArrayUtil.toBoolean(getValue(elem, ctx));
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
        // A null explicit element yields FALSE, and the name argument is not evaluated.
        if (elem == null) return Boolean.FALSE;
        attrName = (String) arguments[1].evaluate(ectx);
    }
    // Blanks around the name are ignored, so " flag " reads the same attribute as "flag".
    return ArrayUtil.toBoolean(elem.getAttributeValue(ctx, attrName.trim()));

}//evaluate()
 
}//class GetAttrBooleanValue
