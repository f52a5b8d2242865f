/*
 * Implements "getAttrNumberValue", which reads an attribute of an element as a number. The element
 * is the current node in the one-argument form or the first argument in the two-argument form. The
 * raw attribute value, fetched through the generator, is converted by ArrayUtil.toNumber.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.NumberExpression;

public final class GetAttrNumberValueFunction extends NumberExpression
{
  private static final String GET_ATTR_NUMBER_VALUE_NAME = "getAttrNumberValue";

  public static void register(FlexQueryRunner aRunner)
  {
    GetAttrNumberValueFunction f = new GetAttrNumberValueFunction();

    // getAttrNumberValue(<attributeName>)
    aRunner.bind(f, GET_ATTR_NUMBER_VALUE_NAME, TemplateConstants.gomContextClasses,
        new Class[] { STRING_TYPE },
        new String[] { "attrName" });

    // getAttrNumberValue(<element>, <attributeName>)
    aRunner.bind(f, GET_ATTR_NUMBER_VALUE_NAME, TemplateConstants.gomContextClasses,
        new Class[] { GOMElement.CLASS, STRING_TYPE },
        new String[] { "element", "attrName" });
  }

  public Object evaluate(ExecutionContext aCompiler)
    throws SyreNixException
  {
    GeneratorContextImpl generator = (GeneratorContextImpl)aCompiler.getContext();

    GOMElementImpl element = null;
    String attrName = null;

    // The form is chosen by argument count alone, since the attribute name is always the last
    // argument.
    if (argCount == 1)
    {
        element = generator.getCurrentNode();
        attrName = (String)args[0].evaluate(aCompiler);
    }
    else
    {
        element = (GOMElementImpl)args[0].evaluate(aCompiler);
        attrName = (String)args[1].evaluate(aCompiler);
    }

    // The name is trimmed first, so " size " looks up "size". A null element is not returned
    // directly; null is passed to toNumber, so the result for a missing element is whatever
    // toNumber gives for null.
    return ArrayUtil.toNumber(element != null ?
                          element.getAttrValue(generator, attrName.trim()) :
                          null);
  }
}
