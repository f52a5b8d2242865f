package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.AbstractQuery;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.api.flexquery.QueryTypes;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.app.StringUtil;
import com.syrenix.category.ValueConverter;
import com.syrenix.element.FieldStyle;
import com.syrenix.generator.stock.FunctionGroups;
import com.syrenix.generator.stock.gom.GomQueryNames;

/**
 * Returns a template parameter's value converted to a string by ValueConverter.
 */
final public class StringParamQuery extends StringQuery {
 //--------------------------------------------------------------------------
 public static void registerGetStringParam(final QueryRegistry registry) {
  registry.register(
   "getStringParam",
   new ArgumentSpec[] {
    GomQueryNames.paramNameKey
   },
   FunctionGroups.TEMPLATE_PARAMS,
   new StringParamQuery()
  );
 }
 //--------------------------------------------------------------------------
 public StringParamQuery() {
 }
 //--------------------------------------------------------------------------
 @Override
 public FlexQuery optimize(final QueryContext ctx) throws FlexQueryException {
  final FlexQuery nameQuery = arguments[0];
  // The name is looked up here only when isNullable holds for it. Otherwise this query stays and
  // resolves the name on each evaluate.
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

   // An unknown name fails during optimization and is reported against the name argument.
   if (prm == null) {
    final String msg = StringUtil.format(
        "Unknown template parameter '%1%'", paramName
       );

    throw new FlexQueryException(msg, nameQuery.getInfo());
   }
   if (paramProvider.isResolved()) {
    // A parameter that accepts STRING_TYPE is used as the query itself. Any other parameter is
    // wrapped so its value goes through ValueConverter.
    if (prm.accepts(STRING_TYPE)) {
     return prm;
    }
    return new StringParamValue(prm);
   }
  }
  return this;
 }
 //-------------------------------------------------------------------------------
 public Object evaluate(final QueryContext ctx) throws SyreNixException {
  String paramName = (String) arguments[0].evaluate(ctx);
  TemplateParamContext paramProvider = (TemplateParamContext) ctx.getContext();
  Object value = paramProvider.getParamValue(paramName);
  // No instanceof check here, unlike the number and boolean queries. Any value, null included, is
  // handed to ValueConverter.toStringValue.
  return ValueConverter.toStringValue(value);
 }
 //-------------------------------------------------------------------------------
 private static final class StringParamValue extends AbstractQuery {
  private FieldStyle
   param;
 //-----------------------------------------------------------------------------
  StringParamValue(final FieldStyle param) {
   this.param = param; 
  }
 //-----------------------------------------------------------------------------
  @Override
  public Class getValueType() {
   return QueryTypes.STRING_TYPE;
  }
 //-----------------------------------------------------------------------------
  @Override
  public Object evaluate(final QueryContext ctx) throws SyreNixException {
   return ValueConverter.toStringValue(param.getValue(ctx));
  }
 }
}
