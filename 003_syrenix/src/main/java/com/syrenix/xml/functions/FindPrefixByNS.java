/*
 * Registers a function, under the names findPrefixByNS and getPrefixByNS, that asks the XmlDSM of
 * the current GOMContext for the prefix that declares a given namespace URI. One instance serves
 * two forms: with only the URI, the lookup starts from the context element; with a second
 * argument, it starts from a given GOMElement. A second, anonymous instance serves a third form
 * that takes an Enumeration of elements. Every form trims the URI first and returns the DSM
 * lookup's result unchanged.
 */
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
* Searches DSM for an element that declares specified
* namespace URI, returns prefix used by the element to 
* declare the URI.
*/
public class FindPrefixByNS extends KeyedFunctionBase {
  /**
   * Names of the function.
   */
  private final static String[] findPrefixNames = new String[] { "findPrefixByNS", "getPrefixByNS" };
  /**
   * Passed unchanged, together with the two names, to each defineMethods call below.
   */
  private final static int[] findPrefixIndexes = { 0, 1 };

  /**
   * Registers the function in a function registry.
   *
   * @param funcRegistry
   *   the function registry.
   */
  public static void register(FunctionRegistry funcRegistry) {
    // This one instance is bound to both the one-argument and the two-argument signatures, so
    // evaluate must tell them apart by argumentCount.
    final FindPrefixByNS func1 = new FindPrefixByNS();
    funcRegistry.defineMethods(func1, findPrefixNames, XmlConstants.REQUIRED_CLASSES,
        new Class[] { STRING_TYPE }, new String[] { "namespaceURI" }, findPrefixIndexes);
    funcRegistry.defineMethods(func1, findPrefixNames, XmlConstants.REQUIRED_CLASSES,
        new Class[] { STRING_TYPE, GOMElement.CLASS }, 
            new String[] { "namespaceURI", "contextElement" }, findPrefixIndexes);

    // A separate instance whose evaluate serves only the Enumeration signature bound below,
    // handing all candidate elements to lookupNamespaceInElements.
    final FindPrefixByNS func2 = new FindPrefixByNS() {
      public Object evaluate(ExecutionContext context) throws SyreNixException {
        final GOMContext gomContext = (GOMContext) context.getContext();
        final XmlDSM xmlDsm = (XmlDSM) gomContext.getDsm();
        // Trimming here matches the base evaluate, so surrounding whitespace in the URI never
        // affects which prefix is found.
        final String namespaceURI = ((String) arguments[0].evaluate(context)).trim();
        final Enumeration contextElements = (Enumeration) arguments[1].evaluate(context);
        return xmlDsm.lookupNamespaceInElements(namespaceURI, contextElements);
      }
    };
    funcRegistry.defineMethods(func2, findPrefixNames, XmlConstants.REQUIRED_CLASSES,
        new Class[] { STRING_TYPE, ENUMERATION_TYPE }, 
            new String[] { "namespaceURI", "contextElements" }, findPrefixIndexes);
  }

  /**
   * Evaluates the function in a certain context.
   */
  public Object evaluate(ExecutionContext context) throws SyreNixException {
    final GOMContext gomContext = (GOMContext) context.getContext();
    final XmlDSM xmlDsm = (XmlDSM) gomContext.getDsm();
    final String namespaceURI = ((String) arguments[0].evaluate(context)).trim();
    // With one argument the search starts from the GOMContext's context element; with two, from
    // the evaluated contextElement argument.
    return (argumentCount == 1) ? xmlDsm.lookupNamespace(namespaceURI, gomContext.getContextElement())
        : xmlDsm.lookupNamespace(namespaceURI, (GOMElement) arguments[1].evaluate(context));
  }
}
