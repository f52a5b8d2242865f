/*
 * Element-generating function "findXMLDocument" that looks up an XmlRootDocument by URI through
 * the XmlDsm and wraps the result as a generator element with GOMContext.createElement. A second
 * binding adds a key argument of any type to the lookup.
 */
package com.syrenix.xml.function;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.xml.XmlRootDocument;
import com.syrenix.xml.XmlDsm;
import com.syrenix.xml.XmlConstants;
import com.syrenix.api.generator.AbstractElementGenerator;

public final class FindXMLDocumentFunction extends AbstractElementGenerator {

  private static final String functionName = "findXMLDocument";
  public FindXMLDocumentFunction() {
  }

  public static void register(FlexQueryRunner compileContext) {
    FindXMLDocumentFunction fun = new FindXMLDocumentFunction();
    compileContext.bind(fun, functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { stringClass }, new String[] { "xmlURI" });
    compileContext.bind(fun, functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { stringClass, objectClass }, new String[] { "xmlURI", "key" });
  }
  
  public Object evaluate(ExecutionContext context) throws SyreNixException {
    // The URI is trimmed first, so a blank or all-space URI returns null before the DSM is
    // consulted.
    String uri = evaluateString(context, 0).trim();
    if (uri.length() == 0) return null;
    GOMContext genContext = (GOMContext)context.getContext();
    XmlDsm dsm = (XmlDsm) genContext.getDSM();
    // With the two-argument binding, the key is passed to findDocumentWithKey; otherwise
    // findDocument uses the URI alone. The result of either lookup goes straight to createElement.
    XmlRootDocument doc = argumentCount > 1
        ? dsm.findDocumentWithKey(uri, evaluateArgument(context, 1))
        : dsm.findDocument(uri);
    return genContext.createElement(doc);
  }
}
