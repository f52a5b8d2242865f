/*
 * Multi-valued counterpart of getAttrQNameValue: it reads every value of one attribute and parses
 * each as a qualified name relative to the element, returning a QualifiedName array. The element
 * is chosen the same way as there: the generator's current element with one argument, or the first
 * of two arguments. Each value is converted with ArrayUtil.toStringValue and trimmed before
 * parsing.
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

public final class GetAttrQNameValuesFunction extends ExpressionNode {

  private static final String functionName = "getAttrQNameValues";
  public GetAttrQNameValuesFunction() {
    super(QualifiedName.arrayClass);
  }

  public static void register(FlexQueryRunner compileContext) {
    GetAttrQNameValuesFunction fun = new GetAttrQNameValuesFunction();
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
    // A null element, or an attribute with no values, produces an empty array rather than null, so
    // callers can iterate the result without a null check.
    Object[] vals = element != null ? element.getAttributeValues(genContext, attrName.trim()) : null;
    QualifiedName[] qNames = new QualifiedName[vals != null ? vals.length : 0];
    if (qNames.length > 0) {
      XmlDsm dsm = (XmlDsm) genContext.getDSM();
      // The array is filled from the last index down to the first. Slot i always holds the parse
      // of vals[i], so the result keeps the order of the attribute values.
      for (int i = qNames.length; --i >= 0; ) {
        qNames[i] = dsm.parseQualifiedReference(element, 
            ArrayUtil.toStringValue(vals[i]).trim());
      }
    }
    return qNames;
  }
}
