/*
 * Registers the QName function, which builds a QName from a namespace URI and a local name by
 * asking the XmlDSM of the current GOMContext. One instance serves two forms: the two-argument
 * form, which resolves against the context element, and the three-argument form, which resolves
 * against a given GOMElement. A second, anonymous instance serves the form whose third argument is
 * an Enumeration of elements and calls createQNameInElements. In every form both strings are
 * trimmed before the DSM call, and the DSM result is returned.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.QName;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDSM;

import java.util.Enumeration;

/**
  * Creates a QName from a pair of namespace URI and local name strings.
  */
public class QNameFunction extends FunctionBase {
  /**
   * The name of the function.
   */
  private final static String QNameName = "QName";

  /**
   * Declares QName.classRef as the result type for both instances, since the anonymous one
   * inherits this constructor.
   */
  public QNameFunction()  {
    super(QName.classRef);
  }

  /**
   * Registers the function in a function registry.
   *
   * @param funcRegistry
   *   the function registry.
   */
  public static void register(FunctionRegistry funcRegistry) {
    // This instance is bound to both the two-argument and the three-argument signatures, so
    // evaluate tells them apart by argumentCount.
    final FunctionBase func1 = new QNameFunction();
    funcRegistry.defineMethodWithDefault(func1, QNameName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { STRING_TYPE, STRING_TYPE }, new String[] { "namespaceURI", "localName" });
    funcRegistry.defineMethodWithDefault(func1, QNameName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { STRING_TYPE, STRING_TYPE, GOMElement.CLASS }, 
            new String[] { "namespaceURI", "localName", "contextElement" });

    // Overrides only evaluate, so this instance keeps the QName result type while serving the
    // Enumeration signature bound below.
    final FunctionBase func2 = new QNameFunction() {
      public Object evaluate(ExecutionContext context) throws SyreNixException {
        final GOMContext gomContext = (GOMContext) context.getContext();
        final XmlDSM xmlDsm = (XmlDSM) gomContext.getDsm();
        // Both strings are trimmed as in the base evaluate, so surrounding whitespace never
        // reaches the DSM.
        final String namespaceURI = ((String) arguments[0].evaluate(context)).trim();
        final String localName = ((String) arguments[1].evaluate(context)).trim();
        final Enumeration contextElements = (Enumeration) arguments[2].evaluate(context);
        return xmlDsm.createQNameInElements(namespaceURI, localName, contextElements);
      }
    };
    funcRegistry.defineMethodWithDefault(func2, QNameName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { STRING_TYPE, STRING_TYPE, ENUMERATION_TYPE }, 
            new String[] { "namespaceURI", "localName", "contextElements" });
  }

  /**
   * Evaluates the function in a certain context.
   *
   * @param context
   *   evaluation context.
   */
  public Object evaluate(ExecutionContext context) throws SyreNixException {
    final GOMContext gomContext = (GOMContext) context.getContext();
    final XmlDSM xmlDsm = (XmlDSM) gomContext.getDsm();
    final String namespaceURI = ((String) arguments[0].evaluate(context)).trim();
    final String localName = ((String) arguments[1].evaluate(context)).trim();
    // With two arguments the QName is built against the GOMContext's context element; with three,
    // against the evaluated contextElement argument.
    return (argumentCount == 2) ? xmlDsm.createQName(namespaceURI, localName, gomContext.getContextElement()) 
        : xmlDsm.createQName(namespaceURI, localName, (GOMElement) arguments[2].evaluate(context));
  }
}
