/*
 * Choice template item that owns a ChoiceHandler as its renderer. It answers the handler's
 * matching calls by casting its delegate to MatchSplitBlock and delegating to it.
 */
package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.FormattedTextModel;

public final class ChoiceNode
	extends FormattedTextModel
	implements RendererHolder, ElementEvaluator {
	private ChoiceHandler handler;

	public ChoiceNode(KitGenerator context) {
		super(context);
		handler = new ChoiceHandler(context, this);
	}

	public QueryElement getRenderer() {
		return handler;
	}

	@Override
	public void initialize() throws SyreNixException {
		if (isEnabledFlag())
			return;

		super.initialize();
		handler.initialize();
		// Marks the handler as having formulas when the delegate has an enabled child;
		// ElementNode.processList reads this flag to pick chain evaluation.
		if (handler.hasEnabledChild(getDelegate()))
			handler.hasFormulas = true;
	}

	public boolean matches(GeneratorContextImpl ctx)
		throws GeneratorException {
		return ((MatchSplitBlock) getDelegate()).evaluateNew(ctx);
	}

	public boolean matchesFlag(GeneratorContextImpl ctx, boolean blanks)
		throws GeneratorException {
		return ((MatchSplitBlock) getDelegate()).evaluateWith(ctx, blanks);
	}

	public int countMatches(GeneratorContextImpl ctx)
		throws GeneratorException {

		// Link-target styles are applied only when the handler has items and the current frame is
		// closed. The frame is then treated as an ElementRenderer: pending style flags are
		// flushed, the targets are pushed around the render and popped after, and all the flags
		// are ORed together. If evaluateItems returns null, the plain render below runs instead.
		if (handler.items != null && ctx.currentFrame.closed) {
			LinkTarget[] targets = handler.evaluateItems(ctx);
			if (targets != null) {
				ElementRenderer ln = (ElementRenderer) ctx.currentFrame;
				int flags = ln.flushStyle();
				ln.pushStyles(targets);
				flags |= ((MatchSplitBlock) getDelegate()).renderWithCount(ctx);
				ln.popStyles(targets);
				return flags;
			}
		}

		return ((MatchSplitBlock) getDelegate()).renderWithCount(ctx);
	}
}
