/*
 * Expression function "adaptQName" that hands a qualified name, together with a scope, to
 * XmlDsm.resolveReference and returns whatever that call yields. register binds one shared
 * instance under three signatures: name only, name plus one element, and name plus an element
 * array. evaluate tells these apart only by argumentCount, and uses the generator context's
 * current element as the scope when no second argument is given.
 */
package com.syrenix.xml.function;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.QualifiedName;
import com.syrenix.xml.XmlDsm;
import com.syrenix.xml.XmlConstants;
import com.syrenix.api.flexquery.ExpressionNode;

public final class AdaptQNameFunction extends ExpressionNode {

  private static final String functionName = "adaptQName";
  public AdaptQNameFunction() {
    super(QualifiedName.nodeClass);
  }

  public static void register(FlexQueryRunner compileContext) {
    AdaptQNameFunction fun = new AdaptQNameFunction();
    compileContext.bind(fun, functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { QualifiedName.nodeClass }, new String[] { "qName" });
    compileContext.bind(fun, functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { QualifiedName.nodeClass, GOMElement.CLASS }, new String[] { "qName", "contextElement" });
    compileContext.bind(fun, functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { QualifiedName.nodeClass, elementArrayClass }, new String[] { "qName", "contextElements" });
  }

  public Object evaluate(ExecutionContext context) throws SyreNixException {
    GOMContext genContext = (GOMContext)context.getContext();
    XmlDsm dsm = (XmlDsm) genContext.getDSM();
    QualifiedName qName = (QualifiedName)arguments[0].evaluate(context);
    // The second argument is passed on uncast, so resolveReference receives a single GOMElement or
    // an element array, depending on which binding matched.
    return dsm.resolveReference(argumentCount == 1 ? (Object)genContext.getContextElement() : arguments[1].evaluate(context), qName);
  }
}
