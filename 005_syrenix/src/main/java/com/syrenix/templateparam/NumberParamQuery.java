/*
 * Supplies the "getNumberParam" query, which returns a template parameter's value unchanged once
 * it is confirmed to be a Number. If the name argument can be evaluated while binding, bind finds
 * the TemplateParameter and rejects an unknown name. When the provider also reports isEmpty, bind
 * returns either the parameter itself, if it is assignable to NUMBER_CLASS, or a NumberParamValue
 * that checks what it computes. If either condition fails, this query is kept, and evaluate
 * fetches and checks the value by name each time.
 */
package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BaseFlexQuery;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.NumberQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.ui.StringUtils;
import com.syrenix.element.TemplateParameter;
import com.syrenix.render.TemplateConstants;
import com.syrenix.generator.stock.gom.GomQueryNames;

final public class NumberParamQuery extends NumberQuery {
 //--------------------------------------------------------------------------
 public static void registerGetNumberParam(final QueryFactory registry) {
  // Registers a prototype under "getNumberParam" with the parameter name as its single argument,
  // usable only with the template-parameter context classes.
  registry.defineDefault(
   "getNumberParam",
   new ArgSpec[] {
    GomQueryNames.paramNameKey
   },
   
   TemplateConstants.templateParamContextClasses,
   new NumberParamQuery()
  );
 }
 //--------------------------------------------------------------------------
 public NumberParamQuery() {
 }
 //--------------------------------------------------------------------------
 @Override
 public FlexQuery bind(final ExecutionContext ctx) throws FlexQueryException {
  final FlexQuery nameQuery = args[0];
  if (nameQuery.isApplicable(ctx)) {
   String paramName;
   try {
    // Any SyreNixException from the name query becomes a FlexQueryException that points at the
    // name query's descriptor.
    paramName = (String) nameQuery.evaluate(ctx);
   } catch (SyreNixException e) {
    throw new FlexQueryException(e, nameQuery.getDescriptor());
   }
   final TemplateParamContext paramProvider =
    (TemplateParamContext) ctx.getContext();

   final TemplateParameter prm =
    (TemplateParameter) paramProvider.getParam(paramName);

   // A name the provider does not know fails here, during bind, with the name in the message.
   if (prm == null) {
    final String msg = StringUtils.format(
        "Unknown template parameter '%1%'", paramName
       );

    throw new FlexQueryException(msg, nameQuery.getDescriptor());
   }

   // When the provider is not empty, the lookup result is discarded and bind returns this.
   if (paramProvider.isEmpty()) {
    if (prm.isAssignableTo(NUMBER_CLASS)) {
     return prm;
    }

    // The wrapper adds the Number check for a parameter whose declared type is not a Number, for
    // instance a String parameter.
    return new NumberParamValue(prm);
   }
  }
  return this;
 }
 //-------------------------------------------------------------------------------
 public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
  String paramName = (String) args[0].evaluate(ctx);
  TemplateParamContext paramProvider = (TemplateParamContext) ctx.getContext();
  Object value = paramProvider.getValue(paramName);
  // null also fails instanceof, so an unset parameter raises SyreNixException instead of yielding
  // null.
  if (!(value instanceof Number)) {
   throw new SyreNixException(
     StringUtils.format(
      "The value of template parameter '%1%' is not an instance of '%2%' class",
      paramName, NUMBER_CLASS.getName()
     )
    );
  }
  // The accepted value is returned without conversion, so an Integer stays an Integer and a Double
  // stays a Double.
  return value;
 }
 //----------------------------------------------------------------------------
 private static final class NumberParamValue extends BaseFlexQuery {
  private TemplateParameter
   param;
 //-----------------------------------------------------------------------------
  NumberParamValue(final TemplateParameter param) {
   this.param = param; 
  }
 //-----------------------------------------------------------------------------
  @Override
  public Class getResultType() {
   return QueryConstants.NUMBER_CLASS;
  }
 //-----------------------------------------------------------------------------
  @Override
  public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
   // The value is recomputed on every evaluation, and the same rule applies as in the unbound
   // path: null or a non-Number throws, citing the parameter's own name.
   Object writtenValue = param.computeValue(ctx); 
   if (!(writtenValue instanceof Number)) {
    throw new SyreNixException(
      StringUtils.format(
       "The value of template parameter '%1%' is not an instance of '%2%' class",
       param.getName(), QueryConstants.NUMBER_CLASS.getName()
      )
     );
   }
   return writtenValue;
  }
 }
}
