/*
 * Provides the getOption(name) query function for template parameter contexts. register defines it
 * with a single name argument, and evaluate returns the javadoc DSM's value for that option name.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.template.TemplateParamContext;

/**
 * The <code>getOption(name)</code> function: returns the value of the named option,
 * or null when no DSM is available.
 */
public final class GetOptionFunction extends ParamQuery
{

  public GetOptionFunction()
  { super(OBJECT_ARRAY_CLASS); }


  public static void register(QueryFactory registry)
  {
    ArgSpec[] keys = 
    {DocKeys.nameKey};
    registry.defineDefault("getOption",keys,
        JavadocConstants.templateContextClasses,
        new GetOptionFunction()); 
  }


  //---------- function evaluation -----------//

  public Object evaluate(ExecutionContext ctx)
    throws SyreNixException
  {
    TemplateParamContext ctxt = 
      (TemplateParamContext)ctx.getContext();
    JavadocDsm dsm = (JavadocDsm) ctxt.getDsm();
    // When no DSM is attached, the name argument is never evaluated, so null comes back before any
    // effect of the argument expression.
    if(dsm == null)
      return null;
    return dsm.getOptionValue((String)args[0].evaluate(ctx));     
  }

  
}
