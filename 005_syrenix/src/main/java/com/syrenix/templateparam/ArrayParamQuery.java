package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.AbstractQuery;
import com.syrenix.api.flexquery.ArgumentQuery;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.api.flexquery.QueryTypes;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.app.StringUtil;
import com.syrenix.category.ValueConverter;
import com.syrenix.element.FieldStyle;
import com.syrenix.generator.stock.FunctionGroups;
import com.syrenix.generator.stock.gom.GomQueryNames;

/**
 * Returns a template parameter's value as an object array. A null value stays null.
 */
final public class ArrayParamQuery extends ArgumentQuery {
 //--------------------------------------------------------------------------
 public static void registerGetArrayParam(final QueryRegistry registry) {
  registry.register(
   "getArrayParam",
   new ArgumentSpec[] {
    GomQueryNames.paramNameKey
   },
   FunctionGroups.TEMPLATE_PARAMS,
   new ArrayParamQuery()
  );
 }
 //--------------------------------------------------------------------------
 public ArrayParamQuery() {
  // Declares OBJECT_ARRAY_TYPE as this query's result type.
  super(OBJECT_ARRAY_TYPE);
 }
 //--------------------------------------------------------------------------
 @Override
 public FlexQuery optimize(final QueryContext ctx) throws FlexQueryException {
  final FlexQuery nameQuery = arguments[0];
  // The name is evaluated at optimization time only when isNullable holds for it. Otherwise lookup
  // is deferred to evaluate.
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

   // An unknown parameter name fails at optimization, tagged with the name argument's info.
   if (prm == null) {
    final String msg = StringUtil.format(
        "Unknown template parameter '%1%'", paramName
       );

    throw new FlexQueryException(msg, nameQuery.getInfo());
   }
   if (paramProvider.isResolved()) {
    // A parameter already accepting OBJECT_ARRAY_TYPE is returned as is. Any other parameter is
    // wrapped so its value is converted on each call.
    if (prm.accepts(OBJECT_ARRAY_TYPE)) {
     return prm;
    }

    return new ArrayParamValue(prm);
   }
  }
  return this;
 }
 //-------------------------------------------------------------------------------
 public Object evaluate(final QueryContext ctx) throws SyreNixException {
  String paramName = (String) arguments[0].evaluate(ctx);
  TemplateParamContext paramProvider = (TemplateParamContext) ctx.getContext();
  Object value = paramProvider.getParamValue(paramName);
  // null is returned directly and never passed to ValueConverter.toArray.
  return (value != null ? ValueConverter.toArray(value) : null);
 }
 //-------------------------------------------------------------------------------
 private static final class ArrayParamValue extends AbstractQuery {
  private FieldStyle
   param;
 //-----------------------------------------------------------------------------
  ArrayParamValue(final FieldStyle param) {
   this.param = param; 
  }
 //-----------------------------------------------------------------------------
  @Override
  public Class getValueType() {
   return QueryTypes.OBJECT_ARRAY_TYPE;
  }
 //-----------------------------------------------------------------------------
  @Override
  public Object evaluate(final QueryContext ctx) throws SyreNixException {
   Object writtenValue = param.getValue(ctx);
   // Same null rule as the unoptimized evaluate.
   return (writtenValue != null ? ValueConverter.toArray(writtenValue) : null);
  }
 }
}
