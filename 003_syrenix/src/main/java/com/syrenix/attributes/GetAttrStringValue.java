package com.syrenix.attributes;

import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.compiler.TypeUtils;
import com.syrenix.generator.DelegatingQuery;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.api.SyreNixException;

/**
 * The function 'getAttrStringValue'. Returns a string value 
 * of an element's attribute.
 * Extracts when evaluated a given attribute value of a given element and converts it to a display string.
 * @see GetAttr
 * @see GetAttrValue
 * @see GetAttrBooleanValue
 *
*/

public final class GetAttrStringValue extends KeyedFunctionBase {

/** The name of the function: ({@value}). */
private final static String FUNCTION_NAME = "getAttrStringValue";

/** Registers the function at the specified function registry. */
public static void register(FunctionRegistry funcReg) {

    GetAttrStringValue f;
   
    // One instance serves both signatures. The attribute name is always the last argument.
    f = new GetAttrStringValue();
    
    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
        TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE },
        new String[] { "attrName" });

    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
        TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { GOMElement.CLASS, STRING_TYPE },
        new String[] { "element", "attrName" });
   
}//register()


/** Constructor. */
public GetAttrStringValue() {}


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
        // Trimmed once here, so the specialized query uses the name as is. For example, " title "
        // becomes "title".
        attrName = attrName.trim();
    }
    catch (SyreNixException ex) {
        throw new FlexQueryException(ex, nameQuery.getDescriptor());
    }
    // A null element query makes the specialized query use the current element.
    FlexQuery elemQuery = argumentCount > 1? arguments[0] : null; 
    return new StringAttrValue(attrName, elemQuery);
} 

/** The specialized query with a predefined attribute name. */
private static final class StringAttrValue extends DelegatingQuery 
{
    private FlexQuery elementQuery;
    
    StringAttrValue(String attrName, FlexQuery elementQuery) {
        super(attrName);
        this.elementQuery = elementQuery;
    }

    /**
     * Reports a string result type, matching the function this query replaces.
     */
    public Class getQueryClass() { return TypeCodes.STRING_TYPE; }

    public Object evaluate(ExecutionContext ectx) throws SyreNixException {
        GeneratorContext ctx = (GeneratorContext) ectx.getContext();
        ElementNode elem;
        if (elementQuery != null) {
            elem = (ElementNode) elementQuery.evaluate(ectx);
            // As in the generic form, a null explicit element yields an empty string.
            if (elem == null) return StringUtils.EMPTY;
        }
        else {
            elem = ctx.getCurrentElement();
        }
        // The raw attribute value is converted to its display string.
        return TypeUtils.toDisplayString(getValue(elem, ctx));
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
        // A null explicit element yields an empty string rather than null, and the name argument
        // is not evaluated.
        if (elem == null) return StringUtils.EMPTY;
        attrName = (String) arguments[1].evaluate(ectx);
    }
    Object value = elem.getAttributeValue(ctx, attrName.trim());
    // The value is converted to its display string rather than returned raw, which is what sets
    // this apart from getAttrValue.
    return TypeUtils.toDisplayString(value);
} 


}//class GetAttrStringValue
