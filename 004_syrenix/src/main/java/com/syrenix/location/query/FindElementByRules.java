/*
 * Returns the element occurrence that the query context's findRule produces for an array of
 * location rules. It starts from the current context node in the three-argument form, or from a
 * given element in the four-argument form. bind resolves the element-type specification once when
 * it can be evaluated early. evaluate otherwise resolves it per call, replaces non-rule entries
 * with null, and hands the base, rules, type and last query to findRule.
 */
package com.syrenix.location.query;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElementBase;
import com.syrenix.api.SyreNixException;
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
 * A query for finding an element occurrence using {@link LocationRule}s.
 * <P>Registered functions: 
 *   <UL>
 *    <LI><CODE>findElementByLRules(lRules, avoidingElementType, uniqueKeyQuery)</CODE></LI>
 *    <LI><CODE>findElementByLRules(fromElem, lRules, avoidingElementType, uniqueKeyQuery)</CODE></LI>
 *   </UL>
 *
 */
public final class FindElementByRules extends GOMElementBase {
   /**
    * These are filled by bind. When resolved is false, the type specification is resolved again in
    * every evaluate call.
    */
   private boolean resolved = false;
   private ElementType resolvedBase = null;

   static public void register(QueryFactory qfactory) {
      qfactory.defineRows("findElementByLRules", new ArgSpec[][] {
	 { GomQueryNames.LOCATION_RULES_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY },
	 { GomQueryNames.ELEMENT_KEY2, GomQueryNames.LOCATION_RULES_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY }, }, 
			   TemplateConstants.gomContextClasses, 
			   new FindElementByRules());
   }

   public FlexQuery bind(ExecutionContext ectx) throws FlexQueryException {
      // The type specification is always second to last: index 1 for three arguments, index 2 for
      // four.
      FlexQuery eltypeFQ = args[argCount-2];
      if ((eltypeFQ != null) && eltypeFQ.isApplicable(ectx)) {
	 TypeRegistry registry = (TypeRegistry) ectx.getResult();
	 // A null registry leaves the specification for evaluate to resolve through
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
      ElementType avoidingType;
      FlexQuery uniqueKeyQuery;
      // The argument count alone selects the layout, because only the four-argument row starts
      // with an element.
      if (argCount == 3) {
	 base = ctx.currentContextNode();
	 rules = (Object [])args[0].evaluate(ectx);
	 avoidingType = (resolved)? resolvedBase:
	    FunctionRegistry.resolveTargetElements(ctx.getTypeRegistry(), 
						   (String)args[1].evaluate(ectx));
	 // The last argument, registered under FILTER_QUERY_KEY, is evaluated to a query object and
	 // passed as uniqueKeyQuery.
	 uniqueKeyQuery = (FlexQuery)args[2].evaluate(ectx);
      } else {
	 base = (ElementNode)args[0].evaluate(ectx);
	 rules = (Object [])args[1].evaluate(ectx);
	 avoidingType = (resolved)? resolvedBase:
	    FunctionRegistry.resolveTargetElements(ctx.getTypeRegistry(), 
						   (String)args[2].evaluate(ectx));
	 uniqueKeyQuery = (FlexQuery)args[3].evaluate(ectx);
      }
      // entries that are not location rules are replaced with null
      if (rules != null) {
	 // Non-rule entries are set to null in the evaluated array itself, keeping the positions of
	 // the remaining rules.
	 for(int icnt=rules.length; --icnt >= 0; ) {
	    if (!(rules[icnt] instanceof LocationRule)) rules[icnt] = null;
	 }
      } else
	 rules = ArrayUtil.EMPTY_ARRAY;
      // findRule's result is returned as is.
      return ctx.findRule(base, rules, avoidingType, uniqueKeyQuery);
   }
}
