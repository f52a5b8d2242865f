/*
 * Element-generating function "StubXMLElement" that asks the XmlDsm for a pseudo element tied to
 * some element and wraps it with GOMContext.createElement. It is bound twice: with no parameters,
 * passing null for both the type and name arrays, and with a single element parameter.
 */
package com.syrenix.xml.function;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.XmlDsm;
import com.syrenix.xml.XmlConstants;
import com.syrenix.api.generator.AbstractElementGenerator;

public final class StubXMLElementFunction extends AbstractElementGenerator {

  private static final String functionName = "StubXMLElement";
  public StubXMLElementFunction() {
  }

  public static void register(FlexQueryRunner compileContext) {
    StubXMLElementFunction fun = new StubXMLElementFunction();
    compileContext.bind(fun, functionName, XmlConstants.REQUIRED_CLASSES, null, null);
    compileContext.bind(fun, functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { GOMElement.CLASS }, new String[] { "contextElement" });
  }

  public Object evaluate(ExecutionContext context) throws SyreNixException {
    GOMContext genContext = (GOMContext)context.getContext();
    XmlDsm dsm = (XmlDsm) genContext.getDSM();
    // argumentCount > 0 picks out the one-element binding. With no arguments, the generator
    // context's current element is used instead.
    return genContext.createElement(dsm.getPseudoElement(argumentCount > 0 
        ? (GOMElement)evaluateArgument(context, 0) : genContext.getContextElement()));
  }
}
