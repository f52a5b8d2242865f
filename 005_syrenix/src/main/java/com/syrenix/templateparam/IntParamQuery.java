package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.AbstractQuery;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.api.flexquery.QueryTypes;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.app.ArrayConstants;
import com.syrenix.app.StringUtil;
import com.syrenix.element.FieldStyle;
import com.syrenix.generator.stock.FunctionGroups;
import com.syrenix.generator.stock.gom.GomQueryNames;

/**
 * Returns a template parameter's value converted by ArrayConstants.toInteger. The value must be a
 * Number.
 */
final public class IntParamQuery extends IntegerQuery {
 //--------------------------------------------------------------------------
 public static void registerGetIntParam(final QueryRegistry registry) {
  registry.register(
   "getIntParam",
   new ArgumentSpec[] {
    GomQueryNames.paramNameKey
   },
   
   FunctionGroups.TEMPLATE_PARAMS,
   new IntParamQuery()
  );
 }
 //--------------------------------------------------------------------------
 public IntParamQuery() {
 }
 //--------------------------------------------------------------------------
 @Override
 public FlexQuery optimize(final QueryContext ctx) throws FlexQueryException {
  final FlexQuery nameQuery = arguments[0];
  // The name is looked up here only when isNullable holds for it. Otherwise the lookup is deferred
  // to evaluate.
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

   // An unknown parameter name fails during optimization.
   if (prm == null) {
    final String msg = StringUtil.format(
        "Unknown template parameter '%1%'", paramName
       );

    throw new FlexQueryException(msg, nameQuery.getInfo());
   }
   if (paramProvider.isResolved()) {
    // A parameter that accepts INTEGER_TYPE is returned directly, skipping check and conversion.
    // Any other parameter is wrapped.
    if (prm.accepts(INTEGER_TYPE)) {
     return prm;
    }

    return new IntParamValue(prm);
   }
  }
  return this;
 }
 //---------------------------------------------------------------------------
 public Object evaluate(final QueryContext ctx) throws SyreNixException {
  String paramName = (String) arguments[0].evaluate(ctx);
  TemplateParamContext paramProvider = (TemplateParamContext) ctx.getContext();
  Object value = paramProvider.getParamValue(paramName);
  // Any Number subtype passes, and so does the error message's type name, NUMBER_TYPE. null fails
  // instanceof and throws.
  if (!(value instanceof Number)) {
   throw new SyreNixException(
     StringUtil.formatMessage(
      "The value of template parameter '%1%' is not an instance of '%2%' class",
      paramName, NUMBER_TYPE.getName()
     )
    );
  }
  // Conversion of the accepted Number is left to ArrayConstants.toInteger.
  return ArrayConstants.toInteger(value);
 }
 //---------------------------------------------------------------------------
 private static final class IntParamValue extends AbstractQuery {
  private FieldStyle
   param;
 //-----------------------------------------------------------------------------
  IntParamValue(final FieldStyle param) {
   this.param = param; 
  }
 //-----------------------------------------------------------------------------
  @Override
  public Class getValueType() {
   return QueryTypes.INTEGER_TYPE;
  }
 //-----------------------------------------------------------------------------
  @Override
  public Object evaluate(final QueryContext ctx) throws SyreNixException {
   Object writtenValue = param.getValue(ctx); 
   // Same rule as the unoptimized path: null or a non-Number value throws before conversion.
   if (!(writtenValue instanceof Number)) {
    throw new SyreNixException(
      StringUtil.formatMessage(
       "The value of template parameter '%1%' is not an instance of '%2%' class",
       param.getName(), QueryTypes.NUMBER_TYPE.getName()
      )
     );
   }
   return ArrayConstants.toInteger(writtenValue);
  }
 }
}
