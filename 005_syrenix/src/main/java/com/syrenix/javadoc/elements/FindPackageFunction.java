package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FunctionParam;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMFunction;

/**
 * The <code>findPackage(name)</code> function: returns the element for the package with the given name.
 */
public final class FindPackageFunction extends GOMFunction
{
  
  /**
   * Registers findPackage with a single name parameter for the javadoc context classes.
   */
  public static void register(FunctionRegistry registry)
  {
    FunctionParam[] keys = 
    {DocKeys.nameKey};
    registry.addFunction("findPackage",keys,
        JavadocConstants.contextClasses,
        new FindPackageFunction());
  }


  //---------- function evaluation -----------//

  public Object evaluate(QueryContext ctx)
    throws SyreNixException
  {
    GOMContext gomCtx = (GOMContext)ctx.getEvaluationContext();
    JavadocDsm doc = (JavadocDsm) gomCtx.getDsm();
    // The DSM must be a JavadocDsm. The lookup result is passed to createElement without a null
    // check.
    return gomCtx.createElement(doc.findPackage((String)arguments[0].evaluate(ctx)));
  }


}
