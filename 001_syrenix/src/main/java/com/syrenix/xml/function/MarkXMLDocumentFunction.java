/*
 * Numeric function "markXMLDocument" that registers the XML document owning an element under a key
 * of any type and returns the number that registration gives. The element is the generator
 * context's current element with one argument, or the first of two.
 */
package com.syrenix.xml.function;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.xml.AbstractXmlNode;
import com.syrenix.xml.XmlRootDocument;
import com.syrenix.xml.XmlConstants;
import com.syrenix.api.flexquery.NumberExpression;

public final class MarkXMLDocumentFunction extends NumberExpression {

  private static final String functionName = "markXMLDocument";
  public MarkXMLDocumentFunction() {
  }

  public static void register(FlexQueryRunner compileContext) {
    MarkXMLDocumentFunction fun = new MarkXMLDocumentFunction();
    compileContext.bind(fun, functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { objectClass }, new String[] { "key" });
    compileContext.bind(fun, functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { GOMElement.CLASS, objectClass }, new String[] { "element", "key" });
  }
  
  public Object evaluate(ExecutionContext context) throws SyreNixException {
    GOMElement element;
    Object key;
    if (argumentCount == 1) {
      element = ((GOMContext)context.getContext()).getContextElement();
      key = arguments[0].evaluate(context);
    }
    else {
      element = (GOMElement) arguments[0].evaluate(context);
      key = arguments[1].evaluate(context);
    }
    // A null element and an element with no owner document both end in ArrayUtil.NO_VALUE rather
    // than a number.
    XmlRootDocument doc = element != null ? ((AbstractXmlNode)element.getDSMElement()).getOwnerDocument() : null;
    if (doc == null) return ArrayUtil.NO_VALUE;
    // Registration goes through the object returned by doc.getDocument(), which receives the root
    // document itself plus the key. The int result is boxed as an Integer.
    return new Integer(doc.getDocument().registerDocument(doc, key));
  }
}
