/*
 * Registers getAttrQNameValue, which reads one attribute of an element and returns it as a QName,
 * with a one-argument form that uses the context element and a two-argument form that takes an
 * element. When the attribute name is a constant, bind swaps in an AttrQNameValueQuery that has
 * the name fixed and reads the value through QueryContext. Otherwise this function stays in place
 * and evaluate reads the name on every call through GOMContext. On both paths a value that is
 * already a QName, or null, is returned as is, and anything else is trimmed and parsed by
 * XmlDSM.parseQNameWithElement against the element.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.render.DelegatingQuery;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.xml.QName;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDSM;

/**
* Evaluates a function that returns the value of a specified
* QName-typed XML attribute.
*/
public final class GetAttrQNameValue extends FunctionBase {
  /**
   * The name of the function.
   */
  private final static String getAttrQNameValueName = "getAttrQNameValue";

  /**
   * Declares QName.classRef as the result type, matching what both evaluation paths return.
   */
  public GetAttrQNameValue()  {
    super(QName.classRef);
  }

  /**
   * Registers the function in a function registry.
   *
   * @param funcRegistry
   *   the function registry.
   */
  public static void register(FunctionRegistry funcRegistry) {
    // The attribute name is the last argument in both signatures, so bind and evaluate find it at
    // index argumentCount - 1.
    final GetAttrQNameValue func = new GetAttrQNameValue();
    funcRegistry.defineMethodWithDefault(func, getAttrQNameValueName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { STRING_TYPE }, new String[] { "attrName" });
    funcRegistry.defineMethodWithDefault(func, getAttrQNameValueName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { GOMElement.CLASS, STRING_TYPE }, new String[] { "element", "attrName" });
  }

  /**
   * Creates function query.
   *
   * @return function query.
   */
  public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
    final FlexQuery attrNameQuery = arguments[argumentCount - 1];
    final String attrName;
    // Only a constant name can be fixed at bind time; a computed name makes bind return this, so
    // evaluate resolves it on each call.
    if (attrNameQuery.isConstant()) {
      try {
        attrName = ((String) attrNameQuery.evaluate(context)).trim();
      } catch (SyreNixException x) {
        // Wraps the evaluation failure with the name argument's descriptor so the error points at
        // that argument.
        throw new FlexQueryException(x, attrNameQuery.getDescriptor());
      }
    } else
      return this;

    // In the two-argument form arguments[0] is the element query, which the delegating query
    // evaluates on each call; with one argument, null makes it use the current context node
    // instead.
    final FlexQuery element = (argumentCount > 1)  ? arguments[0] : null;
    return new AttrQNameValueQuery(attrName, element);
  }

  /**
   * Evaluates the function in a certain context.
   *
   * @param context
   *   evaluation context.
   */
  public Object evaluate(ExecutionContext context) throws SyreNixException {
    final Object result;
    final GOMElement element;
    final String attrName;
    final GOMContext gomContext = (GOMContext) context.getContext();
    if (argumentCount == 1) {
      element = gomContext.getContextElement();
      attrName = (String) arguments[0].evaluate(context);
    } else {
      // A null element ends evaluation with null before the name is read.
      element = (ElementNode) arguments[0].evaluate(context);
      if (element == null)
        return null;

      attrName = (String) arguments[1].evaluate(context);
    }

    // Example: a stored value of " xs:string " is not a QName, so it becomes "xs:string" and is
    // parsed against element by the DSM.
    result = element.getAttributeValue(gomContext, attrName.trim());
    if (!(result instanceof QName) && (result != null)) {
      final String valueStr = result.toString().trim();
      final XmlDSM xmlDsm = (XmlDSM) gomContext.getDsm();
      return xmlDsm.parseQNameWithElement(valueStr, element);
    } 

    return result;
  }

  /**
   * A delegating query intended for evaluation of
   * the {@code getAttrQNameValue} function with a constant attribute name.
   */
  private final static class AttrQNameValueQuery extends DelegatingQuery {
    /**
     * The trimmed constant name goes to DelegatingQuery, whose getValue reads it; prefix is the
     * element query, or null to use the current node.
     */
    AttrQNameValueQuery(String attrName, FlexQuery prefix) {
      super(attrName);
      this.prefixQuery = prefix;
    }

    public Class getResultType() {
      return QName.classRef;
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException {
      final ElementNode element;
      final Object result;
      // This path reads the DSM and the current node from a QueryContext instead of the GOMContext
      // used by the outer evaluate.
      final QueryContext genContext = (QueryContext) context.getContext();
      if (prefixQuery != null) {
        element = (ElementNode) prefixQuery.evaluate(context);
        if (element == null)
          return null;
      } else
        element = genContext.currentContextNode();

      result = getValue(element, genContext);
      // A QName or null from getValue needs no parsing and is returned directly.
      if ((result instanceof QName) || (result == null))
        return result;

      final String valueStr = result.toString().trim();
      final XmlDSM xmlDsm = (XmlDSM) genContext.getDsm();
      return xmlDsm.parseQNameWithElement(valueStr, element);
    }

    private FlexQuery prefixQuery;
  }
}
