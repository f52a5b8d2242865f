/*
 * Boolean function "belongsToNS" that tests whether the namespace of an element, attribute or
 * qualified name has a prefix listed in a string of items separated by ';' or ' '. evaluate first
 * reads a namespace URI and the XmlDsmType that can map it to a prefix, and each kind of argument
 * has its own source: the node's context for elements, the DSM config for qualified names, and the
 * owner document for attributes. A missing or empty namespace is matched as "*", and any other URI
 * is turned into its prefix before the list is scanned.
 */
package com.syrenix.xml.function;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.AbstractXmlNode;
import com.syrenix.xml.QualifiedName;
import com.syrenix.xml.XmlDsm;
import com.syrenix.xml.XmlDsmType;
import com.syrenix.xml.XmlDsmAttr;
import com.syrenix.xml.XmlConstants;
import com.syrenix.api.flexquery.BooleanExpression;

public final class BelongsToNSFunction extends BooleanExpression {

  private static final String functionName = "belongsToNS";
  public BelongsToNSFunction() {
  }

  public static void register(FlexQueryRunner compileContext) {
    BelongsToNSFunction fun = new BelongsToNSFunction();
    compileContext.bind(fun, functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { GOMElement.CLASS, stringClass }, new String[] { "element", "prefixes" });
    compileContext.bind(fun, functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { GOMAttribute.CLASS, stringClass }, new String[] { "attr", "prefixes" });
    compileContext.bind(fun, functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { QualifiedName.nodeClass, stringClass }, new String[] { "qName", "prefixes" });
  }
  
  public Object evaluate(ExecutionContext context) throws SyreNixException {
    Object arg = arguments[0].evaluate(context);
    // A null first argument yields false, and the prefix list is never evaluated.
    if (arg == null) return Boolean.FALSE;
    String elemNS;
    XmlDsmType dsm;
    if (arg instanceof GOMElement) {
      AbstractXmlNode node = (AbstractXmlNode)((GOMElement)arg).getDSMElement();
      elemNS = node.getNamespace();
      dsm = node.getContext();
    }
    else if (arg instanceof QualifiedName) {
      QualifiedName qName = (QualifiedName) arg;
      elemNS = qName.getNamespaceUri();
      dsm = ((XmlDsm)((GOMContext)context.getContext()).getDSM()).getConfig();
    }
    else {
      DSMAttr dsmAttr = ((GOMAttribute)arg).getDSMAttr();
      if (!(dsmAttr instanceof XmlDsmAttr)) return Boolean.FALSE;
      XmlDsmAttr attr = (XmlDsmAttr) dsmAttr;
      elemNS = attr.getNamespaceUri();
      dsm = attr.getOwnerDoc();
    }
    // "*" stands for the absent namespace
    String prefix;
    if (elemNS == null || elemNS.length() <= 0)
      prefix = "*";
    else
      prefix = dsm.getPrefixForUri(elemNS);
    // A namespace with no known prefix can never match any item, so the result is false.
    if (prefix == null) return Boolean.FALSE;
    String prefixes = (String) arguments[1].evaluate(context);
    // the prefix must match a whole item of the ' ' or ';' separated list
    for (int pos = 0; pos <= prefixes.length();) {
      int ix = prefixes.indexOf(prefix, pos);
      if (ix < 0) break;
      // A hit with any other character before it, such as "xs" inside "mxs", is rejected, and the
      // search resumes one past the hit.
      if (ix > 0) {
        switch (prefixes.charAt(ix - 1)) {
          case ';': case ' ':
            break;
          default:
            pos = ix + 1;
            continue;
        }
      }
      // The search resumes one past this hit, so pos grows on every pass and the loop ends. With
      // "xs;xsd" and prefix "xs", the hit at 0 is followed by ';' and gives true. With "xsd"
      // alone, 'd' follows, and the next search from 1 finds nothing.
      pos = ix + prefix.length();
      if (pos < prefixes.length()) {
        switch (prefixes.charAt(pos)) {
          case ';': case ' ':
            break;
          default:
            pos = ix + 1;
            continue;
        }
      }
      return Boolean.TRUE;
    }
    return Boolean.FALSE;
  }
}
