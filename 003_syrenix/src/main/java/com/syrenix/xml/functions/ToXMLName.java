package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDSM;

import java.util.Enumeration;

/**
* Formats a pair of namespace URI and local name strings
* in the same way as they will be stored in XML document.
*/
public class ToXMLName extends KeyedFunctionBase {
  /**
   * The name of the function.
   */
  private final static String toXMLNameName = "toXMLName";

  /**
   * Registers the function in a function registry.
   *
   * @param funcRegistry
   *   the function registry.
   */
  public static void register(FunctionRegistry funcRegistry) {
    // One instance serves both the two- and three-argument forms; with two arguments the context
    // element is used.
    final ToXMLName func1 = new ToXMLName();
    funcRegistry.defineMethodWithDefault(func1, toXMLNameName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { STRING_TYPE, STRING_TYPE }, new String[] { "namespaceURI", "localName" });
    funcRegistry.defineMethodWithDefault(func1, toXMLNameName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { STRING_TYPE, STRING_TYPE, GOMElement.CLASS }, 
            new String[] { "namespaceURI", "localName", "contextElement" });

    // The enumeration form needs its own evaluate, so it is a separate instance registered under
    // the same name.
    final ToXMLName func2 = new ToXMLName() {
      public Object evaluate(ExecutionContext context) throws SyreNixException {
        final GOMContext gomContext = (GOMContext) context.getContext();
        final XmlDSM xmlDsm = (XmlDSM) gomContext.getDsm();
        final String namespaceURI = ((String) arguments[0].evaluate(context)).trim();
        final String localName = ((String) arguments[1].evaluate(context)).trim();
        final Enumeration contextElements = (Enumeration) arguments[2].evaluate(context);
        // The output form follows XMLNameFormFunction.currentNameForm, which is read each time the
        // function is evaluated.
        return xmlDsm.formatNameInElements(namespaceURI, localName, contextElements,
            XMLNameFormFunction.currentNameForm);
      }
    };
    funcRegistry.defineMethodWithDefault(func2, toXMLNameName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { STRING_TYPE, STRING_TYPE, ENUMERATION_TYPE }, 
            new String[] { "namespaceURI", "localName", "contextElements" });
  }

  /**
   * Evaluates the function in a certain context.
   */
  public Object evaluate(ExecutionContext context) throws SyreNixException {
    final GOMContext gomContext = (GOMContext) context.getContext();
    final XmlDSM xmlDsm = (XmlDSM) gomContext.getDsm();
    // Both arguments must be non-null strings; they are trimmed before formatting.
    final String namespaceURI = ((String) arguments[0].evaluate(context)).trim();
    final String localName = ((String) arguments[1].evaluate(context)).trim();
    // Two arguments mean no element was given, so the context element supplies the scope.
    final GOMElement contextElement = (argumentCount == 2)  ? gomContext.getContextElement()
        : (GOMElement) arguments[2].evaluate(context);

    return xmlDsm.formatName(namespaceURI, localName, contextElement, XMLNameFormFunction.currentNameForm);
  }
}
