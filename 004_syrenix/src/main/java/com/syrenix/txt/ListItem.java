/*
 * Writes list items for text output. beginGroup reads the indent step and marker style and resets
 * the counter. Each pauseGroup ends the open line once the parent IndentedBlock has finished an
 * item, writes the indent and a marker passed to padRight with width INDENT_STEP, then raises the
 * indent level. resumeGroup lowers the indent level again and counts the item in the parent, which
 * must be an IndentedBlock.
 */
package com.syrenix.txt;

import com.syrenix.render.GroupLayoutNode;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.QueryContext;
import com.syrenix.ui.StringUtils;

public final class ListItem extends GroupLayoutNode {
	static final int INDENT_STEP = 6;

	private TextPrinter printer;
	private float indentStep;
	private int style;
	private int counter;

	public ListItem(final TextGenerator generator) {
		super(generator);
	}

	@Override
	protected void attach(final QueryContext ctx, final LayoutNode node) {
		super.attach(ctx, node);
		printer = (TextPrinter) metrics;
	}

	@Override
	public void beginGroup() {
		indentStep = getFloatAt(153092097);
		printer.adjustIndent(indentStep);
		style = getIntAt(150994945);
		counter = 0;
	}

	@Override
	public void endGroup() {
		printer.adjustIndent(-indentStep);
	}

	@Override
	public void pauseGroup() {
		final IndentedBlock parentBlock = (IndentedBlock) parent;
		if (parentBlock.depth > 0) {
			printer.endLine(frame);
		}
		printer.flushPendingSpacing(frame);
		final StringBuffer buf = new StringBuffer();
		buf.append("  ");
		switch (style) {
		// Style 0 gives "  *" and style 1 numbers the items from 1 ("  1.", "  2."); any other
		// style writes only the two spaces.
		case 0:
			buf.append('*');
			break;
		case 1:
			buf.append(String.valueOf(++counter)).append('.');
			break;
		}
		printer.writeIndent(frame);
		frame.writeText(StringUtils.padRight(buf.toString(), ' ', INDENT_STEP));
		printer.adjustIndentLevel(INDENT_STEP);
	}

	@Override
	public void resumeGroup() {
		printer.adjustIndentLevel(-INDENT_STEP);
		final IndentedBlock parentBlock = (IndentedBlock) parent;
		parentBlock.depth++;
	}
}
