/*
 * Implements "findElementsByKeys", which selects elements from an element map that the generator
 * holds under an id, using an array of keys and an optional filter query. register binds three
 * forms: keys only, keys with a QUERY_TYPE filter, and keys with an ANY_QUERY_TYPE filter that
 * carries an extra trailing bind argument. The maps are the same ones that putElementsByKey fills
 * through getElementMap.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.api.flexquery.ExpressionNode;

public final class FindElementsByKeysFunction extends ExpressionNode
{
  private static final String FIND_ELEMENTS_BY_KEYS_NAME = "findElementsByKeys";

  public FindElementsByKeysFunction()
  {
    // The declared result type is an enumeration of elements, not a single element.
    super(ENUMERATION_TYPE);
  }

  public static void register(FlexQueryRunner aRunner)
  {
    FindElementsByKeysFunction f = new FindElementsByKeysFunction();

    aRunner.bind(f, FIND_ELEMENTS_BY_KEYS_NAME, TemplateConstants.gomContextClasses,
        new Class[] { OBJECT_TYPE, ARRAY_TYPE },
        new String[] { "elementMapId", "keys" });

    aRunner.bind(f, FIND_ELEMENTS_BY_KEYS_NAME, TemplateConstants.gomContextClasses,
        new Class[] { OBJECT_TYPE, ARRAY_TYPE, QUERY_TYPE },
        new String[] { "elementMapId", "keys", "filterQuery" });

    aRunner.bind(f, FIND_ELEMENTS_BY_KEYS_NAME, TemplateConstants.gomContextClasses,
        new Class[] { OBJECT_TYPE, ARRAY_TYPE, ANY_QUERY_TYPE },
        new String[] { "elementMapId", "keys", "filterQuery" }, 1);
  }

  public Object evaluate(ExecutionContext aCompiler)
    throws SyreNixException
  {
    GeneratorContextImpl generator = (GeneratorContextImpl)aCompiler.getContext();

    Object elementMapId = args[0].evaluate(aCompiler);

    // The keys argument is cast to Object[]. The filter is evaluated only when a third argument
    // exists; otherwise selectUnique receives null.
    return generator.getElementMap(elementMapId).selectUnique(generator,
        (Object[])args[1].evaluate(aCompiler),
        argCount > 2 ? (FlexQuery)args[2].evaluate(aCompiler) : null);
  }
}
