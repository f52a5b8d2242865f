/*
 * Function exposed under the name "QName" that parses a prefixed name string into a QualifiedName
 * with XmlDsm.parseQualifiedReference. The prefix is resolved against a given element, an element
 * array, or by default the generator's current element. Three bindings share one instance, and
 * argumentCount alone selects the scope.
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

public final class ParseQNameFunction extends ExpressionNode {

  private static final String functionName = "QName";
  public ParseQNameFunction() {
    super(QualifiedName.nodeClass);
  }
  
  public static void register(FlexQueryRunner compileContext) {
    ParseQNameFunction fun = new ParseQNameFunction();
    compileContext.bind(fun, functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { stringClass }, new String[] { "qualifiedName" });
    compileContext.bind(fun, functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { stringClass, GOMElement.CLASS }, new String[] { "qualifiedName", "contextElement" });
    compileContext.bind(fun, functionName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { stringClass, elementArrayClass }, new String[] { "qualifiedName", "contextElements" });
  }

  public Object evaluate(ExecutionContext context) throws SyreNixException {
    GOMContext genContext = (GOMContext)context.getContext();
    XmlDsm dsm = (XmlDsm) genContext.getDSM();
    // The string is trimmed before parsing, so surrounding spaces never reach the parser. The
    // scope argument is passed on uncast.
    String qualifiedName = ((String) arguments[0].evaluate(context)).trim();
    return dsm.parseQualifiedReference(argumentCount == 1 ? (Object)genContext.getContextElement() : arguments[1].evaluate(context), qualifiedName);
  }
}
