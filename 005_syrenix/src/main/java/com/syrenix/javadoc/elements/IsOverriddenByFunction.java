package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.sun.javadoc.MethodDoc;

/**
 * The <code>isOverriddenBy([method,] overridingMethod)</code> function.
 * Without the first argument the context element is used as the method.
 */
public final class IsOverriddenByFunction extends BoolQuery
{

  public static void register(QueryFactory registry)
  {
    // Two variants: isOverriddenBy(overridingMethod) uses the context element as the method;
    // isOverriddenBy(method, overridingMethod) takes both.
    ArgSpec overridingMethod = new ArgSpec("overridingMethod",GOMElement.CLASS);
    ArgSpec[] overridingMethodArgs = 
    {overridingMethod};
    ArgSpec method = new ArgSpec("method",GOMElement.CLASS);
    ArgSpec[] methodAndOverridingArgs = 
    {method,overridingMethod};
    registry.defineRows("isOverriddenBy",
        new ArgSpec[][] {overridingMethodArgs,methodAndOverridingArgs}, 
        JavadocConstants.contextClasses,
        new IsOverriddenByFunction());
  }


  //---------- function evaluation -----------//

  public Object evaluate(ExecutionContext ctx)
    throws SyreNixException
  {
    GOMElement overridingElem,overriddenElem;
    // overridingElem receives the method being checked, either the context element or the first
    // argument. overriddenElem receives the candidate overriding method.
    if(argCount == 1) {
      overridingElem = ((GOMContext)ctx.getContext()).getContextElement();
      overriddenElem = (GOMElement) args[0].evaluate(ctx);
    }
    else {      
      overridingElem = (GOMElement) args[0].evaluate(ctx);
      overriddenElem = (GOMElement) args[1].evaluate(ctx);
    }
    // A missing element on either side gives false, not an error.
    if(overridingElem == null || overriddenElem == null)
      return Boolean.FALSE;
    Object overridingObj = overridingElem.getId();
    Object overriddenObj = overriddenElem.getId();      
    // Constructors, fields and other non-method ids always give false.
    if((overridingObj instanceof MethodDoc) && (overriddenObj instanceof MethodDoc)) {
      MethodDoc overridingMethod = (MethodDoc) overridingObj;
      MethodDoc overriddenMethod = (MethodDoc) overriddenObj;
      // does the javadoc comparison
      return overriddenMethod.overrides(overridingMethod) ? Boolean.TRUE:Boolean.FALSE;      
    }
    return Boolean.FALSE;
  }


}
