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
 * The function 'setServiceAttr'. Stores the specified object at an element
 * as a service attribute with the specified name and returns the result of storing it.
 * @see RemoveServiceAttr
*/

public final class SetServiceAttr extends FunctionBase 
{
    
/** The name of the function: ({@value}). */
private final static String FUNCTION_NAME = "setServiceAttr";

/** Registers the function at the specified function registry. */
public static void register(FunctionRegistry funcReg) {
    SetServiceAttr f;
    f = new SetServiceAttr();
    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
        TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE, OBJECT_TYPE },
        new String[] { "attrName", "value" });
    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
        TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { GOMElement.CLASS, STRING_TYPE, OBJECT_TYPE },
        new String[] { "element", "attrName", "value" });
}

/**
 * Name fixed at preparation when the name argument is constant, already trimmed. Null means
 * evaluate reads the argument on every call.
 */
private String serviceAttrName = null;

/** Overrides the superclass method. Precomputes a constant attribute name. */
public FlexQuery bind(ExecutionContext ctx) throws FlexQueryException {
    // The name is second to last in both forms, because the value always comes last.
    FlexQuery nameQuery = arguments[argumentCount - 2];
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
    Object data;
    if (argumentCount == 2) {
        GeneratorContext ctx = (GeneratorContext) ectx.getContext();
        elem = ctx.getCurrentElement();
        // A cached name takes precedence, and the name argument is then not evaluated.
        attrName = serviceAttrName != null ? serviceAttrName : (String) arguments[0].evaluate(ectx);
        attrName = attrName.trim();
        // The value is evaluated after the name and passed on as given, null included.
        data = arguments[1].evaluate(ectx); 
    }
    else {
        elem = (ElementNode) arguments[0].evaluate(ectx);
        // A null explicit element yields null. Neither the name nor the value argument is
        // evaluated, so any side effects of the value expression do not happen.
        if (elem == null) return null;
        attrName = serviceAttrName != null ? serviceAttrName : (String) arguments[1].evaluate(ectx);
        attrName = attrName.trim();
        data = arguments[2].evaluate(ectx); 
    }
    // Stored in the element's user data under the trimmed name. The result is whatever putUserData
    // returns.
    return elem.putUserData(attrName, data);
}//evaluate()
 
}//class SetServiceAttr
