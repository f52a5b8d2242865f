/*
 * Function "getNSByPrefix" that passes a namespace prefix to XmlDsm.lookupAttributeOrEmpty and
 * returns that call's result. The scope is a given element, an element array, or, with one
 * argument, the generator's current element. A single instance is bound under three signatures,
 * and evaluate tells them apart only by argumentCount.
 */
package com.syrenix.xml.function;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.XmlDsm;
import com.syrenix.xml.XmlConstants;
import com.syrenix.api.flexquery.ExpressionNode;

public final class GetNSByPrefixFunction extends ExpressionNode {

  private static final String functionName = "getNSByPrefix";
  public GetNSByPrefixFunction() {
  }

  public static void register(FlexQueryRunner compileContext) {
    GetNSByPrefixFunction fun = new GetNSByPrefixFunction();
    compileContext.bind(fun,
        functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { stringClass },
        new String[] { "prefix" });
    compileContext.bind(fun,
        functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { stringClass, GOMElement.CLASS },
        new String[] { "prefix", "contextElement" });
    compileContext.bind(fun,
        functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { stringClass, elementArrayClass },
        new String[] { "prefix", "contextElements" });
  }

  public Object evaluate(ExecutionContext context) throws SyreNixException {
    GOMContext genContext = (GOMContext)context.getContext();
    XmlDsm dsm = (XmlDsm) genContext.getDSM();
    // The prefix is trimmed before lookup, so " xs " and "xs" are looked up alike. The scope
    // argument is passed uncast and may be one element or an array.
    String prefix = ((String) arguments[0].evaluate(context)).trim();
    return dsm.lookupAttributeOrEmpty(
        argumentCount == 1 ? (Object)genContext.getContextElement() : arguments[1].evaluate(context), 
        prefix);
  }
}
