package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentQuery;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.app.StringUtil;
import com.syrenix.element.FieldStyle;
import com.syrenix.generator.stock.FunctionGroups;
import com.syrenix.generator.stock.gom.GomQueryNames;

/**
 * Returns a template parameter's value unchanged, with no type check or conversion.
 */
final public class ParamQuery extends ArgumentQuery {
 //--------------------------------------------------------------------------
 public static void registerGetParam(final QueryRegistry registry) {
  registry.register(
   "getParam",
   new ArgumentSpec[] {
    GomQueryNames.paramNameKey
   },
   FunctionGroups.TEMPLATE_PARAMS,
   new ParamQuery()
  );
 }
 //--------------------------------------------------------------------------
 public ParamQuery() {
 }
 //--------------------------------------------------------------------------
 @Override
 public FlexQuery optimize(final QueryContext ctx) throws FlexQueryException {
  final FlexQuery nameQuery = arguments[0];
  // The name is evaluated here only when isNullable holds for it. Otherwise the lookup happens in
  // evaluate.
  if (nameQuery.isNullable(ctx)) {
   String paramName;
   try {
    paramName = (String) nameQuery.evaluate(ctx);
   } catch (SyreNixException e) {
    throw new FlexQueryException(e, nameQuery.getInfo());
   }
   final TemplateParamContext paramProvider =
    (TemplateParamContext) ctx.getContext();

   final FieldStyle prm =
    (FieldStyle) paramProvider.getParamInfo(paramName);

   // An unknown name fails at optimization, reported against the name argument.
   if (prm == null) {
    final String msg = StringUtil.format(
        "Unknown template parameter '%1%'", paramName
       );

    throw new FlexQueryException(msg, nameQuery.getInfo());
   }
   if (paramProvider.isResolved()) {
    // Once resolved, the parameter's FieldStyle replaces this query whatever type it accepts.
    return prm;
   }
  }
  return this;
 }
 //-------------------------------------------------------------------------------
 public Object evaluate(final QueryContext ctx) throws SyreNixException {
  String paramName = (String) arguments[0].evaluate(ctx);
  TemplateParamContext paramProvider = (TemplateParamContext) ctx.getContext();
  // May return null.
  return paramProvider.getParamValue(paramName);
 }
}
