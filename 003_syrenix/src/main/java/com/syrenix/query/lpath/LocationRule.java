/*
 * Implements the LocationRule query function, which builds a com.syrenix.location.LocationRule
 * from a rule spec string. It can also set a recursive flag and a matching condition, given either
 * as a query or as an expression string. bind resolves a constant spec once through the
 * TypeRegistry and evaluates it. evaluate either reuses that bound rule, cloning it when per-call
 * settings are applied, or resolves and evaluates a new rule on each call.
 */
package com.syrenix.query.lpath;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.dsmtype.TypeRegistry;

public final class LocationRule extends FunctionBase {
	private static final String NAME = "LocationRule";

	public static void register(FunctionRegistry reg) {
		LocationRule o = new LocationRule();

		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE },
				new String[] { "ruleSpec" });

		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE,
				BOOLEAN_TYPE }, new String[] { "ruleSpec", "recursive" });

		reg.defineMethodWithDefault(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE,
				BOOLEAN_TYPE, BOOLEAN_QUERY_TYPE }, new String[] { "ruleSpec", "recursive",
				"matchingCondQuery" });

		// This overload accepts the condition as a string expression instead of a query and is
		// defined through defineMethod rather than defineMethodWithDefault.
		reg.defineMethod(o, NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE,
				BOOLEAN_TYPE, STRING_TYPE }, new String[] { "ruleSpec", "recursive",
				"matchingCondExpr" }, 1);
	}

	/**
	 * Rule resolved and evaluated in bind from a constant spec; a null value means every evaluate
	 * call resolves its own rule.
	 */
	private com.syrenix.location.LocationRule rule = null;

	@Override
	public FlexQuery bind(ExecutionContext ctx) throws FlexQueryException {
		FlexQuery q = arguments[0];
		if (!q.isConstant())
			return this;

		TypeRegistry tr = (TypeRegistry) ctx.getResult();
		if (tr == null)
			return this;

		try {
			// Any failure while resolving or evaluating the constant spec, location errors
			// included, is reported at bind time wrapped in a FlexQueryException.
			rule = tr.resolveRelations((String) q.evaluate(ctx), false);
			rule.evaluate(ctx);
		} catch (SyreNixException e) {
			throw new FlexQueryException(e, q.getDescriptor());
		}

		return this;
	}

	@Override
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		com.syrenix.location.LocationRule ruleSpec;

		// The cached rule is shared, so a call-specific recursive flag or condition is set on a
		// copy of it.
		if (rule != null) {
			// With only the spec argument, the bound rule itself is returned; any extra argument
			// triggers a clone.
			ruleSpec = argumentCount < 2 ? rule : (com.syrenix.location.LocationRule) rule.clone();

			if (argumentCount >= 2)
				ruleSpec.setTerminal(evaluateBoolean(ctx, 1));

			if (argumentCount >= 3) {
				// The third argument is either a FlexQuery, for the query overload, or a String,
				// for the expression overload.
				Object o = arguments[2].evaluate(ctx);
				if (o instanceof FlexQuery) {
					ruleSpec.setQuery((FlexQuery) o);
				} else {
					String expr = ((String) o).trim();
					// A blank expression leaves the condition already held by the cached rule in
					// place. A non-blank one is compiled immediately, since the rule was bound
					// earlier.
					if (expr.length() > 0) {
						ruleSpec.setPattern(expr);
						ruleSpec.compilePattern(ctx);
					}
				}
			}
		} else {
			// Without a bound rule, the spec is resolved through the context's type registry on
			// every call.
			ruleSpec = ((GeneratorContext) ctx.getContext()).getDSMContext()
					.resolveRelations((String) arguments[0].evaluate(ctx), false);

			if (argumentCount >= 2)
				ruleSpec.setTerminal(evaluateBoolean(ctx, 1));

			if (argumentCount >= 3) {
				Object o = arguments[2].evaluate(ctx);
				if (o instanceof FlexQuery) {
					ruleSpec.setQuery((FlexQuery) o);
				} else {
					// Unlike the bound branch, the string is set as given, with no trim or blank
					// check.
					ruleSpec.setPattern((String) o);
				}
			}

			// Evaluation comes after the terminal flag, query and pattern are set, so the new rule
			// is evaluated with all per-call settings in place.
			ruleSpec.evaluate(ctx);
		}

		return ruleSpec;
	}
}
