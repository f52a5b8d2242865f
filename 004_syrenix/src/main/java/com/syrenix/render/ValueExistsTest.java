/*
 * Tests whether a value query yields anything: a list-form query needs at least one value, a
 * text-form query needs non-null text, and a leaf query counts as always present. The matches
 * methods answer that test, and computeValue writes or measures the values into the current layout
 * node and returns output flags. prepare must run before either so that alwaysTrue is set.
 */
package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.BaseElement;

final class ValueExistsTest extends ContextElementBase {
	private ValueQuery matcher;
	private boolean alwaysTrue;

	ValueExistsTest(AbstractGenerator evaluator, ValueQuery bExpr) {
		super(evaluator, (BaseElement) bExpr);
		matcher = bExpr;
	}

	protected void prepare() throws GeneratorException {
		super.prepare();
		alwaysTrue = matcher.isLeaf();
	}
	
	public LayoutNode createNode(QueryContext context, LayoutNode parent) {
		// The parent must be an ExpressionAction, otherwise the cast fails.
		LayoutNode blockNode = context.newConditional((ExpressionAction) parent);
		blockNode.setSource(baseElement);
		return blockNode;
	}

	public boolean matches(QueryContext context, ElementNode element) throws GeneratorException {
		if (alwaysTrue) {
			return true;
		}
		// switchElement reports whether it pushed a scope. Both branches apply the same test, but
		// only this else branch ends the scope, including on the early output-checker return.
		if (!context.switchElement(element)) {
			// a non-zero condition result decides the match on its own
			if (outputCheckerQuery != null) {
				int match = evaluateOutputIndex(context);
				if (match != 0) {
					return match > 0;
				}
			}
			if (matcher.test(context)) {
				return matcher.evaluateList(context).length > 0;
			} if (matcher.evaluateText(context) != null) {
				return true;
			}
			return false;
		} else {
			boolean result;
			if (outputCheckerQuery != null) {
				int match = evaluateOutputIndex(context);
				if (match != 0) {
					context.endScope();
					return match > 0;
				}
			}
			if (matcher.test(context)) {
				result = matcher.evaluateList(context).length > 0;
			} else {
				result = matcher.evaluateText(context) != null;
			}
			context.endScope();
			return result;
		}
	}

	/**
	 * With filters, the value is tested directly, without the output checker, and filters are
	 * applied on a match. Without filters, the plain test runs only for sameItem, under mode 0
	 * with mode restored to 1; otherwise the answer is false.
	 */
	public boolean matches(QueryContext context, ElementNode element, boolean sameItem) throws GeneratorException {
		boolean result = false;
		if (hasFilters()) {
			boolean pushed = context.switchElement(element);
			result = alwaysTrue;
			if (!result) {
				if (matcher.test(context)) {
					result = matcher.evaluateList(context).length > 0;
				} else {
					result = matcher.evaluateText(context) != null;
				}
			}
			if (result) {
				applyFilters(context, false);
			}
			if (pushed) {
				context.endScope();
			}
		} else if (sameItem) {
			context.mode = 0;
			result = matches(context, element);
			context.mode = 1;
		}
		return result;
	}
	
	public int computeValue(QueryContext context) throws GeneratorException	{
		int result = 0;
		if (matcher.test(context)) {
			String[] values = matcher.evaluateList(context);
			if (values.length > 0) {
				// The current layout node must be an AbstractElementGenerator here.
				AbstractElementGenerator genEvaluator = (AbstractElementGenerator) context.layoutNode;
				// A finished generator writes the text straight out and reports output. Example:
				// values a, b, c get two separators, one between each pair.
				if (genEvaluator.finished) {
					for (int i = 0; i < values.length; i++) {
						if (i > 0) {
							genEvaluator.emitPending(matcher.getSeparator());
						}
						context.writeText(values[i]);
					}
					return 1;
				}
				// The collected rule runs are drawn around the measured text only when there are
				// rules, the matcher is empty, the generator's flag is set and collectRules
				// returns runs.
				if (rules != null && matcher.isEmpty()) {
					if (genEvaluator.flagSet) {
						Target[] oldRuns;
						if ((oldRuns = collectRules(context)) != null) {
							genEvaluator.drawRuns(oldRuns, true);
							for (int i = 0; i < values.length; i++) {
								if (i > 0) {
									result |= genEvaluator.emitPending(matcher.getSeparator());
								}
								result |= genEvaluator.measureText(values[i]);
							}
							genEvaluator.drawRunsFlat(oldRuns);
							if (alwaysTrue) {
								result |= 1;
							}
							return result;
						}
					}
				}
				for (int i = 0; i < values.length; i++) {
					if (i > 0) {
						result |= genEvaluator.emitPending(matcher.getSeparator());
					}
					result |= genEvaluator.measureText(values[i]);
				}
			}
		} else {
			String value = matcher.evaluateText(context);
			if (value != null) {
				AbstractElementGenerator genEvaluator = (AbstractElementGenerator) context.layoutNode;
				if (genEvaluator.finished) {
					context.writeText(value);
					return 1;
				}
				if (rules != null && matcher.isEmpty()) {
					if (genEvaluator.flagSet) {
						Target[] oldRuns;
						if ((oldRuns = collectRules(context)) != null) {
							genEvaluator.drawRuns(oldRuns, true);
							result |= genEvaluator.measureText(value);
							genEvaluator.drawRunsFlat(oldRuns);
							if (alwaysTrue) {
								result |= 1;
							}
							return result;
						}
					}
				}
				result |= genEvaluator.measureText(value);
			}
		}
		// When output was produced and the output target is deferring, this waits for the deferred
		// renderer to flush. With no output, a leaf matcher still reports 1.
		if (result != 0)	{
			ElementImageGenerator outputTarget = this.context.outputTarget;
			if (outputTarget.deferring)	{
				outputTarget.deferredRenderer.awaitFlush();
			}
		} else if (alwaysTrue) {
			result = 1;
		}
		return result;
	}
}
