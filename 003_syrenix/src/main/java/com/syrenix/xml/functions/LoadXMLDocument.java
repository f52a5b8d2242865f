package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.ElementMapFunctionBase;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDSM;

/**
* A function to load an external XML document.
*/
public final class LoadXMLDocument extends ElementMapFunctionBase {
  /**
   * The name of the function.
   */
  private final static String loadXMLDocumentName = "loadXMLDocument";

  /**
   * Registers the function in a function registry.
   *
   * @param funcRegistry
   *   the function registry.
   */
  public static void register(FunctionRegistry funcRegistry) {
    final LoadXMLDocument func = new LoadXMLDocument();
    funcRegistry.defineMethodWithDefault(func, loadXMLDocumentName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { STRING_TYPE }, new String[] { "xmlURI" });
    funcRegistry.defineMethodWithDefault(func, loadXMLDocumentName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { STRING_TYPE, OBJECT_TYPE }, new String[] {
            "xmlURI", "key" });
  }

  /**
   * Evaluates the function in a certain context.
   */
  public Object evaluate(ExecutionContext context) throws SyreNixException {
    // Surrounding whitespace is removed first, so a blank or all-space URI counts as empty and
    // returns null without touching the DSM.
    final String url = evaluateString(context, 0).trim();
    if (url.length() == 0)
      return null;

    final GOMContext gomContext = (GOMContext) context.getContext();
    final XmlDSM xmlDsm = (XmlDSM) gomContext.getDsm();
    // With a second argument the document is opened through the key variant, otherwise by URL
    // alone; either way the result is wrapped as a GOM element.
    return gomContext.createElement((argumentCount > 1)
        ? xmlDsm.openDocumentWithKey(url, evaluateArgument(context, 1))
        : xmlDsm.openDocument(url));
  }
}
