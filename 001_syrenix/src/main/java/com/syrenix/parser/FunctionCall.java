/*
 * Wraps a FlexQuery function as an expression node that the parser can place inside larger
 * expressions. The constructor records the call's name and span and uses the function's declared
 * result type to decide how results are checked. bind() replaces the held function with its bound
 * form. evaluate() runs that function, turns any failure into a FlexQueryException located at the
 * call, and reconciles null or mistyped results with the declared type.
 */
package com.syrenix.parser;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.util.Span;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

/**
 *   A function call expression.
 */
final class FunctionCall extends Expression
{
   private String functionName; 
   private Span callLocation;
   /**
    * Replaced by whatever bind() returns; evaluate() calls the function held at that moment.
    */
   private FlexQuery function;
   private Class resultType;
   private boolean checkResultType = false;
   private boolean resultNullable = false; 

   /**
    *  Initializes this expression with specified function 
    *  and relative location in the mapping text.
    *  @param location an object describing relative location of this expression
    */
   FunctionCall(Span location, ParseState s, FlexQuery function)
   {
      super(location);
      functionName = s.text;
      callLocation = s.location;
      this.function = function;
      resultType = this.function.getResultType();
      source = s.getSourceName();
      // Result types that TypeNames does not support may return null, and the run-time class check
      // is switched on only when OBJECT is not assignable from the declared type.
      if (!TypeNames.isSupportedType(resultType))
      {
         checkResultType = !OBJECT.isAssignableFrom(resultType);
         resultNullable = true;
      }
   }
   
   public Class getResultType() { return resultType; }
      
   public FlexQuery bind(ExecutionContext compiler) throws FlexQueryException
   {
      try
      {
         // Any failure while binding is rethrown with the function name; a nested location, when
         // present, takes the place of the call span so the error points inside the function.
         function = function.bind(compiler);
      }
      catch (FlexQueryException exc)
      {
         String errorMsg = StringUtils.format("Wrong function call '%1%'", functionName);
         throw new FlexQueryException(errorMsg,source,
            exc.source != null ? exc.source : callLocation, exc);
      }
      catch (Throwable exc)
      {
         String errorMsg = StringUtils.format("Wrong function call '%1%'", functionName);
         throw new FlexQueryException(errorMsg,source,callLocation,exc);
      }
      return this;
   }
   
   public Object evaluate(ExecutionContext compiler) throws SyreNixException
   {
      Object result;
      
      try
      {
         result = function.evaluate(compiler);
      }
      catch (SyreNixException exc)
      {
         String errorMsg = StringUtils.format(
            "Error when calling function '%1%'", functionName);
         // Carries no source name; the call span locates the error and the original exception is
         // kept as the cause.
         throw new FlexQueryException(errorMsg,null,callLocation,exc);
      }
      catch (Throwable exc)
      {
         String errorMsg = StringUtils.format(
            "Error when calling function '%1%'", functionName);
         throw new FlexQueryException(errorMsg,null,callLocation,exc);
      }
      // A null result is passed through only for unsupported types; otherwise TypeNames supplies a
      // default value, and the call fails when there is none.
      if (result == null)
      {
         if (resultNullable) return null;
         
         result = TypeNames.defaultValueFor(resultType);
         if (result == null)
         {
            StringBuffer errBuf = new StringBuffer();
            errBuf.append(StringUtils.format(
               "Error when calling function '%1%'", functionName));
            errBuf.append(":\n");
            errBuf.append(
               StringUtils.format("Null result returned.\n" +
                                  "Null is not allowed for '%1%' result type.", 
                                  TypeNames.typeLabel(resultType)));
            throw new FlexQueryException(errBuf.toString(),null,callLocation);
         }
      }
      else
      {
         // Runs only when the constructor enabled it, and compares the actual class of the result
         // with the declared type.
         if (checkResultType && !resultType.isAssignableFrom(result.getClass()))
         {
            StringBuffer errBuf = new StringBuffer();
            errBuf.append(StringUtils.format(
               "Error when calling function '%1%'", functionName));
            errBuf.append(":\n");
            errBuf.append(
               StringUtils.format("Wrong function result type.\n" +
                                  "Expected result type: '%1%'\n" +
                                  "Returned result type: '%2%'", 
                                  TypeNames.typeLabel(resultType),
                                  ArrayUtil.className(result.getClass(),true)));
            throw new FlexQueryException(errBuf.toString(),null,callLocation);
         }
      }
      return result;
   }
}
