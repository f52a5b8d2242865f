package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.AbstractQuery;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.api.flexquery.QueryTypes;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.app.StringUtil;
import com.syrenix.element.FieldStyle;
import com.syrenix.generator.stock.FunctionGroups;
import com.syrenix.generator.stock.gom.GomQueryNames;

/**
 * Returns a template parameter's value and requires it to be a Boolean.
 */
final public class BooleanParamQuery extends BoolQuery {
 //--------------------------------------------------------------------------
 public static void registerGetBooleanParam(final QueryRegistry registry) {
  registry.register(
   "getBooleanParam",
   new ArgumentSpec[] {
    GomQueryNames.paramNameKey
   },
   FunctionGroups.TEMPLATE_PARAMS,
   new BooleanParamQuery()
  );
 }
 //--------------------------------------------------------------------------
 public BooleanParamQuery() {
 }
 //-----------------------------------------------------------------------
 @Override
 public FlexQuery optimize(final QueryContext ctx) throws FlexQueryException {
  final FlexQuery nameQuery = arguments[0];
  // The name is resolved during optimization only when isNullable holds for it. Otherwise evaluate
  // looks it up each time.
  if (nameQuery.isNullable(ctx)) {
   String paramName;
   try {
    paramName = (String) nameQuery.evaluate(ctx);
   } catch (SyreNixException e) {
    // optimize may throw only FlexQueryException, so the failure is rewrapped with the name
    // argument's info.
    throw new FlexQueryException(e, nameQuery.getInfo());
   }
   final TemplateParamContext paramProvider =
    (TemplateParamContext) ctx.getContext();

   final FieldStyle prm =
    (FieldStyle) paramProvider.getParamInfo(paramName);

   // An unknown parameter name is rejected here rather than at generation time.
   if (prm == null) {
    final String msg = StringUtil.format(
        "Unknown template parameter '%1%'", paramName
       );

    throw new FlexQueryException(msg, nameQuery.getInfo());
   }
   if (paramProvider.isResolved()) {
    // A parameter accepting BOOLEAN_TYPE becomes the query itself, unchecked. Any other parameter
    // is wrapped so each value is type-checked.
    if (prm.accepts(BOOLEAN_TYPE)) {
     return prm;
    }
    return new BooleanParamValue(prm);
   }
  }
  return this;
 }
 //-------------------------------------------------------------------------------
 public Object evaluate(final QueryContext ctx) throws SyreNixException {
  String paramName = (String) arguments[0].evaluate(ctx);
  TemplateParamContext paramProvider = (TemplateParamContext) ctx.getContext();
  Object value = paramProvider.getParamValue(paramName);
  // null fails instanceof too, so an unset parameter throws instead of counting as false.
  if (!(value instanceof Boolean)) {
   throw new SyreNixException(
     StringUtil.formatMessage(
      "The value of template parameter '%1%' is not an instance of '%2%' class",
      paramName, BOOLEAN_TYPE.getName()
     )
    );
  }
  return value;
 }
 //-------------------------------------------------------------------------------
 private static final class BooleanParamValue extends AbstractQuery {
  private FieldStyle
   param;
 //-----------------------------------------------------------------------------
  BooleanParamValue(final FieldStyle param) {
   this.param = param; 
  }
 //-----------------------------------------------------------------------------
  @Override
  public Class getValueType() {
   return QueryTypes.BOOLEAN_TYPE;
  }
 //-----------------------------------------------------------------------------
  @Override
  public Object evaluate(final QueryContext ctx) throws SyreNixException {
   Object writtenValue = param.getValue(ctx);
   // Same rule as the unoptimized path: only a Boolean passes.
   if (!(writtenValue instanceof Boolean)) {
    throw new SyreNixException(
      StringUtil.formatMessage(
       "The value of template parameter '%1%' is not an instance of '%2%' class",
       param.getName(), QueryTypes.BOOLEAN_TYPE.getName()
      )
     );
   }
   return writtenValue;
  }
 }
}
