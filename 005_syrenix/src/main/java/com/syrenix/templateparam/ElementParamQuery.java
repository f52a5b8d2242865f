/*
 * Supplies the "getElementParam" query, which returns a template parameter's value when it is a
 * GOMElement or null. The class extends GOMElementBase, so it stands where element-typed queries
 * are expected. If the name argument can be evaluated while binding, bind looks up the
 * TemplateParameter and fails on an unknown name. When the provider reports isEmpty, bind replaces
 * the query with the parameter itself, if it is assignable to GOMElement.CLASS, or with an
 * ElementParamValue that checks each computed value. Otherwise the query stays, and evaluate reads
 * the value by name from the TemplateParamContext on each call.
 */
package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BaseFlexQuery;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElementBase;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.ui.StringUtils;
import com.syrenix.element.TemplateParameter;
import com.syrenix.render.TemplateConstants;
import com.syrenix.generator.stock.gom.GomQueryNames;

final public class ElementParamQuery extends GOMElementBase {
 //--------------------------------------------------------------------------
 public static void registerGetElementParam(final QueryFactory registry) {
  // Registers a prototype under "getElementParam" with the parameter name as its only argument,
  // available only in the template-parameter context classes.
  registry.defineDefault(
   "getElementParam",
   new ArgSpec[] {
    GomQueryNames.paramNameKey
   },
   TemplateConstants.templateParamContextClasses,
   new ElementParamQuery()
  );
 }
 //--------------------------------------------------------------------------
 public ElementParamQuery() {
 }
 //--------------------------------------------------------------------------
 @Override
 public FlexQuery bind(final ExecutionContext ctx) throws FlexQueryException {
  final FlexQuery nameQuery = args[0];
  if (nameQuery.isApplicable(ctx)) {
   String paramName;
   try {
    // The name query's SyreNixException is rethrown as a FlexQueryException tagged with that
    // query's descriptor.
    paramName = (String) nameQuery.evaluate(ctx);
   } catch (SyreNixException e) {
    throw new FlexQueryException(e, nameQuery.getDescriptor());
   }
   final TemplateParamContext paramProvider =
    (TemplateParamContext) ctx.getContext();

   final TemplateParameter prm =
    (TemplateParameter) paramProvider.getParam(paramName);

   // The lookup returns null for a name the provider does not know, and bind turns that into an
   // error reported at bind time.
   if (prm == null) {
    final String msg = StringUtils.format(
        "Unknown template parameter '%1%'", paramName
       );

    throw new FlexQueryException(msg, nameQuery.getDescriptor());
   }
   // When the provider is not empty, no replacement is made and bind returns this, leaving the
   // lookup to evaluate.
   if (paramProvider.isEmpty()) {
    if (prm.isAssignableTo(GOMElement.CLASS)) {
     return prm;
    }
    // A parameter declared with another type is wrapped, so its computed value is still checked to
    // be a GOMElement before it is returned.
    return new ElementParamValue(prm);
   }
  }
  return this;
 }
 //-------------------------------------------------------------------------------
 public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
  String paramName = (String) args[0].evaluate(ctx);
  TemplateParamContext paramProvider = (TemplateParamContext) ctx.getContext();
  Object value = paramProvider.getValue(paramName);
  // Unlike the boolean and number queries, null passes here. A missing value returns null, and
  // only a non-null value of another type, such as a String, throws.
  if (value != null) {
   if (!(value instanceof GOMElement)) {
    throw new SyreNixException(
      StringUtils.format(
       "The value of template parameter '%1%' is not an instance of '%2%' class",
       paramName, GOMElement.CLASS.getName()
      )
    );
   }
  }
  return value;
 }
 //-------------------------------------------------------------------------------
 private static final class ElementParamValue extends BaseFlexQuery {
  private TemplateParameter
   param;
 //-----------------------------------------------------------------------------
  ElementParamValue(final TemplateParameter param) {
   this.param = param; 
  }
 //-----------------------------------------------------------------------------
  @Override
  public Class getResultType() {
   // This reports the same element class that bind checked with isAssignableTo, so callers see an
   // element-typed query whichever form bind chose.
   return GOMElement.CLASS;
  }
 //-----------------------------------------------------------------------------
  @Override
  public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
   // The value is recomputed from the parameter on every evaluation and checked by the same
   // null-tolerant rule as the unbound evaluate.
   Object writtenValue = param.computeValue(ctx); 
   if (writtenValue != null) {
    if (!(writtenValue instanceof GOMElement)) {
     throw new SyreNixException(
       StringUtils.format(
        "The value of template parameter '%1%' is not an instance of '%2%' class",
        param.getName(), GOMElement.CLASS.getName()
       )
      );
    }
   }
   return writtenValue;
  }
 }
}
