/*
 * Counts element occurrences matched by an array of location rules. It starts from the current
 * context node, or from an element passed first, and takes an element-type specification and an
 * optional pair of queries. Whether the first argument is the rule array (the result type is
 * OBJECT_ARRAY_CLASS) tells both bind and evaluate which argument layout is in use. bind resolves
 * the type specification once when possible. evaluate otherwise resolves it per call, nulls out
 * non-rule entries, and passes everything to the query context's countRules.
 */
package com.syrenix.location.query;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.IntegerQuery;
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
 * An IntegerQuery for counting occurrences of elements that match a set of
 * {@link LocationRule}s.
 *
 * <P>Registered functions: 
 *   <UL>
 *    <LI><CODE>countElementsByLRules(lRules0X, isA)</CODE></LI>
 *    <LI><CODE>countElementsByLRules(lRules0X, isA, filterQuery, uniqueKeyQuery)</CODE></LI>
 *    <LI><CODE>countElementsByLRules(fromElem, lRules0X, isA)</CODE></LI>
 *    <LI><CODE>countElementsByLRules(fromElem, lRules0X, isA, filterQuery, uniqueKeyQuery)</CODE></LI>
 *   </UL>
 *
 */
public final class CountElementsByRules extends IntegerQuery {
   /**
    * These are set together by bind. When resolved is false, evaluate resolves the type
    * specification on each call.
    */
   private boolean resolved = false;
   private ElementType resolvedBase = null;

   static public void register(QueryFactory qfactory) {
      qfactory.defineRows("countElementsByLRules", new ArgSpec[][] {
	 { GomQueryNames.LOCATION_RULES_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY }, 
	 { GomQueryNames.LOCATION_RULES_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY, GomQueryNames.UNIQUE_KEY_QUERY_KEY }, 

	 { GomQueryNames.ELEMENT_KEY2, GomQueryNames.LOCATION_RULES_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY }, 
	 { GomQueryNames.ELEMENT_KEY2, GomQueryNames.LOCATION_RULES_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY, GomQueryNames.UNIQUE_KEY_QUERY_KEY }, }, 
			   TemplateConstants.gomContextClasses, 
			   new CountElementsByRules());
   }

   public FlexQuery bind(ExecutionContext ectx) throws FlexQueryException {
      // Example: for countElementsByLRules(fromElem, rules, spec), args[0] is not an array, so the
      // specification is taken from index 2. Without fromElem, it is taken from index 1.
      FlexQuery eltypeFQ = args[(args[0].getResultType() == OBJECT_ARRAY_CLASS)? 1:2];
      if ((eltypeFQ != null) && eltypeFQ.isApplicable(ectx)) {
	 TypeRegistry registry = (TypeRegistry) ectx.getResult();
	 // Without a registry, the query stays unresolved and evaluate falls back to
	 // ctx.getTypeRegistry().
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
      ElementType avoidingType = null;
      FlexQuery uniqueKeyQuery = null;
      FlexQuery uniqueKeyQueryEnv = null;
      // The same layout test as in bind keeps the argument indexes consistent between the two
      // methods.
      if (args[0].getResultType() == OBJECT_ARRAY_CLASS) {
	 base = ctx.currentContextNode();
	 rules = (Object [])args[0].evaluate(ectx);
	 avoidingType = (resolved)? resolvedBase:
	    FunctionRegistry.resolveTargetElements(ctx.getTypeRegistry(), 
						   (String)args[1].evaluate(ectx));
	 // Each layout has either no extra queries or both of them. The argument under
	 // FILTER_QUERY_KEY goes into uniqueKeyQuery and the argument under UNIQUE_KEY_QUERY_KEY goes
	 // into uniqueKeyQueryEnv, and they are passed to countRules in that order.
	 if (argCount > 2) {
	    uniqueKeyQuery = (FlexQuery)args[2].evaluate(ectx);
	    uniqueKeyQueryEnv = (FlexQuery)args[3].evaluate(ectx);
	 }
      } else {
	 base = (ElementNode)args[0].evaluate(ectx);
	 rules = (Object [])args[1].evaluate(ectx);
	 avoidingType = (resolved)? resolvedBase:
	    FunctionRegistry.resolveTargetElements(ctx.getTypeRegistry(), 
						   (String)args[2].evaluate(ectx));
	 if (argCount > 3) {
	    uniqueKeyQuery = (FlexQuery)args[3].evaluate(ectx);
	    uniqueKeyQueryEnv = (FlexQuery)args[4].evaluate(ectx);
	 }
      }
      // entries that are not location rules are replaced with null
      if (rules != null) {
	 // Entries are nulled in the array the argument returned, not in a copy. Example: [rule, "x",
	 // rule] becomes [rule, null, rule], so its length and positions are kept.
	 for(int icnt=rules.length; --icnt >= 0; ) {
	    if (!(rules[icnt] instanceof LocationRule)) rules[icnt] = null;
	 }
      } else
	 rules = ArrayUtil.EMPTY_ARRAY;
      // A null rule array is replaced by an empty one, so countRules always receives an array.
      return ArrayUtil.boxInt(ctx.countRules(base, rules, avoidingType, 
					       uniqueKeyQuery, uniqueKeyQueryEnv));
   }
}
