/*
 * Registers getAttrQNameValues, which reads every value of one attribute of an element and returns
 * them as a QName array. There is a one-argument form that uses the context element and a
 * two-argument form that takes an element. When the attribute name is a constant, bind replaces
 * this function with an AttrQNameValuesQuery that reads the values through QueryContext; otherwise
 * evaluate reads them through GOMContext on each call. Both paths convert the values the same way:
 * an array already of type QName[] passes through, and otherwise each value is trimmed and parsed
 * against the element's XmlSchemaNode, with null and blank values dropped.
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
import com.syrenix.ui.ArrayUtil;
import com.syrenix.render.DelegatingQuery;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.xml.QName;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDSM;
import com.syrenix.xml.XmlSchemaNode;

/**
* Evaluates a set of QName-typed attribute values of
* a certain element.
*/
public final class GetAttrQNameValues extends FunctionBase {
  /**
   * The name of the function.
   */
  private final static String getAttrQNameValuesName = "getAttrQNameValues";

  /**
   * Declares a QName array as the result type, which is what every return path yields, including
   * the empty case.
   */
  public GetAttrQNameValues()  {
    super(QName.arrayClassRef);
  }

  /**
   * Registers the function in a function registry.
   *
   * @param funcRegistry
   *   the function registry.
   */
  public static void register(FunctionRegistry funcRegistry) {
    final GetAttrQNameValues func = new GetAttrQNameValues();
    funcRegistry.defineMethodWithDefault(func, getAttrQNameValuesName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { STRING_TYPE }, new String[] { "attrName" });
    funcRegistry.defineMethodWithDefault(func, getAttrQNameValuesName, XmlConstants.REQUIRED_CLASSES,
        new Class[] { GOMElement.CLASS, STRING_TYPE }, new String[] { "element", "attrName" });
  }

  /**
   * Creates function query.
   *
   * @return function query.
   */
  public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
    // The attribute name is the last argument in both signatures.
    final FlexQuery attrNameQuery = arguments[argumentCount - 1];
    final String attrName;
    // When the name is computed, bind returns this, and the name is read again on every evaluate.
    if (attrNameQuery.isConstant()) {
      try {
        attrName = ((String) attrNameQuery.evaluate(context)).trim();
      } catch (SyreNixException x) {
        // The wrapped exception carries the name argument's descriptor so the failure is reported
        // against it.
        throw new FlexQueryException(x, attrNameQuery.getDescriptor());
      }
    } else
      return this;

    // With two arguments, arguments[0] is the element query passed on to the delegating query;
    // with one, null makes it use the current context node.
    final FlexQuery element = (argumentCount > 1)  ? arguments[0] : null;
    return new AttrQNameValuesQuery(attrName, element);
  }

  /**
   * Evaluates the function in a certain context.
   *
   * @param context
   *   evaluation context.
   */
  public Object evaluate(ExecutionContext context) throws SyreNixException {
    final GOMElement element;
    final String attrName;
    final GOMContext gomContext = (GOMContext) context.getContext();
    if (argumentCount == 1) {
      element = gomContext.getContextElement();
      attrName = (String) arguments[0].evaluate(context);
    } else {
      element = (GOMElement) arguments[0].evaluate(context);
      // A null element gives an empty QName array, not null, so callers can always iterate the
      // result.
      if (element == null)
        return new QName[0];

      attrName = (String) arguments[1].evaluate(context);
    }

    final Object[] values = element.getAttributeValues(gomContext, attrName.trim());
    // A value array whose runtime type is already QName[] is returned without copying or parsing.
    if (values instanceof QName[])
      return values;

    final int count = values.length;
    final QName[] qNames = new QName[count];
    // When count is zero the new empty array is returned as is, without touching the DSM.
    if (count > 0) {
      final XmlDSM xmlDsm = (XmlDSM) gomContext.getDsm();
      final XmlSchemaNode dsmElement = (XmlSchemaNode) element.getDSMElement();

      int index = 0;
      for (int i = 0; i < count; i++) {
        final Object obj = values[i];
        // Null and blank entries are skipped without using a slot, so index counts only the parsed
        // QNames.
        if (obj == null)
          continue;

        final String valueStr = obj.toString().trim();
        if (valueStr.length() == 0)
          continue;

        // Each name is parsed against the DSM node of the element, not the GOMElement itself, via
        // parseQNameWithNode.
        qNames[index++] = xmlDsm.parseQNameWithNode(valueStr, dsmElement);
      }

      // Example: values {"a:x", null, " ", "b:y"} give count 4 and index 2, so the result is
      // truncated to two QNames and has no null gaps.
      if (index != count)
        return ArrayUtil.truncate(qNames, index);
    }

    return qNames;
  }

  /**
   * A delegating query intended for evaluation of
   * the {@code getAttrQNameValues} function with a constant attribute name.
   */
  private final static class AttrQNameValuesQuery extends DelegatingQuery {
    /**
     * The trimmed constant name goes to DelegatingQuery, whose getValues reads it; prefix is the
     * element query, or null to use the current node.
     */
    AttrQNameValuesQuery(String attrName, FlexQuery prefix) {
      super(attrName);
      this.prefixQuery = prefix;
    }

    public Class getResultType() {
      return QName.arrayClassRef;
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException {
      final ElementNode element;
      final QueryContext genContext = (QueryContext) context.getContext();
      if (prefixQuery != null) {
        element = (ElementNode) prefixQuery.evaluate(context);
        // As in the outer evaluate, a null element yields an empty array.
        if (element == null)
          return new QName[0];
      } else
        element = genContext.currentContextNode();

      // The conversion below repeats the outer evaluate step for step, so a change to one path
      // needs the same change to the other.
      final Object[] values = getValues(element, genContext);
      if (values instanceof QName[])
        return values;

      final int count = values.length;
      final QName[] qNames = new QName[count];
      if (count > 0) {
        final XmlDSM xmlDsm = (XmlDSM) genContext.getDsm();
        final XmlSchemaNode dsmElement = (XmlSchemaNode) element.getDSMElement();

        int index = 0;
        for (int i = 0; i < count; i++) {
          final Object obj = values[i];
          if (obj == null)
            continue;

          final String valueStr = obj.toString().trim();
          if (valueStr.length() == 0)
            continue;

          qNames[index++] = xmlDsm.parseQNameWithNode(valueStr, dsmElement);
        }

        // Truncation happens only when null or blank entries were skipped, so the returned array
        // never has trailing null slots.
        if (index != count)
          return ArrayUtil.truncate(qNames, index);
      }

      return qNames;
    }

    private FlexQuery prefixQuery;
  }
}
