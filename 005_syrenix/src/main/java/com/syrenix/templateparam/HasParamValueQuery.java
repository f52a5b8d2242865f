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
 * Boolean query that tells whether a named template parameter holds a given value. Optimization
 * may swap it for a ParamEqualityValue bound to the parameter's FieldStyle.
 */
final public class HasParamValueQuery extends BoolQuery {
 //--------------------------------------------------------------------------
 public static void registerHasParamValue(final QueryRegistry registry) {
  // The order of the argument specs fixes the indices used below: arguments[0] is the parameter
  // name and arguments[1] is the value to compare.
  registry.register(
   "hasParamValue",
   new ArgumentSpec[] {
    GomQueryNames.paramNameKey,
    GomQueryNames.valueKey
   },
   FunctionGroups.TEMPLATE_PARAMS,
   new HasParamValueQuery()
  );
 }
 //--------------------------------------------------------------------------
 @Override
 public FlexQuery optimize(final QueryContext ctx) throws FlexQueryException {
  final FlexQuery nameQuery = arguments[0];
  // The name is evaluated during optimization only when isNullable holds for it. Otherwise this
  // query is kept and looks the parameter up by name on every evaluate.
  if (nameQuery.isNullable(ctx)) {
   String paramName;
   try {
    paramName = (String) nameQuery.evaluate(ctx);
   } catch (SyreNixException e) {
    // optimize declares only FlexQueryException, so an evaluation failure is rethrown as one and
    // tagged with the name argument's info.
    throw new FlexQueryException(e, nameQuery.getInfo());
   }
   final TemplateParamContext paramProvider =
    (TemplateParamContext) ctx.getContext();

   final FieldStyle prm =
    (FieldStyle) paramProvider.getParamInfo(paramName);

   // An unknown name fails here, at optimization time, not later during generation.
   if (prm == null) {
    final String msg = StringUtil.format(
        "Unknown template parameter '%1%'", paramName
       );

    throw new FlexQueryException(msg, nameQuery.getInfo());
   }
   if (paramProvider.isResolved()) {
    final FlexQuery valueQuery = arguments[1];
    // A value argument passing the same test is evaluated once and fixed. Otherwise
    // ParamEqualityValue re-evaluates it on each call.
    if (valueQuery.isNullable(ctx)) {
     Object value;
     try {
      value = valueQuery.evaluate(ctx);
     } catch (SyreNixException e) {
      throw new FlexQueryException(e, valueQuery.getInfo());
     }
     return new ParamEqualityValue(prm, value);
    }
    return new ParamEqualityValue(prm, valueQuery);
   }
  }
  return this;
 }
 //--------------------------------------------------------------------------
 public Object evaluate(final QueryContext ctx) throws SyreNixException {
  String paramName = (String) arguments[0].evaluate(ctx);
  Object value = arguments[1].evaluate(ctx);
  TemplateParamContext paramProvider = (TemplateParamContext) ctx.getContext();
  Object prmValue = paramProvider.getParamValue(paramName);
  // A null requested value matches only a null parameter value. Otherwise equals decides, so
  // Integer 1 against Long 1 gives FALSE.
  return (value != null ? (value.equals(prmValue) ? Boolean.TRUE : Boolean.FALSE) :
               (prmValue == null ? Boolean.TRUE : Boolean.FALSE));  
 }
 //--------------------------------------------------------------------------
 private static final class ParamEqualityValue extends AbstractQuery {
  private FieldStyle
   param;
  private Object
   value;
  private FlexQuery
   valueQuery;
 //----------------------------------------------------------------------------
  ParamEqualityValue(final FieldStyle param, final Object value) {
   this.param = param; this.value = value; valueQuery = null;
  }
 //----------------------------------------------------------------------------
  ParamEqualityValue(
   final FieldStyle param, final FlexQuery valueQuery) {
   this.param = param; this.valueQuery = valueQuery;
  }
 //----------------------------------------------------------------------------
  @Override
  public Class getValueType() {
   return QueryTypes.BOOLEAN_TYPE;
  }
 //----------------------------------------------------------------------------
  @Override
  public Object evaluate(final QueryContext ctx) throws SyreNixException {
   // A non-null valueQuery takes precedence over the stored value.
   Object reqValue =
    (valueQuery != null ? valueQuery.evaluate(ctx) : value);
   Object writtenValue = param.getValue(ctx); 
   return (reqValue != null ? (reqValue.equals(writtenValue) ? Boolean.TRUE : Boolean.FALSE) :
               (writtenValue == null ? Boolean.TRUE : Boolean.FALSE));  
  }
 }
}
