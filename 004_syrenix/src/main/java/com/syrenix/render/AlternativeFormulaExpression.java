/*
 * Renders an element's alternative formula as a fallback for a held condition. prepare directs the
 * condition's output into this node and compiles the alternative formula once. In each pass (the
 * two matches overloads and computeValue), the condition is consulted first. The formula is
 * evaluated only when the condition gives no result, and a non-empty string then counts as a hit.
 * Each element scope opened by switchElement is closed with endScope only when that call reports a
 * push.
 */
package com.syrenix.render;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.FormulaElement;

final class AlternativeFormulaExpression
extends ContextElementBase
{
	/**
	 * Label passed both to compileQuery and to wrapException, so compile and evaluation errors are
	 * reported against this expression.
	 */
	private static final String CONTEXT_NAME = "at Alternative Formula Expression";

	private FlexQuery formulaQuery;
	private HyperlinkHolder condition;


	AlternativeFormulaExpression(
		AbstractGenerator a, FormulaElement b, HyperlinkHolder c)
	{
		super(a, b);
		condition = c;
	}


	protected void prepare()
	throws GeneratorException
	{
		super.prepare();

		condition.setOutput(this);

		// An empty condition marks the node conditional, so it still takes part in the flag pass
		// even though the condition itself contributes nothing.
		if (condition.isEmpty()) {
			conditional = true;
		}

		formulaQuery = compileQuery(
			((FormulaElement) element).getAltFormula(), CONTEXT_NAME);
	}


	private String evaluateQuery(QueryContext query)
	throws GeneratorException
	{
		String result;
		try {
			result = query.evaluateString(formulaQuery);
		}
		catch (FlexQueryException e) {
			// FlexQuery failures surface as GeneratorException, wrapped with the element and this
			// context label.
			throw FunctionRegistry.wrapException(e, element, CONTEXT_NAME);
		}
		return result;
	}


	public boolean matches(QueryContext query, ElementNode input)
	throws GeneratorException
	{
		boolean flag;
		boolean pushed = query.switchElement(input);
		if (outputCheckerQuery != null) {
			// A nonzero output-index code decides the result on its own: positive means a match,
			// negative means no match. Zero falls through to normal evaluation.
			int code = evaluateOutputIndex(query);
			if (code != 0) {
				if (pushed) {
					query.endScope();
				}
				return (code > 0);
			}
		}

		flag = condition.matches(query);
		if (! flag) {
			String value = evaluateQuery(query);
			// Only a non-empty formula result counts, so a formula yielding "" reports no match.
			flag = (value.length() > 0);
		}

		if (pushed) {
			query.endScope();
		}

		return flag;
	}


	public boolean matches(QueryContext query, ElementNode input, boolean f)
	throws GeneratorException
	{
		boolean flag;
		if (hasFilters()) {
			// When filters exist, the flag is forced on, so the formula fallback is tried and
			// filters can be applied on a match.
			f = true;
		}

		boolean pushed = query.switchElement(input);

		flag = condition.applyFlag(query, f);
		if (! flag && f) {
			String value = evaluateQuery(query);
			flag = (value.length() > 0);
		}

		if (flag && hasFilters()) {
			applyFilters(query, false);
		}

		if (pushed) {
			query.endScope();
		}

		return flag;
	}


	public int computeValue(QueryContext query)
	throws GeneratorException
	{
		int i = 0;
		if (rules != null) {
			// The rules path runs only when rules exist, the layout node's flagSet is on and
			// collectRules returns targets. The result is the flushPending value ORed with the
			// condition count or the measured text.
			if (query.layoutNode.flagSet) {
				Target[] result = collectRules(query);
				if (result != null) {
					AbstractElementGenerator fe = (AbstractElementGenerator) query.layoutNode;

					i = fe.flushPending();
					fe.drawRuns(result, false);

					int result2 = condition.countMatches(query);

					fe.setSource(element);
					if (result2 == 0) {
						String text = evaluateQuery(query);
						result2 = fe.measureText(text);
					}

					i |= result2;

					fe.drawRunsFlat(result);

					return i;
				}
			}
		}

		i = condition.countMatches(query);

		// The formula is the fallback only when the condition matched nothing. While output is
		// suppressed, the text is captured and the count is fixed at 1 instead of being measured.
		if (i == 0) {
			String text = evaluateQuery(query);

			if (text.length() > 0) {
				if (query.isSuppressed()) {
					query.capture(text);
					i = 1;
				}
				else {
					LayoutNode styleElement = query.layoutNode;
					switch (styleElement.getType()) {
					// Type 2 is an ExpressionAction: a temporary element generator is built for
					// one item, measured, then finished and reset. Type 8 measures with the layout
					// node itself, and any other type leaves i at 0.
					case 2:
						ExpressionAction eaction = (ExpressionAction) styleElement;
						eaction.startItem();
						AbstractElementGenerator eaction2 = query.newElementGenerator(eaction);

						eaction2.setSource(element);
						eaction2.onEnd();

						i = eaction2.measureText(text);

						eaction2.finish();
						eaction2.reset();

						eaction.endItem();
						break;

					case 8:
						AbstractElementGenerator result = (AbstractElementGenerator) styleElement;

						result.setSource(element);
						i = result.measureText(text);

						// Non-empty measured output waits for a deferring output target to flush
						// its deferred renderer.
						if (i != 0) {
							ElementImageGenerator generator = context.outputTarget;
							if (generator.deferring) {
								generator.deferredRenderer.awaitFlush();
							}
						}
						break;
					}
				}
			}
		}

		return i;
	}
}
