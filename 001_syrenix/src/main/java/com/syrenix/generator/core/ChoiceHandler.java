/*
 * Scope handler for a choice element. It decides whether the element passes by asking its
 * ElementEvaluator, and a checker expression can settle the result before the evaluator is
 * consulted.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.BorderedElement;

final class ChoiceHandler extends ScopeBase {
	private ElementEvaluator matcher;

	ChoiceHandler(KitGenerator context, ElementEvaluator matcher) {
		super(context, (BorderedElement) matcher);
		this.matcher = matcher;
	}

	public boolean evaluate(GeneratorContextImpl ctx, GOMElementImpl node)
		throws GeneratorException {

		boolean passed;
		// When enterNode returns true a scope was opened, and every exit from this branch must
		// call endScope, including the early checker return.
		if (ctx.enterNode(node)) {
			if (checkerExpr != null) {
				// A nonzero checker value decides the result without the matcher: a positive value
				// passes and a negative one fails. Zero falls through to normal matching.
				int enabledFlag = getCheckerValue(ctx);
				if (enabledFlag != 0) {
					ctx.endScope();
					return enabledFlag > 0;
				}
			}

			passed = matcher.matches(ctx);
			ctx.endScope();
		} else {
			if (checkerExpr != null) {
				int enabledFlag = getCheckerValue(ctx);
				if (enabledFlag != 0)
					return enabledFlag > 0;
			}

			passed = matcher.matches(ctx);
		}

		return passed;
	}

	public boolean evaluateRepeat(
		GeneratorContextImpl ctx,
		GOMElementImpl node,
		boolean selected)
		throws GeneratorException {

		// Having child nodes forces selected to true before matching, and fillMissingKeys runs
		// only when the match passes and nodes exist.
		if (hasNodes())
			selected = true;

		boolean passed;
		if (ctx.enterNode(node)) {
			passed = matcher.matchesFlag(ctx, selected);
			if (passed && hasNodes()) {
				fillMissingKeys(ctx, false);
			}
			ctx.endScope();
		} else {
			passed = matcher.matchesFlag(ctx, selected);
			if (passed && hasNodes()) {
				fillMissingKeys(ctx, false);
			}
		}

		return passed;
	}

	public int resolveFlags(GeneratorContextImpl ctx)
		throws GeneratorException {

		return matcher.countMatches(ctx);
	}
}
