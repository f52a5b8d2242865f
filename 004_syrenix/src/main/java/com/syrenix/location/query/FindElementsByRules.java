/*
 * Enumerates the element occurrences matched by an array of location rules. It starts from the
 * current context node, or from an element passed first, and takes an optional element-type
 * specification and an optional query. As in the other rule queries, a first argument whose result
 * type is OBJECT_ARRAY_CLASS marks the form without a base element, and bind and evaluate both
 * rely on that test. bind resolves the type specification once when it is present and can be
 * evaluated early. evaluate resolves it per call otherwise, nulls out non-rule entries, and
 * returns the query context's enumerateRules result.
 */
package com.syrenix.location.query;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.render.ElementNode;
import com.syrenix.render.FunctionRegistry;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.location.LocationRule;
import com.syrenix.ui.ArrayUtil;

/**
 * A ParamQuery for finding all element occurrences that match a set of
 * {@link LocationRule}s.
 * <P>Registered functions: 
 *   <UL>
 *    <LI><CODE>findElementsByLRules(lRules0X)</CODE></LI>
 *    <LI><CODE>findElementsByLRules(lRules0X, avoidingElementType)</CODE></LI>
 *    <LI><CODE>findElementsByLRules(lRules0X, avoidingElementType, filterQuery)</CODE></LI>
 *    <LI><CODE>findElementsByLRules(fromElem, lRules0X)</CODE></LI>
 *    <LI><CODE>findElementsByLRules(fromElem, lRules0X, avoidingElementType)</CODE></LI>
 *    <LI><CODE>findElementsByLRules(fromElem, lRules0X, avoidingElementType, filterQuery)</CODE></LI>
 *   </UL>
 *
 */
public final class FindElementsByRules extends ParamQuery {
   /**
    * Both are set by bind. When resolved is false, evaluate resolves the specification again on
    * every call.
    */
   private boolean resolved = false;
   private ElementType resolvedBase = null;
   
   /**
    * The result type is fixed to ENUMERATION_CLASS.
    */
   public FindElementsByRules() { super(ENUMERATION_CLASS); }

   static public void register(QueryFactory qfactory) {
      qfactory.defineRows("findElementsByLRules", new ArgSpec[][] {
	 { GomQueryNames.LOCATION_RULES_KEY },
	 { GomQueryNames.LOCATION_RULES_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY }, 
	 { GomQueryNames.LOCATION_RULES_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY }, 

	 { GomQueryNames.ELEMENT_KEY2, GomQueryNames.LOCATION_RULES_KEY },
	 { GomQueryNames.ELEMENT_KEY2, GomQueryNames.LOCATION_RULES_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY }, 
	 { GomQueryNames.ELEMENT_KEY2, GomQueryNames.LOCATION_RULES_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY }, }, 
			   TemplateConstants.gomContextClasses, 
			   new FindElementsByRules());
   }

   public FlexQuery bind(ExecutionContext ectx) throws FlexQueryException {
      FlexQuery eltypeFQ = null;
      // The type specification exists only in the longer rows. Example:
      // findElementsByLRules(rules) has none, findElementsByLRules(rules, spec) has it at index 1,
      // and findElementsByLRules(fromElem, rules, spec) has it at index 2.
      if (args[0].getResultType() == OBJECT_ARRAY_CLASS) {
	 if (argCount > 1)
	    eltypeFQ = args[1];
      } else {
	 if (argCount > 2)
	    eltypeFQ = args[2];
      }
      if ((eltypeFQ != null) && eltypeFQ.isApplicable(ectx)) {
	 TypeRegistry registry = (TypeRegistry) ectx.getResult();
	 // Without a registry, resolution is left for evaluate, which uses ctx.getTypeRegistry().
	 if (registry == null) return this;
	 try {
	    resolvedBase = 
	       FunctionRegistry.resolveTargetElements(registry, 
						      (String)eltypeFQ.evaluate(ectx));
	    resolved = true;
	 } catch(SyreNixException fe) {
	    throw new FlexQueryException(fe, eltypeFQ.getDescriptor());
	 }
	 return this;
      }
      return this;
   }

   public Object evaluate(ExecutionContext ectx) throws SyreNixException {
      QueryContext ctx = (QueryContext)ectx.getContext();
      ElementNode base;
      Object [] rules;
      // These stay null in the shortest forms, so enumerateRules then receives no type and no
      // query.
      ElementType avoidingType = null;
      FlexQuery uniqueKeyQuery = null;

      if (args[0].getResultType() == OBJECT_ARRAY_CLASS) {
	 base = ctx.currentContextNode();
	 rules = (Object [])args[0].evaluate(ectx);
	 // Each optional argument is read only when the ones before it are present, following the
	 // order of the registered rows.
	 if (argCount > 1) {
	    avoidingType = (resolved)? resolvedBase:
	       FunctionRegistry.resolveTargetElements(ctx.getTypeRegistry(), 
						      (String)args[1].evaluate(ectx));
	    // The last argument, registered under FILTER_QUERY_KEY, is evaluated to a query object and
	    // passed as uniqueKeyQuery.
	    if (argCount > 2)
	       uniqueKeyQuery = (FlexQuery)args[2].evaluate(ectx);
	 }
      } else {
	 base = (ElementNode)args[0].evaluate(ectx);
	 rules = (Object [])args[1].evaluate(ectx);
	 if (argCount > 2) {
	    avoidingType = (resolved)? resolvedBase:
	       FunctionRegistry.resolveTargetElements(ctx.getTypeRegistry(), 
						      (String)args[2].evaluate(ectx));
	    if (argCount > 3)
	       uniqueKeyQuery = (FlexQuery)args[3].evaluate(ectx);
	 }
      }
      // entries that are not location rules are replaced with null
      if (rules != null) {
	 // Non-rule entries are set to null in the evaluated array itself. Example: [rule, 5] becomes
	 // [rule, null].
	 for(int icnt=rules.length; --icnt >= 0; ) {
	    if (!(rules[icnt] instanceof LocationRule)) rules[icnt] = null;
	 }
      } else
	 rules = ArrayUtil.EMPTY_ARRAY;
      // The enumeration from enumerateRules is returned as is.
      return ctx.enumerateRules(base, rules, avoidingType, uniqueKeyQuery);
   }
}
