/*
 * Drives block layout for text output through the TextPrinter taken from metrics in attach. Each
 * item or rule first ends the open line when an earlier item has finished, flushes pending
 * vertical spacing and indents. Afterwards it restores the indent and queues trailing spacing. The
 * size and height callbacks all feed addPendingSpacing, so only the largest request survives until
 * the next flush.
 */
package com.syrenix.txt;

import com.syrenix.render.ExpressionAction;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.QueryContext;

public final class IndentedBlock extends ExpressionAction {

	private TextPrinter printer;
	private float indentStep;
	/**
	 * Number of items finished in this block. Above zero, the next item starts on a new line.
	 * Reset in attach and also advanced by TextParagraph and ListItem.
	 */
	int depth;

	public IndentedBlock(final TextGenerator generator) {
		super(generator);
	}

	@Override
	protected void attach(final QueryContext ctx, final LayoutNode node) {
		super.attach(ctx, node);
		printer = (TextPrinter) metrics;
		depth = 0;
	}

	/**
	 * startItem and endItem must be paired. endItem subtracts the indentStep stored by the latest
	 * startItem, so a second startItem in between would overwrite the first step.
	 */
	public void startItem() {
		if (depth > 0) {
			printer.endLine(frame);
		}
		printer.addPendingSpacing(getFloatAt(70254595));
		printer.flushPendingSpacing(frame);
		indentStep = getFloatAt(70254593);
		printer.adjustIndent(indentStep);
		printer.ensureIndent(frame);
	}

	public void endItem() {
		printer.adjustIndent(-indentStep);
		printer.addPendingSpacing(getFloatAt(70254596));
		depth++;
	}

	public int renderContent() {
		printer.endLine(frame);
		printer.addPendingSpacing(getFloatAt(70254595));
		printer.flushPendingSpacing(frame);
		final float step = getFloatAt(70254593);
		// The indent is raised only while the rule is written, so the net indent is unchanged.
		printer.adjustIndent(step);
		printer.writeRule(frame);
		printer.adjustIndent(-step);
		printer.addPendingSpacing(getFloatAt(70254596));
		depth++;
		return 1;
	}

	@Override
	protected int renderImage(final float height) {
		printer.addPendingSpacing(height);
		return height > 0 ? 1 : 0;
	}

	@Override
	protected float getCurrentScale() {
		return printer.pendingSpacing;
	}

	@Override
	protected void applyScale(final float h) {
		printer.pendingSpacing = h;
	}

	@Override
	public void setHeight(final float h) {
		printer.addPendingSpacing(h);
	}

	@Override
	public void layoutImage(final float h, final boolean bg) {
		printer.addPendingSpacing(h);
	}

	@Override
	public void setMaxWidth(final float h) {
		printer.addPendingSpacing(h);
	}

	@Override
	public void setMinWidth(final float h) {
		printer.addPendingSpacing(h);
	}

	@Override
	public void setSize(final float step, final float hanging) {
		printer.adjustIndent(step);
	}

	public void startGroup() {
		printer.adjustIndentLevel(TextGenerator.INDENT_STEP);
	}

	public void endGroup() {
		printer.adjustIndentLevel(-TextGenerator.INDENT_STEP);
	}
}
