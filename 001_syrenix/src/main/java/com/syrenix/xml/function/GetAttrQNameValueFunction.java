/*
 * Function "getAttrQNameValue" that reads one attribute of an element and parses its text as a
 * qualified name with XmlDsm.parseQualifiedReference. Prefixes are resolved relative to that same
 * element. With one argument the element is the generator context's current element, and with two
 * it is the first argument.
 */
package com.syrenix.xml.function;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.xml.QualifiedName;
import com.syrenix.xml.XmlDsm;
import com.syrenix.xml.XmlConstants;
import com.syrenix.api.flexquery.ExpressionNode;

public final class GetAttrQNameValueFunction extends ExpressionNode {

  private static final String functionName = "getAttrQNameValue";
  public GetAttrQNameValueFunction() {
    super(QualifiedName.nodeClass);
  }

  public static void register(FlexQueryRunner compileContext) {
    GetAttrQNameValueFunction fun = new GetAttrQNameValueFunction();
    compileContext.bind(fun, functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { stringClass }, new String[] { "attrName" });
    compileContext.bind(fun, functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { GOMElement.CLASS, stringClass }, new String[] { "element", "attrName" });
  }

  public Object evaluate(ExecutionContext context) throws SyreNixException {
    GOMContext genContext = (GOMContext)context.getContext();
    GOMElement element;
    String attrName;
    if (argumentCount == 1) {
      element = genContext.getContextElement();
      attrName = (String) arguments[0].evaluate(context);
    }
    else {
      element = (GOMElement) arguments[0].evaluate(context);
      attrName = (String) arguments[1].evaluate(context);
    }
    // A missing element, including the case of no current context element, yields null before the
    // attribute name is touched.
    if (element == null) return null;
    // ArrayUtil.toStringValue turns the attribute value into text. Both the attribute name and
    // that text are trimmed, so a value of " xs:string " is parsed as "xs:string".
    Object val = element.getAttributeValue(genContext, attrName.trim());
    String sval = ArrayUtil.toStringValue(val).trim();
    XmlDsm dsm = (XmlDsm) genContext.getDSM();
    return dsm.parseQualifiedReference(element, sval);
  }
}
