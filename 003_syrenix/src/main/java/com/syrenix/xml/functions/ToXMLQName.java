package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.QName;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDSM;

import java.util.Enumeration;

/**
* Formats a QName pair of namespace URI and local name strings
* in the same way as they will be stored in XML document.
* This function can be used instead of {@link ToXMLName} if
* an input name is specified as a single QName value.
*/
public class ToXMLQName extends KeyedFunctionBase {
  /**
   * Names of the function.
   */
  private final static String[] toXMLQNameNames = new String[] { "toXMLName", "makeQualifiedName" };
  private final static int[] argumentIndexes = { 0, 1 };

  /**
   * Registers the function in a function registry.
   *
   * @param funcRegistry
   *   the function registry.
   */
  public static void register(FunctionRegistry funcRegistry) {
    // Every overload is registered under both toXMLName and makeQualifiedName. ToXMLName also uses
    // toXMLName with string arguments; the argument types tell the two apart.
    final ToXMLQName func1 = new ToXMLQName();
    funcRegistry.defineMethods(func1, toXMLQNameNames, XmlConstants.REQUIRED_CLASSES,
        new Class[] { QName.classRef }, new String[] { "qName" }, argumentIndexes);
    funcRegistry.defineMethods(func1, toXMLQNameNames, XmlConstants.REQUIRED_CLASSES,
        new Class[] { QName.classRef, GOMElement.CLASS }, 
            new String[] { "qName", "contextElement" }, argumentIndexes);

    // The enumeration form needs its own evaluate, so it is a separate instance registered under
    // the same aliases.
    final ToXMLQName func2 = new ToXMLQName() {
      public Object evaluate(ExecutionContext context) throws SyreNixException {
        final GOMContext gomContext = (GOMContext) context.getContext();
        final XmlDSM xmlDsm = (XmlDSM) gomContext.getDsm();
        final QName qName = (QName) arguments[0].evaluate(context);
        final Enumeration contextElements = (Enumeration) arguments[1].evaluate(context);
        // The output form follows XMLNameFormFunction.currentNameForm, which is read each time the
        // function is evaluated.
        return xmlDsm.formatQNameInElements(qName, contextElements, XMLNameFormFunction.currentNameForm);
      }
    };
    funcRegistry.defineMethods(func2, toXMLQNameNames, XmlConstants.REQUIRED_CLASSES,
        new Class[] { QName.classRef, ENUMERATION_TYPE }, 
            new String[] { "qName", "contextElements" }, argumentIndexes);
  }

  /**
   * Evaluates the function in a certain context.
   */
  public Object evaluate(ExecutionContext context) throws SyreNixException {
    final GOMContext gomContext = (GOMContext) context.getContext();
    final XmlDSM xmlDsm = (XmlDSM) gomContext.getDsm();
    final QName qName = (QName) arguments[0].evaluate(context);
    // With one argument the context element supplies the scope for formatting.
    final GOMElement contextElement = (argumentCount == 1)  
        ? gomContext.getContextElement() : (GOMElement) arguments[1].evaluate(context);
    return xmlDsm.formatQName(qName, contextElement, XMLNameFormFunction.currentNameForm);
  }
}
