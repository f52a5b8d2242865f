/*
 * Supplies the "getParam" query, which returns a template parameter's value with no type check or
 * conversion. bind resolves the name when it can be evaluated, fails on an unknown name, and
 * returns the TemplateParameter itself when the provider reports isEmpty. Otherwise the query
 * stays, and evaluate returns the provider's value for the name on each call, null included.
 */
package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.ui.StringUtils;
import com.syrenix.element.TemplateParameter;
import com.syrenix.render.TemplateConstants;
import com.syrenix.generator.stock.gom.GomQueryNames;

final public class ParamQuery extends com.syrenix.api.flexquery.ParamQuery {
 //--------------------------------------------------------------------------
 public static void registerGetParam(final QueryFactory registry) {
  // Registers a prototype under "getParam" with one argument, the parameter name keyed by
  // paramNameKey, limited to the template-parameter context classes.
  registry.defineDefault(
   "getParam",
   new ArgSpec[] {
    GomQueryNames.paramNameKey
   },
   TemplateConstants.templateParamContextClasses,
   new ParamQuery()
  );
 }
 //--------------------------------------------------------------------------
 public ParamQuery() {
 }
 //--------------------------------------------------------------------------
 @Override
 public FlexQuery bind(final ExecutionContext ctx) throws FlexQueryException {
  final FlexQuery nameQuery = args[0];
  if (nameQuery.isApplicable(ctx)) {
   String paramName;
   try {
    // Evaluation errors from the name query are rewrapped with its descriptor so bind throws only
    // FlexQueryException.
    paramName = (String) nameQuery.evaluate(ctx);
   } catch (SyreNixException e) {
    throw new FlexQueryException(e, nameQuery.getDescriptor());
   }
   final TemplateParamContext paramProvider =
    (TemplateParamContext) ctx.getContext();

   final TemplateParameter prm =
    (TemplateParameter) paramProvider.getParam(paramName);

   // Even though no type check follows, the lookup still rejects an unknown name at bind time.
   if (prm == null) {
    final String msg = StringUtils.format(
        "Unknown template parameter '%1%'", paramName
       );

    throw new FlexQueryException(msg, nameQuery.getDescriptor());
   }
   if (paramProvider.isEmpty()) {
    // Once resolved, the parameter's TemplateParameter replaces this query whatever type it accepts.
    return prm;
   }
  }
  // This is reached when the name cannot be evaluated during bind or the provider is not empty,
  // and then evaluate does the lookup on every call.
  return this;
 }
 //-------------------------------------------------------------------------------
 public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
  String paramName = (String) args[0].evaluate(ctx);
  TemplateParamContext paramProvider = (TemplateParamContext) ctx.getContext();
  return paramProvider.getValue(paramName);
 }
}
