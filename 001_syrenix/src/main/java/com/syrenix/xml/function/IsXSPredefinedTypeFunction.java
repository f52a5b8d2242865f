/*
 * One binding, under the name "isXSPredefinedType", taking a single qualified name. A fresh
 * instance is created inline at registration, and evaluate maps the primitive test result to the
 * shared Boolean constants.
 */
package com.syrenix.xml.function;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.xml.XmlSupport;
import com.syrenix.xml.QualifiedName;
import com.syrenix.xml.XmlConstants;
import com.syrenix.api.flexquery.BooleanExpression;

/**
 * Boolean function isXSPredefinedType: wraps XmlSupport.isSchemaType for a single qualified-name
 * argument.
 */
public final class IsXSPredefinedTypeFunction extends BooleanExpression {

  public IsXSPredefinedTypeFunction() {
  }

  public static void register(FlexQueryRunner compileContext) {
    compileContext.bind(new IsXSPredefinedTypeFunction(), "isXSPredefinedType", XmlConstants.REQUIRED_CLASSES,
        new Class[] { QualifiedName.nodeClass }, new String[] { "qName" });
  }

  public Object evaluate(ExecutionContext context) throws SyreNixException {
    return XmlSupport.isSchemaType((QualifiedName) arguments[0].evaluate(context)) ? Boolean.TRUE : Boolean.FALSE;
  }
}
