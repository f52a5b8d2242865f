/*
 * Supplies the "getBooleanParam" query, which returns a template parameter's value and requires it
 * to be a Boolean. bind tries to resolve the parameter ahead of time. It rejects an unknown name
 * and, when the provider reports isEmpty, substitutes either the TemplateParameter itself, if it
 * is assignable to BOOLEAN_CLASS, or a BooleanParamValue that checks the computed value. If the
 * name cannot be evaluated during bind, or the provider is not empty, this query stays in place
 * and evaluate fetches and checks the value by name on each call. Both paths throw
 * SyreNixException for a null or non-Boolean value.
 */
package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BaseFlexQuery;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.ui.StringUtils;
import com.syrenix.element.TemplateParameter;
import com.syrenix.render.TemplateConstants;
import com.syrenix.generator.stock.gom.GomQueryNames;

final public class BooleanParamQuery extends BoolQuery {
 //--------------------------------------------------------------------------
 public static void registerGetBooleanParam(final QueryFactory registry) {
  // Registers a prototype under "getBooleanParam" that takes one argument, the parameter name
  // under paramNameKey, for the template-parameter context classes only.
  registry.defineDefault(
   "getBooleanParam",
   new ArgSpec[] {
    GomQueryNames.paramNameKey
   },
   TemplateConstants.templateParamContextClasses,
   new BooleanParamQuery()
  );
 }
 //--------------------------------------------------------------------------
 public BooleanParamQuery() {
 }
 //-----------------------------------------------------------------------
 @Override
 public FlexQuery bind(final ExecutionContext ctx) throws FlexQueryException {
  final FlexQuery nameQuery = args[0];
  if (nameQuery.isApplicable(ctx)) {
   String paramName;
   try {
    // Evaluation errors from the name query are rewrapped with that query's descriptor to fit the
    // FlexQueryException signature of bind.
    paramName = (String) nameQuery.evaluate(ctx);
   } catch (SyreNixException e) {
    throw new FlexQueryException(e, nameQuery.getDescriptor());
   }
   final TemplateParamContext paramProvider =
    (TemplateParamContext) ctx.getContext();

   final TemplateParameter prm =
    (TemplateParameter) paramProvider.getParam(paramName);

   // The name is resolved during bind, so a misspelled parameter is reported at binding time and
   // carries the name query's descriptor.
   if (prm == null) {
    final String msg = StringUtils.format(
        "Unknown template parameter '%1%'", paramName
       );

    throw new FlexQueryException(msg, nameQuery.getDescriptor());
   }
   // The substitution happens only when the provider reports isEmpty. Otherwise bind falls through
   // to return this.
   if (paramProvider.isEmpty()) {
    if (prm.isAssignableTo(BOOLEAN_CLASS)) {
     return prm;
    }
    // The wrapper adds the Boolean check that a parameter of another declared type would otherwise
    // skip.
    return new BooleanParamValue(prm);
   }
  }
  return this;
 }
 //-------------------------------------------------------------------------------
 public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
  String paramName = (String) args[0].evaluate(ctx);
  TemplateParamContext paramProvider = (TemplateParamContext) ctx.getContext();
  Object value = paramProvider.getValue(paramName);
  // null fails instanceof, so a missing value throws just as a wrong type does. For example,
  // Boolean.TRUE is returned unchanged, while the String "true" or null raises the error naming
  // BOOLEAN_CLASS.
  if (!(value instanceof Boolean)) {
   throw new SyreNixException(
     StringUtils.format(
      "The value of template parameter '%1%' is not an instance of '%2%' class",
      paramName, BOOLEAN_CLASS.getName()
     )
    );
  }
  return value;
 }
 //-------------------------------------------------------------------------------
 private static final class BooleanParamValue extends BaseFlexQuery {
  private TemplateParameter
   param;
 //-----------------------------------------------------------------------------
  BooleanParamValue(final TemplateParameter param) {
   this.param = param; 
  }
 //-----------------------------------------------------------------------------
  @Override
  public Class getResultType() {
   return QueryConstants.BOOLEAN_CLASS;
  }
 //-----------------------------------------------------------------------------
  @Override
  public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
   // The value is computed from the parameter on each evaluation and is checked the same way as in
   // the unbound evaluate, with the parameter's own name used in the message.
   Object writtenValue = param.computeValue(ctx);
   if (!(writtenValue instanceof Boolean)) {
    throw new SyreNixException(
      StringUtils.format(
       "The value of template parameter '%1%' is not an instance of '%2%' class",
       param.getName(), QueryConstants.BOOLEAN_CLASS.getName()
      )
     );
   }
   return writtenValue;
  }
 }
}
