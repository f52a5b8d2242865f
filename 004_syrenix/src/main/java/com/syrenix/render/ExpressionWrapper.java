/*
 * Adapts a Selector into an output-notify node that runs optional init and finish queries around
 * the selector in each pass. When the current layout node has a different type but accepts this
 * node's order kind, an adapter layout node is created and installed in a new scope for the
 * selector, then reset afterwards.
 */
package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.BaseControl;

final class ExpressionWrapper
extends OutputNotifyNode
{
	private Selector inner;


	ExpressionWrapper(AbstractGenerator a, Selector b)
	{
		// The selector must also be a BaseControl, or this cast fails at construction.
		super(a, (BaseControl) b);
		inner = b;
	}


	public boolean matches(QueryContext query, ElementNode input)
	throws GeneratorException
	{
		boolean flag;

		LayoutNode a = query.layoutNode;
		int outputType = getOrderKind();
		if (outputType != a.getType() && a.accepts(outputType)) {

			LayoutNode action = createNode(query, a);
			query.beginScope();
			query.setLayoutNode(action);

			// In the adapter branch the scope is opened by beginScope, so it is always ended, with
			// no pushed check.
			query.switchElement(input, true);

			if (outputCheckerQuery != null) {
				// A nonzero output-index code short-circuits before init runs: positive means a
				// match, negative means no match.
				int code = evaluateOutputIndex(query);
				if (code != 0) {
					query.endScope();
					action.reset();
					return (code > 0);
				}
			}

			if (initQuery != null) {
				runInit(query);
			}

			flag = inner.matches(query);
			if (finishQuery != null) {
				runFinish(query);
			}

			query.endScope();
			action.reset();
		}
		else {
			boolean pushed = query.switchElement(input);

			if (outputCheckerQuery != null) {
				int code = evaluateOutputIndex(query);
				if (code != 0) {
					if (pushed) {
						query.endScope();
					}
					return (code > 0);
				}
			}

			if (initQuery != null) {
				runInit(query);
			}

			flag = inner.matches(query);
			if (finishQuery != null) {
				runFinish(query);
			}

			if (pushed) {
				query.endScope();
			}
		}
		return flag;
	}


	public boolean matches(QueryContext query, ElementNode input, boolean f)
	throws GeneratorException
	{
		boolean flag = false;
		if (hasFilters()) {
			f = true;
		}

		boolean pushed = query.switchElement(input);

		// In the flag pass, init runs before the adapter decision, unlike the matches method
		// above.
		if (initQuery != null) {
			runInit(query);
		}

		LayoutNode a = query.layoutNode;
		int outputType = getOrderKind();
		if (outputType != a.getType() && a.accepts(outputType)) {

			LayoutNode action = createNode(query, a);
			query.beginScope();
			query.setLayoutNode(action);
			action.beginPass();

			if (inner.applyFlag(query, f)) {
				flag = true;
				// Once the selector reports a match, f is cleared, so the adapter's flushPending
				// is called with false.
				f = false;
			}

			if (action.flushPending(f)) {
				flag = true;
			}

			query.endScope();
			action.reset();
		}
		else {
			flag = inner.applyFlag(query, f);
		}

		// Filters are applied only after a successful match.
		if (flag && hasFilters()) {
			applyFilters(query, false);
		}

		if (finishQuery != null) {
			runFinish(query);
		}

		if (pushed) {
			query.endScope();
		}

		return flag;
	}


	public int computeValue(QueryContext query)
	throws GeneratorException
	{
		if (initQuery != null) {
			runInit(query);
		}

		int i;

		LayoutNode a = query.layoutNode;
		int outputType = getOrderKind();
		if (outputType != a.getType() && a.accepts(outputType)) {

			LayoutNode action = createNode(query, a);
			query.beginScope();
			query.setLayoutNode(action);

			action.onEnd();
			i = inner.countMatches(query);
			action.finish();

			query.endScope();
			action.reset();
		}
		else {
			i = inner.countMatches(query);
		}

		if (finishQuery != null) {
			runFinish(query);
		}

		return i;
	}
}
