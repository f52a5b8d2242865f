/*
 * Paragraph and table callbacks for text output, all acting on the TextPrinter from attach.
 * beginPending and clearPending bracket a paragraph with queued spacing and an indent step;
 * clearPending undoes the step using the stored value. beginBlock ends the open line once the
 * parent IndentedBlock has finished an item, and endBlock counts one. beginTerm stores
 * layout.getHeight() as the value getCellWidth returns, and writes a space before every term but
 * the first.
 */
package com.syrenix.txt;

import com.syrenix.render.ConditionalNode;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.LayoutCell;
import com.syrenix.render.QueryContext;
import com.syrenix.render.RowLayout;

public final class TextParagraph extends ConditionalNode {

	private TextPrinter printer;
	private float indentStep;
	private float contentWidth;

	public TextParagraph(final TextGenerator generator) {
		super(generator);
	}

	@Override
	protected void attach(final QueryContext ctx, final LayoutNode node) {
		super.attach(ctx, node);
		printer = (TextPrinter) metrics;
	}

	@Override
	public void beginPending() {
		printer.addPendingSpacing(getFloatAt(104857603));
		indentStep = getFloatAt(104857601);
		printer.adjustIndent(indentStep);
	}

	@Override
	public void clearPending() {
		printer.adjustIndent(-indentStep);
		printer.addPendingSpacing(getFloatAt(104857604));
	}

	@Override
	public void beginSection() {
	}

	@Override
	public void endSection() {
	}

	@Override
	public void beginBlock(final RowLayout row, final int cell) {
		final IndentedBlock parentBlock = (IndentedBlock) parent;
		if (parentBlock.depth > 0) {
			printer.endLine(frame);
		}
	}

	@Override
	public void endBlock() {
		final IndentedBlock parentBlock = (IndentedBlock) parent;
		parentBlock.depth++;
	}

	@Override
	public void beginTerm(final LayoutCell layout, final int depth) {
		contentWidth = layout.getHeight();
		if (depth > 0) {
			frame.writeText(" ");
		}
	}

	@Override
	public void endTerm() {
	}

	public float getCellWidth() {
		return contentWidth;
	}
}
