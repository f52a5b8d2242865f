package com.syrenix.location.query;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.render.TemplateConstants;

/**
 * A ParamQuery for creation of a location rule from a single descriptive rule
 * specification.
 * <P>Registered functions: 
 *   <UL>
 *    <LI><CODE>LocationRule(ruleSpec)</CODE></LI>
 *    <LI><CODE>LocationRule(ruleSpec, recursive)</CODE></LI>
 *    <LI><CODE>LocationRule(ruleSpec, recursive, matchingCondQuery)</CODE></LI>
 *    <LI><CODE>LocationRule(ruleSpec, recursive, matchingCondExpr)</CODE></LI>
 *   </UL>
 */
public final class LocationRuleQuery extends ParamQuery {
   /**
    * Resolved once at bind from a constant spec, and then shared by every evaluation of this
    * query.
    */
   private com.syrenix.location.LocationRule rule = null;

   static public void register(QueryFactory qfactory) {
      ArgSpec ruleSpec = new ArgSpec("ruleSpec", STRING_CLASS);
      ArgSpec isTerminal = new ArgSpec("recursive", BOOLEAN_CLASS);
      // The third argument is either a condition query or an expression string. evaluate tells
      // them apart with instanceof.
      qfactory.defineRowsWith("LocationRule", new ArgSpec[][] {
	 { ruleSpec },
	 { ruleSpec, isTerminal },
	 { ruleSpec, isTerminal, new ArgSpec("matchingCondQuery", BOOLEAN_QUERY_CLASS) },
	 { ruleSpec, isTerminal, new ArgSpec("matchingCondExpr", STRING_CLASS) }, }, 
		 new int [] { 0, 0, 0, 3 },
			      TemplateConstants.gomContextClasses,
		 new LocationRuleQuery());
   }

   /**
    * Resolves and evaluates the rule in advance only if ruleSpec applies at bind time and the bind
    * result is a type registry.
    */
   public FlexQuery bind(ExecutionContext ectx)
      throws FlexQueryException {
      FlexQuery ruleFQ = args[0];
      if (!ruleFQ.isApplicable(ectx)) return this;
      TypeRegistry registry = (TypeRegistry) ectx.getResult();
      if (registry == null) return this;

      try {
	 rule = registry.resolveRelations((String)ruleFQ.evaluate(ectx), false);
	 rule.evaluate(ectx);
      } catch(SyreNixException fe) {
	 throw new FlexQueryException(fe, ruleFQ.getDescriptor());
      }
      return this;
   }

   public Object evaluate(ExecutionContext ectx) throws SyreNixException {
      com.syrenix.location.LocationRule result;
      // Further arguments are applied to a copy of the bound rule, which stays unchanged.
      if (this.rule != null) {
	 result = argCount < 2 ? this.rule : (com.syrenix.location.LocationRule)this.rule.clone();
	 if (argCount >= 2)
	    result.setTerminal(evalBoolArg(ectx, 1));
	 if (argCount >= 3) {
	    Object matchingCond = args[2].evaluate(ectx);
	    if (matchingCond instanceof FlexQuery)
	       result.setQuery((FlexQuery)matchingCond);
	    else { // a string to compile
	       // A blank expression leaves the current pattern unchanged. A non-blank one is compiled
	       // here, because this branch never calls result.evaluate.
	       String condExp = ((String)matchingCond).trim();
	       if (condExp.length() > 0) {
		  result.setPattern(condExp); 
		  result.compilePattern(ectx);
	       }
	    }
	 }
      } else {
	 // With no bound rule, a new rule is resolved on every call. Its pattern is stored untrimmed,
	 // and result.evaluate runs after all settings are applied.
	 result = ((TypeRegistry)ectx.getResult()).resolveRelations((String)args[0].evaluate(ectx), false);
	 if (argCount >= 2)
	    result.setTerminal(evalBoolArg(ectx, 1));
	 if (argCount >= 3) {
	    Object matchingCond = args[2].evaluate(ectx);
	    if (matchingCond instanceof FlexQuery)
	       result.setQuery((FlexQuery)matchingCond);
	    else // a string to compile
	       result.setPattern((String)matchingCond); 
	 }
	 result.evaluate(ectx);
      }
      return result;
   }
}
