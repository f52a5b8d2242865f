/*
 * Provides isIncluded([element]), a boolean query that tells whether a javadoc item is part of the
 * documented set. register defines a row with no arguments and a row with one element argument.
 * evaluate picks the context element or the argument, reads its id, and answers from
 * Doc.isIncluded or, for a Type, from its ClassDoc.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.Type;

/**
 * The <code>isIncluded([element])</code> function: tells whether the given
 * (or the context) Doc or Type element is included in the documentation.
 */
public final class IsIncludedFunction extends BoolQuery
{

  public static void register(QueryFactory registry)
  {
    ArgSpec element = DocKeys.elementKey;
    ArgSpec[] noArgs = null;
    ArgSpec[] elementArgs = 
    {element};
    registry.defineRows("isIncluded",
        new ArgSpec[][] { noArgs,elementArgs },
        JavadocConstants.contextClasses,
        new IsIncludedFunction());
  }


  //---------- function evaluation -----------//

  public Object evaluate(ExecutionContext ctx)
    throws SyreNixException
  {
    GOMContext gomCtx = (GOMContext)ctx.getContext();
    // argCount 0 matches the null row, so the context element is tested; otherwise the single
    // argument is.
    GOMElement elem = (argCount == 0) ? gomCtx.getContextElement() :
      (GOMElement) args[0].evaluate(ctx);
    if(elem == null)
      return Boolean.FALSE;
    Object obj = elem.getId();
    if(obj instanceof Doc)
      return ((Doc)obj).isIncluded() ? Boolean.TRUE:Boolean.FALSE;
    // Primitive types such as int have no ClassDoc and give FALSE.
    if(obj instanceof Type) {
      ClassDoc clsDoc = ((Type)obj).asClassDoc();
      return (clsDoc != null && clsDoc.isIncluded()) ? 
        Boolean.TRUE:Boolean.FALSE;
    }            
    return Boolean.FALSE;
  }


}
