package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentQuery;
import com.syrenix.api.flexquery.FunctionParam;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.template.TemplateParamContext;

/**
 * The <code>getOption(name)</code> function: returns the value of the named option,
 * or null when no DSM is available.
 */
public final class GetOptionFunction extends ArgumentQuery
{

  /**
   * Declares an object-array result type.
   */
  public GetOptionFunction()
  { super(OBJECT_ARRAY_TYPE); }


  public static void register(FunctionRegistry registry)
  {
    FunctionParam[] keys = 
    {DocKeys.nameKey};
    // Registered for the template context classes rather than the javadoc context classes. It
    // therefore evaluates against a TemplateParamContext.
    registry.addFunction("getOption",keys,
        JavadocConstants.templateContextClasses,
        new GetOptionFunction()); 
  }


  //---------- function evaluation -----------//

  public Object evaluate(QueryContext ctx)
    throws SyreNixException
  {
    TemplateParamContext ctxt = 
      (TemplateParamContext)ctx.getEvaluationContext();
    JavadocDsm dsm = (JavadocDsm) ctxt.getDsm();
    // With no DSM attached, the function returns null instead of failing.
    if(dsm == null)
      return null;
    // The option name comes from the single argument.
    return dsm.getOptionValue((String)arguments[0].evaluate(ctx));     
  }

  
}
