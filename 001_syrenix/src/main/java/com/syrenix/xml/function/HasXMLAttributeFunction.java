/*
 * Boolean function "hasXMLAttribute" that asks an element's underlying AbstractXmlNode whether it
 * carries an attribute with the given name. The element is the generator context's current element
 * when only a name is given, or the first argument when there are two.
 */
package com.syrenix.xml.function;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.AbstractXmlNode;
import com.syrenix.xml.XmlConstants;
import com.syrenix.api.flexquery.BooleanExpression;

public final class HasXMLAttributeFunction extends BooleanExpression {

  private static final String functionName = "hasXMLAttribute";
  public HasXMLAttributeFunction() {
  }

  public static void register(FlexQueryRunner compileContext) {
    HasXMLAttributeFunction fun = new HasXMLAttributeFunction();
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
    // A null element, such as an absent current element, yields false instead of reaching
    // getDSMElement.
    if (element == null) return Boolean.FALSE;
    // The name is passed as evaluated, with no trimming, unlike the attribute-value functions. The
    // element's DSM element must be an AbstractXmlNode for the cast to succeed.
    return ((AbstractXmlNode)element.getDSMElement()).hasAttribute(attrName) ? Boolean.TRUE : Boolean.FALSE;
  }
}
