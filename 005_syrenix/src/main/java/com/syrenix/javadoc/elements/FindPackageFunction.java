/*
 * Provides the findPackage(name) query function. register binds it under that name, with one name
 * argument, for the javadoc context classes. evaluate looks the package up in the current javadoc
 * DSM and wraps the result as a generator element.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElementBase;

/**
 * The <code>findPackage(name)</code> function: returns the element for the package with the given name.
 */
public final class FindPackageFunction extends GOMElementBase
{
  
  public static void register(QueryFactory registry)
  {
    ArgSpec[] keys = 
    {DocKeys.nameKey};
    registry.defineDefault("findPackage",keys,
        JavadocConstants.contextClasses,
        new FindPackageFunction());
  }


  //---------- function evaluation -----------//

  public Object evaluate(ExecutionContext ctx)
    throws SyreNixException
  {
    GOMContext gomCtx = (GOMContext)ctx.getContext();
    JavadocDsm doc = (JavadocDsm) gomCtx.getDsm();
    // The casts assume a GOMContext whose DSM is a JavadocDsm; the name argument is evaluated only
    // after both casts succeed.
    return gomCtx.createElement(doc.findPackage((String)args[0].evaluate(ctx)));
  }


}
