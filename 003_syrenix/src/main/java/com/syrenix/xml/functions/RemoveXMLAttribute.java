/*
 * Registers removeXMLAttribute with two forms: one takes only a name and uses the GOMContext's
 * context element, the other takes an element and a name. evaluate picks the element and returns
 * what resolveInterface gives for the name on that element's XmlSchemaNode. A null element yields
 * null.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlSchemaNode;

/**
* Removes an XML attribute from a specified XML element.
*/
public final class RemoveXMLAttribute extends KeyedFunctionBase {
  /**
   * The name of the function.
   */
  private final static String removeXMLAttributeName = "removeXMLAttribute";


  /**
   * Registers the function in a function registry.
   *
   * @param funcRegistry
   *   the function registry.
   */
  public static void register(FunctionRegistry funcRegistry) {
    // A single instance is bound to both signatures, and evaluate tells them apart by
    // argumentCount.
    final RemoveXMLAttribute func = new RemoveXMLAttribute();
    funcRegistry.defineMethodWithDefault(func, removeXMLAttributeName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { STRING_TYPE }, new String[] { "attrName" });
    funcRegistry.defineMethodWithDefault(func, removeXMLAttributeName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { GOMElement.CLASS, STRING_TYPE }, new String[] { "element", "attrName" });
  }

  /**
   * Evaluates the function in a certain context.
   *
   * @param context
   *   evaluation context.
   */
  public Object evaluate(ExecutionContext context) throws SyreNixException {
    final GOMElement element;
    final String attrName;
    // The context is cast to GOMContext only in the one-argument form, where it supplies the
    // element.
    if (argumentCount == 1) {
      final GOMContext gomContext = (GOMContext) context.getContext();
      element = gomContext.getContextElement();
      attrName = (String) arguments[0].evaluate(context);
    } else {
      element = (GOMElement) arguments[0].evaluate(context);
      attrName = (String) arguments[1].evaluate(context);
    }

    if (element != null) {
      final XmlSchemaNode dsmElement = (XmlSchemaNode) element.getDSMElement();
      // The name is passed on as evaluated; unlike the QName functions, this one does not trim it.
      return dsmElement.resolveInterface(attrName);
    } else
      return null;
  }
}
