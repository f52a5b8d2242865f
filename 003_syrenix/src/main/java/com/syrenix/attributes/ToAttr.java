package com.syrenix.attributes;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.api.SyreNixException;

/**
 * The function 'toAttr'. Returns the specified object if it is an attribute,
 * otherwise returns null.
 * @see CreateAttr
 * @see SetServiceAttr
*/

public final class ToAttr extends FunctionBase {

/** Registers the function at the specified function registry. */
public static void register(FunctionRegistry funcReg) {

    ToAttr f;
   
    f = new ToAttr();
    
    // The single argument accepts any object type, so the attribute check happens only at
    // evaluation.
    funcReg.defineMethodWithDefault(f, "toAttr",
        TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { OBJECT_TYPE },
        new String[] { "obj" });
   
}//register()

    
public Object evaluate(ExecutionContext ectx) throws SyreNixException {
    Object obj =  arguments[0].evaluate(ectx);
    // Any non-attribute, including null, yields null, so the result can be tested directly.
    return (obj instanceof GOMAttribute)? obj : null;
}

}//class ToAttr
