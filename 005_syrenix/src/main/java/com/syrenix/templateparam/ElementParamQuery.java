package com.syrenix.templateparam;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.AbstractQuery;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.api.generator.ElementQuery;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.app.StringUtil;
import com.syrenix.element.FieldStyle;
import com.syrenix.generator.stock.FunctionGroups;
import com.syrenix.generator.stock.gom.GomQueryNames;

/**
 * Returns a template parameter's value as a GOMElement. null is allowed.
 */
final public class ElementParamQuery extends ElementQuery {
 //--------------------------------------------------------------------------
 public static void registerGetElementParam(final QueryRegistry registry) {
  registry.register(
   "getElementParam",
   new ArgumentSpec[] {
    GomQueryNames.paramNameKey
   },
   FunctionGroups.TEMPLATE_PARAMS,
   new ElementParamQuery()
  );
 }
 //--------------------------------------------------------------------------
 public ElementParamQuery() {
 }
 //--------------------------------------------------------------------------
 @Override
 public FlexQuery optimize(final QueryContext ctx) throws FlexQueryException {
  final FlexQuery nameQuery = arguments[0];
  // The name is resolved during optimization only when isNullable holds for it. Otherwise evaluate
  // looks it up by name.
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

   // An unknown parameter name is rejected at optimization time.
   if (prm == null) {
    final String msg = StringUtil.format(
        "Unknown template parameter '%1%'", paramName
       );

    throw new FlexQueryException(msg, nameQuery.getInfo());
   }
   if (paramProvider.isResolved()) {
    // A parameter accepting GOMElement.CLASS is used as the query itself. Any other parameter is
    // wrapped so each value is checked.
    if (prm.accepts(GOMElement.CLASS)) {
     return prm;
    }
    return new ElementParamValue(prm);
   }
  }
  return this;
 }
 //-------------------------------------------------------------------------------
 public Object evaluate(final QueryContext ctx) throws SyreNixException {
  String paramName = (String) arguments[0].evaluate(ctx);
  TemplateParamContext paramProvider = (TemplateParamContext) ctx.getContext();
  Object value = paramProvider.getParamValue(paramName);
  // Unlike the number and boolean queries, null passes through. Only a non-null value of another
  // class throws.
  if (value != null) {
   if (!(value instanceof GOMElement)) {
    throw new SyreNixException(
      StringUtil.formatMessage(
       "The value of template parameter '%1%' is not an instance of '%2%' class",
       paramName, GOMElement.CLASS.getName()
      )
    );
   }
  }
  return value;
 }
 //-------------------------------------------------------------------------------
 private static final class ElementParamValue extends AbstractQuery {
  private FieldStyle
   param;
 //-----------------------------------------------------------------------------
  ElementParamValue(final FieldStyle param) {
   this.param = param; 
  }
 //-----------------------------------------------------------------------------
  @Override
  public Class getValueType() {
   return GOMElement.CLASS;
  }
 //-----------------------------------------------------------------------------
  @Override
  public Object evaluate(final QueryContext ctx) throws SyreNixException {
   Object writtenValue = param.getValue(ctx); 
   // Same rule: null is returned, and any other non-GOMElement value throws.
   if (writtenValue != null) {
    if (!(writtenValue instanceof GOMElement)) {
     throw new SyreNixException(
       StringUtil.formatMessage(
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
