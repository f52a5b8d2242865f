/*
 * Supplies the "getIntParam" query, which reads a template parameter and returns it as an integer
 * after checking that it is a Number. During bind, when the name argument can be evaluated, the
 * parameter is looked up and an unknown name is rejected. If the provider then reports isEmpty,
 * the query is replaced by the TemplateParameter itself, if it is assignable to INTEGER_CLASS, or
 * by an IntParamValue that checks and converts each computed value. In the remaining cases bind
 * keeps this query, and evaluate looks the value up by name on every call. Both paths throw
 * SyreNixException for a null or non-Number value.
 */
package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BaseFlexQuery;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.element.TemplateParameter;
import com.syrenix.render.TemplateConstants;
import com.syrenix.generator.stock.gom.GomQueryNames;

/**
 * Returns a template parameter's value converted by ArrayUtil.toInteger. The value must be a
 * Number.
 */
final public class IntParamQuery extends IntegerQuery {
 //--------------------------------------------------------------------------
 public static void registerGetIntParam(final QueryFactory registry) {
  // Registers a prototype under "getIntParam" whose single argument is the parameter name keyed by
  // paramNameKey, limited to the template-parameter context classes.
  registry.defineDefault(
   "getIntParam",
   new ArgSpec[] {
    GomQueryNames.paramNameKey
   },
   
   TemplateConstants.templateParamContextClasses,
   new IntParamQuery()
  );
 }
 //--------------------------------------------------------------------------
 public IntParamQuery() {
 }
 //--------------------------------------------------------------------------
 @Override
 public FlexQuery bind(final ExecutionContext ctx) throws FlexQueryException {
  final FlexQuery nameQuery = args[0];
  if (nameQuery.isApplicable(ctx)) {
   String paramName;
   try {
    // The name query's SyreNixException is rethrown as a FlexQueryException carrying that query's
    // descriptor.
    paramName = (String) nameQuery.evaluate(ctx);
   } catch (SyreNixException e) {
    throw new FlexQueryException(e, nameQuery.getDescriptor());
   }
   final TemplateParamContext paramProvider =
    (TemplateParamContext) ctx.getContext();

   final TemplateParameter prm =
    (TemplateParameter) paramProvider.getParam(paramName);

   // An unknown name is reported during bind rather than on the first evaluation.
   if (prm == null) {
    final String msg = StringUtils.format(
        "Unknown template parameter '%1%'", paramName
       );

    throw new FlexQueryException(msg, nameQuery.getDescriptor());
   }
   // Replacement happens only when the provider reports isEmpty. Otherwise control reaches return
   // this.
   if (paramProvider.isEmpty()) {
    // A parameter already assignable to INTEGER_CLASS is returned as is, so its value reaches the
    // caller without the Number check or the toInteger call below.
    if (prm.isAssignableTo(INTEGER_CLASS)) {
     return prm;
    }

    // Any other parameter is wrapped, so a Double or Long value still goes through
    // ArrayUtil.toInteger.
    return new IntParamValue(prm);
   }
  }
  return this;
 }
 //---------------------------------------------------------------------------
 public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
  String paramName = (String) args[0].evaluate(ctx);
  TemplateParamContext paramProvider = (TemplateParamContext) ctx.getContext();
  Object value = paramProvider.getValue(paramName);
  // The check accepts any Number, not only Integer. For example, a Double 2.0 passes on to the
  // conversion, while the String "5" or null throws with NUMBER_CLASS named in the message.
  if (!(value instanceof Number)) {
   throw new SyreNixException(
     StringUtils.format(
      "The value of template parameter '%1%' is not an instance of '%2%' class",
      paramName, NUMBER_CLASS.getName()
     )
    );
  }
  // Conversion of the accepted Number is left to ArrayUtil.toInteger.
  return ArrayUtil.toInteger(value);
 }
 //---------------------------------------------------------------------------
 private static final class IntParamValue extends BaseFlexQuery {
  private TemplateParameter
   param;
 //-----------------------------------------------------------------------------
  IntParamValue(final TemplateParameter param) {
   this.param = param; 
  }
 //-----------------------------------------------------------------------------
  @Override
  public Class getResultType() {
   // The wrapper reports INTEGER_CLASS even though it accepts any Number, because its result is
   // the converted value.
   return QueryConstants.INTEGER_CLASS;
  }
 //-----------------------------------------------------------------------------
  @Override
  public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
   // The value is recomputed on each evaluation, then checked and converted exactly as in the
   // unbound evaluate, with the message using the parameter's own name.
   Object writtenValue = param.computeValue(ctx); 
   if (!(writtenValue instanceof Number)) {
    throw new SyreNixException(
      StringUtils.format(
       "The value of template parameter '%1%' is not an instance of '%2%' class",
       param.getName(), QueryConstants.NUMBER_CLASS.getName()
      )
     );
   }
   return ArrayUtil.toInteger(writtenValue);
  }
 }
}
