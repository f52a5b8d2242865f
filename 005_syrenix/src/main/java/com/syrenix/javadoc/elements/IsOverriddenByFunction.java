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
    GOMElement methodElem,overridingElem;
    // methodElem receives the method being checked, either the context element or the first
    // argument. overridingElem receives the candidate overriding method.
    if(argCount == 1) {
      methodElem = ((GOMContext)ctx.getContext()).getContextElement();
      overridingElem = (GOMElement) args[0].evaluate(ctx);
    }
    else {      
      methodElem = (GOMElement) args[0].evaluate(ctx);
      overridingElem = (GOMElement) args[1].evaluate(ctx);
    }
    // A missing element on either side gives false, not an error.
    if(methodElem == null || overridingElem == null)
      return Boolean.FALSE;
    Object methodObj = methodElem.getId();
    Object overridingObj = overridingElem.getId();      
    // Constructors, fields and other non-method ids always give false.
    if((methodObj instanceof MethodDoc) && (overridingObj instanceof MethodDoc)) {
      MethodDoc method = (MethodDoc) methodObj;
      MethodDoc overridingMethod = (MethodDoc) overridingObj;
      // does the javadoc comparison
      return overridingMethod.overrides(method) ? Boolean.TRUE:Boolean.FALSE;      
    }
    return Boolean.FALSE;
  }


}
