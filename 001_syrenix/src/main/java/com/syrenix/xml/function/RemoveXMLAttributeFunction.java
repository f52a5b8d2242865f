/*
 * Function "removeXMLAttribute" that removes a named attribute from an element's underlying
 * AbstractXmlNode and returns whatever removeAttribute returns. With one argument it acts on the
 * generator context's current element, and with two on the first argument.
 */
package com.syrenix.xml.function;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.AbstractXmlNode;
import com.syrenix.xml.XmlConstants;
import com.syrenix.api.flexquery.ExpressionNode;

public final class RemoveXMLAttributeFunction extends ExpressionNode {

  private static final String functionName = "removeXMLAttribute";
  public RemoveXMLAttributeFunction() {
  }

  public static void register(FlexQueryRunner compileContext) {
    RemoveXMLAttributeFunction fun = new RemoveXMLAttributeFunction();
    compileContext.bind(fun, functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { stringClass }, new String[] { "attrName" });
    compileContext.bind(fun, functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { GOMElement.CLASS, stringClass }, new String[] { "element", "attrName" });
  }

  public Object evaluate(ExecutionContext context) throws SyreNixException {
    GOMElement element;
    String attrName;
    if (argumentCount == 1) {
      element = ((GOMContext)context.getContext()).getContextElement();
      attrName = (String) arguments[0].evaluate(context);
    }
    else {
      element = (GOMElement) arguments[0].evaluate(context);
      attrName = (String) arguments[1].evaluate(context);
    }
    // A null element gives null and removes nothing. The name is passed as evaluated, without the
    // trimming that the attribute-value functions apply.
    return element != null ? ((AbstractXmlNode)element.getDSMElement()).removeAttribute(attrName) : null;
  }
}
