/*
 * Implements "getElementByLinkAttr", which follows a link attribute from an element to the element
 * it references. The element is the current node in the one-argument form or the first argument in
 * the two-argument form; the lookup goes through the element itself with the generator passed
 * along. A missing element yields null.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.api.generator.AbstractElementGenerator;

public final class GetElementByLinkAttrFunction extends AbstractElementGenerator
{
  private static final String GET_ELEMENT_BY_LINK_ATTR_NAME = "getElementByLinkAttr";

  public static void register(FlexQueryRunner aRunner)
  {
    GetElementByLinkAttrFunction f = new GetElementByLinkAttrFunction();

    // getElementByLinkAttr(<linkAttrName>)
    aRunner.bind(f, GET_ELEMENT_BY_LINK_ATTR_NAME, TemplateConstants.gomContextClasses,
        new Class[] { STRING_TYPE },
        new String[] { "linkAttrName" });

    // getElementByLinkAttr(<element>, <linkAttrName>)
    aRunner.bind(f, GET_ELEMENT_BY_LINK_ATTR_NAME, TemplateConstants.gomContextClasses,
        new Class[] { GOMElement.CLASS, STRING_TYPE },
        new String[] { "element", "linkAttrName" });
  }

  public Object evaluate(ExecutionContext aCompiler)
    throws SyreNixException
  {
    GeneratorContextImpl generator = (GeneratorContextImpl)aCompiler.getContext();

    GOMElementImpl element = null;
    String linkAttrName = null;

    // argCount alone selects the form, because the link attribute name is always the last
    // argument.
    if (argCount == 1)
    {
        element = generator.getCurrentNode();
        linkAttrName = (String)args[0].evaluate(aCompiler);
    }
    else
    {
        element = (GOMElementImpl)args[0].evaluate(aCompiler);
        linkAttrName = (String)args[1].evaluate(aCompiler);
    }

    // A null element, for example when the first argument evaluates to nothing, yields null
    // without attempting the lookup.
    if (element == null)
      return null;

    // Unlike getAttrNumberValue, the name is passed untrimmed.
    return element.getReferencedElement(generator, linkAttrName);
  }
}
