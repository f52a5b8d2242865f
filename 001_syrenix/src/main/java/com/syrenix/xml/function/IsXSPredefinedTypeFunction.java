package com.syrenix.xml.function;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunction;
import com.syrenix.api.flexquery.EvalContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.xml.Impl;
import com.syrenix.xml.QualifiedName;
import com.syrenix.xml.XmlFunctions;

/**
 * Boolean function isXSPredefinedType: wraps Impl.isSchemaType for a single qualified-name
 * argument.
 */
public final class IsXSPredefinedTypeFunction extends BooleanFunction {

  public IsXSPredefinedTypeFunction() {
  }

  public static void register(FunctionRegistry compileContext) {
    compileContext.addFunction(new IsXSPredefinedTypeFunction(), "isXSPredefinedType", XmlFunctions.constructorArgTypes,
        new Class[] { QualifiedName.nodeClass }, new String[] { "qName" });
  }

  public Object evaluate(EvalContext context) throws SyreNixException {
    // Boolean.TRUE or Boolean.FALSE is returned, never a new Boolean.
    return Impl.isSchemaType((QualifiedName) arguments[0].evaluate(context)) ? Boolean.TRUE : Boolean.FALSE;
  }
}
