/*
 * Supplies the "getArrayParam" query, which reads a template parameter by name and returns its
 * value converted by QueryTypes.toObjectArray. During bind, if the name argument can be evaluated
 * at that point, the parameter is looked up once and an unknown name fails straight away. If the
 * provider also reports isEmpty, the query is replaced by the TemplateParameter itself when it is
 * assignable to OBJECT_ARRAY_CLASS, and otherwise by an ArrayParamValue that converts what the
 * parameter computes. In every other case bind keeps this query, and evaluate looks the value up
 * by name on each call. Both paths turn a null value into null.
 */
package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BaseFlexQuery;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.ui.StringUtils;
import com.syrenix.expr.QueryTypes;
import com.syrenix.element.TemplateParameter;
import com.syrenix.render.TemplateConstants;
import com.syrenix.generator.stock.gom.GomQueryNames;

final public class ArrayParamQuery extends ParamQuery {
 //--------------------------------------------------------------------------
 public static void registerGetArrayParam(final QueryFactory registry) {
  // Registers one prototype instance under "getArrayParam", with a single argument keyed by
  // paramNameKey and limited to the template-parameter context classes.
  registry.defineDefault(
   "getArrayParam",
   new ArgSpec[] {
    GomQueryNames.paramNameKey
   },
   TemplateConstants.templateParamContextClasses,
   new ArrayParamQuery()
  );
 }
 //--------------------------------------------------------------------------
 public ArrayParamQuery() {
  // Passes OBJECT_ARRAY_CLASS to the superclass, which is the same type that ArrayParamValue
  // reports as its result type.
  super(OBJECT_ARRAY_CLASS);
 }
 //--------------------------------------------------------------------------
 @Override
 public FlexQuery bind(final ExecutionContext ctx) throws FlexQueryException {
  final FlexQuery nameQuery = args[0];
  if (nameQuery.isApplicable(ctx)) {
   String paramName;
   try {
    // A SyreNixException raised while evaluating the name is rewrapped with the name query's
    // descriptor, because bind can only throw FlexQueryException.
    paramName = (String) nameQuery.evaluate(ctx);
   } catch (SyreNixException e) {
    throw new FlexQueryException(e, nameQuery.getDescriptor());
   }
   final TemplateParamContext paramProvider =
    (TemplateParamContext) ctx.getContext();

   final TemplateParameter prm =
    (TemplateParameter) paramProvider.getParam(paramName);

   if (prm == null) {
    final String msg = StringUtils.format(
        "Unknown template parameter '%1%'", paramName
       );

    throw new FlexQueryException(msg, nameQuery.getDescriptor());
   }
   // If the provider is not empty, nothing is substituted and control falls through to return
   // this, so the lookup is deferred to evaluate.
   if (paramProvider.isEmpty()) {
    if (prm.isAssignableTo(OBJECT_ARRAY_CLASS)) {
     return prm;
    }

    // The wrapper keeps the conversion that the unbound evaluate applies, so a parameter that is
    // not already array-typed still yields an Object array or null.
    return new ArrayParamValue(prm);
   }
  }
  return this;
 }
 //-------------------------------------------------------------------------------
 public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
  // This is the unbound path. The name and the value are resolved anew on every call, and the
  // context must be a TemplateParamContext or the cast fails.
  String paramName = (String) args[0].evaluate(ctx);
  TemplateParamContext paramProvider = (TemplateParamContext) ctx.getContext();
  Object value = paramProvider.getValue(paramName);
  // null is returned directly and never passed to QueryTypes.toObjectArray.
  return (value != null ? QueryTypes.toObjectArray(value) : null);
 }
 //-------------------------------------------------------------------------------
 private static final class ArrayParamValue extends BaseFlexQuery {
  private TemplateParameter
   param;
 //-----------------------------------------------------------------------------
  ArrayParamValue(final TemplateParameter param) {
   this.param = param; 
  }
 //-----------------------------------------------------------------------------
  @Override
  public Class getResultType() {
   return QueryConstants.OBJECT_ARRAY_CLASS;
  }
 //-----------------------------------------------------------------------------
  @Override
  public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
   // computeValue runs against the current context on every evaluation. Only the conversion
   // separates this from returning the parameter directly.
   Object writtenValue = param.computeValue(ctx);
   return (writtenValue != null ? QueryTypes.toObjectArray(writtenValue) : null);
  }
 }
}
