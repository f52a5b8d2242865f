/*
 * Wraps a query object resolved for a function call so that failures during binding or evaluation
 * are reported with the function name and the call's source position. compile binds the delegate
 * to a context and keeps the bound query in its place. evaluate runs the delegate, turns a null
 * result for a simple type into that type's default value, and checks the runtime class of results
 * for non-simple types unless OBJECT_TYPE is assignable from the declared type.
 */
package com.syrenix.compiler;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.util.Span;

/**
 * Represents a function call expression.
 */
public final class FunctionCall extends Expression {

  public FlexQuery getQuery () {
    return delegate;
  }

  public Class getResultType () {
    return resultType;
  }

  /**
   * Name, location and source text are captured from the parse context at construction, because pc
   * moves on after the call is parsed.
   */
  FunctionCall (Span r, ParseContext pc, FlexQuery delegate) {
    super(r);
    this.functionName = pc.tokenText;
    this.callLocation = pc.location;
    this.delegate = delegate;
    this.resultType = this.delegate.getResultType();
    sourceText = pc.getSource();
    // A non-simple result type may return null as is; its runtime class is checked only when
    // OBJECT_TYPE is not assignable from the declared type.
    if (! TypeUtils.isSimpleType(resultType)) {
      checkResultType = ! OBJECT_TYPE.isAssignableFrom(resultType);
      hasNoDefault = true;
    }
  }

  public FlexQuery compile (ExecutionContext context) throws FlexQueryException {
    try {
      // The bound query replaces the unbound one, and this node is returned so that it stays in
      // the expression tree.
      delegate = delegate.bind (context);
      return this;
    }
    catch (FlexQueryException exc) {
      String message = StringUtils.format ("Wrong function call '%1%'", functionName);
      // The inner exception's own source position is preferred; the call position is used only
      // when the inner one has none.
      throw new FlexQueryException (message, sourceText, exc.source != null? exc.source : callLocation, exc);
    }
    catch (Throwable t) {
      String message = StringUtils.format ("Wrong function call '%1%'", functionName);
      throw new FlexQueryException (message, sourceText, callLocation, t);
    }
  }

  public Object evaluate (ExecutionContext context) throws FlexQueryException {
    Object result;
    try {
      result = delegate.evaluate (context);
    }
    catch (SyreNixException exc) {
      String message = StringUtils.format ("When calling function '%1%'", functionName);
      throw new FlexQueryException (message, null, callLocation, exc);
    }
    catch (Throwable t) {
      String message = StringUtils.format ("When calling function '%1%'", functionName);
      throw new FlexQueryException (message, null, callLocation, t);
    }
    if (result == null) {
      if (! hasNoDefault) {
        // A null result for a simple type becomes that type's default value; if the type has no
        // default, the call fails instead.
        result = TypeUtils.getDefaultValue (resultType);
        if (result == null) {
          StringBuffer sb = new StringBuffer ();
          StringUtils.substitutePlaceholder (sb, "When calling function '%1%'", functionName);
          sb.append (":\n");
          StringUtils.substitutePlaceholder (sb, "Null result returned.\nNull is not allowed for '%1%' result type.", TypeUtils.getTypeName (resultType));
          throw new FlexQueryException (sb.toString(), null, callLocation);
        }
      }
    }
    else if (checkResultType && ! resultType.isAssignableFrom (result.getClass())) {
      StringBuffer sb = new StringBuffer ();
      StringUtils.substitutePlaceholder (sb, "When calling function '%1%'", functionName);
      sb.append (":\n");
      StringUtils.substitutePlaceholders (sb, "Wrong function result type.\nExpected result type: '%1%'\nReturned result type: '%2%'", 
                                    TypeUtils.getTypeName (resultType), ArrayUtil.className (result.getClass(), true));
      throw new FlexQueryException (sb.toString(), null, callLocation);
    }
    return result;
  }

  private String functionName;
  private Span callLocation;
  private FlexQuery delegate;
  private Class resultType;
  private boolean checkResultType = false;
  private boolean hasNoDefault = false;
}
