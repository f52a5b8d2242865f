/*
 * Supplies the "getStringParam" query, which reads a template parameter by name and returns it as
 * a display string. If the name argument can be evaluated while binding, bind finds the
 * TemplateParameter and rejects an unknown name. When the provider reports isEmpty, bind returns
 * the parameter itself or a StringParamValue that converts each computed value. Otherwise the
 * query is kept, and evaluate fetches the value by name and converts it on every call. Because any
 * value is accepted, this is the only typed query here without a type-mismatch error.
 */
package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BaseFlexQuery;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.ui.StringUtils;
import com.syrenix.expr.QueryTypes;
import com.syrenix.element.TemplateParameter;
import com.syrenix.render.TemplateConstants;
import com.syrenix.generator.stock.gom.GomQueryNames;

/**
 * Returns a template parameter's value converted to a string by QueryTypes.toDisplayString.
 */
final public class StringParamQuery extends StringQuery {
 //--------------------------------------------------------------------------
 public static void registerGetStringParam(final QueryFactory registry) {
  // Registers a prototype under "getStringParam" whose single argument is the parameter name under
  // paramNameKey, limited to the template-parameter context classes.
  registry.defineDefault(
   "getStringParam",
   new ArgSpec[] {
    GomQueryNames.paramNameKey
   },
   TemplateConstants.templateParamContextClasses,
   new StringParamQuery()
  );
 }
 //--------------------------------------------------------------------------
 public StringParamQuery() {
 }
 //--------------------------------------------------------------------------
 @Override
 public FlexQuery bind(final ExecutionContext ctx) throws FlexQueryException {
  final FlexQuery nameQuery = args[0];
  if (nameQuery.isApplicable(ctx)) {
   String paramName;
   try {
    // A failure while evaluating the name is rethrown as a FlexQueryException tagged with the name
    // query's descriptor.
    paramName = (String) nameQuery.evaluate(ctx);
   } catch (SyreNixException e) {
    throw new FlexQueryException(e, nameQuery.getDescriptor());
   }
   final TemplateParamContext paramProvider =
    (TemplateParamContext) ctx.getContext();

   final TemplateParameter prm =
    (TemplateParameter) paramProvider.getParam(paramName);

   // The provider returns null for an unknown name, and bind reports that before evaluation.
   if (prm == null) {
    final String msg = StringUtils.format(
        "Unknown template parameter '%1%'", paramName
       );

    throw new FlexQueryException(msg, nameQuery.getDescriptor());
   }
   // The substitution happens only when the provider reports isEmpty. Otherwise bind returns this.
   if (paramProvider.isEmpty()) {
    // A parameter that accepts STRING_TYPE is used as the query itself. Any other parameter is
    // wrapped so its value goes through QueryTypes.toDisplayString.
    if (prm.isAssignableTo(STRING_CLASS)) {
     return prm;
    }
    return new StringParamValue(prm);
   }
  }
  return this;
 }
 //-------------------------------------------------------------------------------
 public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
  // The name and the value are resolved again each time, so the context must be a
  // TemplateParamContext or the cast fails.
  String paramName = (String) args[0].evaluate(ctx);
  TemplateParamContext paramProvider = (TemplateParamContext) ctx.getContext();
  Object value = paramProvider.getValue(paramName);
  // No instanceof check here, unlike the number and boolean queries. Any value, null included, is
  // handed to QueryTypes.toDisplayString.
  return QueryTypes.toDisplayString(value);
 }
 //-------------------------------------------------------------------------------
 private static final class StringParamValue extends BaseFlexQuery {
  private TemplateParameter
   param;
 //-----------------------------------------------------------------------------
  StringParamValue(final TemplateParameter param) {
   this.param = param; 
  }
 //-----------------------------------------------------------------------------
  @Override
  public Class getResultType() {
   // The wrapper reports STRING_CLASS because its result always comes from
   // QueryTypes.toDisplayString.
   return QueryConstants.STRING_CLASS;
  }
 //-----------------------------------------------------------------------------
  @Override
  public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
   // The value is recomputed on every evaluation and passed to toDisplayString as is, null
   // included, just as in the unbound evaluate.
   return QueryTypes.toDisplayString(param.computeValue(ctx));
  }
 }
}
