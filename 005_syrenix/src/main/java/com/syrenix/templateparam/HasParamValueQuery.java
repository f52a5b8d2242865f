/*
 * Supplies the boolean "hasParamValue" query, which compares a named template parameter's value
 * with a second argument. bind resolves the parameter when the name can be evaluated, and it
 * throws on an unknown name. When the provider reports isEmpty, bind produces a
 * ParamEqualityValue. That value holds the comparison value fixed if the value argument can be
 * evaluated during bind, and otherwise keeps the value query to evaluate later. Otherwise this
 * query stays, and evaluate resolves both arguments and the parameter value on every call. Both
 * paths use one rule: two nulls match, and a non-null required value is compared with its own
 * equals.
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

/**
 * Boolean query that tells whether a named template parameter holds a given value. Optimization
 * may swap it for a ParamEqualityValue bound to the parameter's TemplateParameter.
 */
final public class HasParamValueQuery extends BoolQuery {
 //--------------------------------------------------------------------------
 public static void registerHasParamValue(final QueryFactory registry) {
  // Registers a prototype under "hasParamValue" that takes two arguments in order, the parameter
  // name and the value to compare. args[0] and args[1] rely on this order.
  registry.defineDefault(
   "hasParamValue",
   new ArgSpec[] {
    GomQueryNames.paramNameKey,
    GomQueryNames.valueKey
   },
   TemplateConstants.templateParamContextClasses,
   new HasParamValueQuery()
  );
 }
 //--------------------------------------------------------------------------
 @Override
 public FlexQuery bind(final ExecutionContext ctx) throws FlexQueryException {
  final FlexQuery nameQuery = args[0];
  if (nameQuery.isApplicable(ctx)) {
   String paramName;
   try {
    // A failure while evaluating the name is rewrapped with the name query's descriptor, so bind
    // throws only FlexQueryException.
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
   // The comparison object is built only when the provider reports isEmpty. Otherwise bind falls
   // through to return this.
   if (paramProvider.isEmpty()) {
    final FlexQuery valueQuery = args[1];
    // An applicable value argument is evaluated once here and frozen into the result, and any
    // failure is reported against the value query's descriptor.
    if (valueQuery.isApplicable(ctx)) {
     Object value;
     try {
      value = valueQuery.evaluate(ctx);
     } catch (SyreNixException e) {
      throw new FlexQueryException(e, valueQuery.getDescriptor());
     }
     return new ParamEqualityValue(prm, value);
    }
    // A value argument that cannot be evaluated during bind is kept as a query and evaluated on
    // each call to ParamEqualityValue.evaluate.
    return new ParamEqualityValue(prm, valueQuery);
   }
  }
  return this;
 }
 //--------------------------------------------------------------------------
 public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
  String paramName = (String) args[0].evaluate(ctx);
  // Both arguments are evaluated before the parameter value is read, so an error in either
  // argument surfaces first.
  Object value = args[1].evaluate(ctx);
  TemplateParamContext paramProvider = (TemplateParamContext) ctx.getContext();
  Object prmValue = paramProvider.getValue(paramName);
  // The equals method of the required value decides the match. For example, "a" against null gives
  // FALSE, null against null gives TRUE, and Integer 1 against Long 1 gives FALSE because
  // Integer.equals needs an Integer.
  return (value != null ? (value.equals(prmValue) ? Boolean.TRUE : Boolean.FALSE) :
               (prmValue == null ? Boolean.TRUE : Boolean.FALSE));  
 }
 //--------------------------------------------------------------------------
 private static final class ParamEqualityValue extends BaseFlexQuery {
  private TemplateParameter
   param;
  /**
   * This holds the comparison value fixed at bind time. It is used only while valueQuery is null.
   */
  private Object
   value;
  /**
   * This is the deferred value argument. When it is non-null it takes precedence over value and is
   * evaluated on each call.
   */
  private FlexQuery
   valueQuery;
 //----------------------------------------------------------------------------
  ParamEqualityValue(final TemplateParameter param, final Object value) {
   this.param = param; this.value = value; valueQuery = null;
  }
 //----------------------------------------------------------------------------
  ParamEqualityValue(
   final TemplateParameter param, final FlexQuery valueQuery) {
   this.param = param; this.valueQuery = valueQuery;
  }
 //----------------------------------------------------------------------------
  @Override
  public Class getResultType() {
   return QueryConstants.BOOLEAN_CLASS;
  }
 //----------------------------------------------------------------------------
  @Override
  public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
   // The required value is resolved before the parameter's value is computed, and then the same
   // null-aware equality as the unbound evaluate is applied.
   Object reqValue =
    (valueQuery != null ? valueQuery.evaluate(ctx) : value);
   Object writtenValue = param.computeValue(ctx); 
   return (reqValue != null ? (reqValue.equals(writtenValue) ? Boolean.TRUE : Boolean.FALSE) :
               (writtenValue == null ? Boolean.TRUE : Boolean.FALSE));  
  }
 }
}
