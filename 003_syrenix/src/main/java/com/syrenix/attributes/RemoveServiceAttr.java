package com.syrenix.attributes;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.api.SyreNixException;

/**
 * The function 'removeServiceAttr'. Removes an element's service attribute
 * with the specified name and returns the result of the removal.
 * @see SetServiceAttr
*/

public final class RemoveServiceAttr extends FunctionBase 
{
    
/** The name of the function: ({@value}). */
private final static String FUNCTION_NAME = "removeServiceAttr";

/** Registers the function at the specified function registry. */
public static void register(FunctionRegistry funcReg) {
    RemoveServiceAttr f;
    f = new RemoveServiceAttr();
    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
        TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE },
        new String[] { "attrName" });
    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
        TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { GOMElement.CLASS, STRING_TYPE },
        new String[] { "element", "attrName" });
}

/**
 * Name fixed at preparation when the name argument is constant, already trimmed. Null means
 * evaluate reads the argument on every call.
 */
private String serviceAttrName = null;

/** Overrides the superclass method. Precomputes a constant attribute name. */
public FlexQuery bind(ExecutionContext ctx) throws FlexQueryException {
    // The name is the last argument in both forms.
    FlexQuery nameQuery = arguments[argumentCount - 1];
    if (!nameQuery.isConstant()) return this;
    try {
        serviceAttrName = (String) nameQuery.evaluate(ctx);
        serviceAttrName = serviceAttrName.trim();
    }
    catch (SyreNixException ex) {
        throw new FlexQueryException(ex, nameQuery.getDescriptor());
    }
    return this;
}

public Object evaluate(ExecutionContext ectx) throws SyreNixException {
    // Determine the context element
    ElementNode elem;
    String attrName;
    if (argumentCount == 1) {
        GeneratorContext ctx = (GeneratorContext) ectx.getContext();
        elem = ctx.getCurrentElement();
        // A cached name takes precedence, and the argument is then not evaluated.
        attrName = serviceAttrName != null ? serviceAttrName : (String) arguments[0].evaluate(ectx);
        attrName = attrName.trim();
    }
    else {
        elem = (ElementNode) arguments[0].evaluate(ectx);
        // A null explicit element yields null, and nothing is removed.
        if (elem == null) return null;
        attrName = serviceAttrName != null ? serviceAttrName : (String) arguments[1].evaluate(ectx);
        attrName = attrName.trim();
    }
    // Service attributes live in the element's user data, keyed by the trimmed name. The result is
    // whatever removeUserData returns.
    return elem.removeUserData(attrName);
}//evaluate()
 
}//class RemoveServiceAttr
