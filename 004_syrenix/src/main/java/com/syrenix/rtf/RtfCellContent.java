/*
 * Adapts the table callbacks of a ConditionalNode to RTF output. attach keeps the RtfWriter taken
 * from metrics, and setParentBlock builds a TableElement on it. The block, term and pending
 * callbacks then forward either to that TableElement or to the writer's state, while the section,
 * endBlock and clearPending callbacks do nothing here.
 */
package com.syrenix.rtf;

import com.syrenix.element.Margins;
import com.syrenix.render.ConditionalNode;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.LayoutCell;
import com.syrenix.render.QueryContext;
import com.syrenix.render.RowLayout;
import com.syrenix.render.TableLayout;

public final class RtfCellContent extends ConditionalNode {

	private RtfWriter context;
	private TableElement cellState;

	public RtfCellContent(final RtfGenerator generator) {
		super(generator);
	}

	@Override
	protected void attach(final QueryContext ctx, final LayoutNode node) {
		super.attach(ctx, node);
		context = (RtfWriter) metrics;
	}

	@Override
	public void setParentBlock(final TableLayout table) {
		// The cell state is built on the writer obtained in attach, before the parent is set.
		cellState = new TableElement(context, table);
		super.setParentBlock(table);
	}

	@Override
	protected Margins getPendingList() {
		if (context.state != null) {
			scratch.left = context.state.xOffset;
			scratch.top = context.state.yOffset;
			scratch.right = 0;
			scratch.bottom = 0;
		} else {
			scratch.copyFrom(super.getPendingList());
		}

		// The cell maxima are added on top of either base. For example, state offsets 10 and 5
		// with maxima 30 and 20 give left 40, top 25, right 0 and bottom 0. The same scratch
		// object comes back on every call.
		scratch.left += cellState.maxWidth;
		scratch.top += cellState.maxHeight;
		return scratch;
	}

	@Override
	public void beginPending() {
		context.state.beginSection(frame, cellState);
	}

	@Override
	public void clearPending() {
	}

	@Override
	public void beginSection() {
	}

	@Override
	public void endSection() {
	}

	public void beginBlock(final RowLayout row, final int cell) {
		cellState.addCell(frame, row, cell, pendingKind == 1);
	}

	@Override
	public void endBlock() {
	}

	@Override
	public void beginTerm(final LayoutCell layout, final int cell) {
		cellState.getCurrent().selectCell(cell);
	}

	@Override
	public void endTerm() {
		cellState.getCurrent().endCell();
	}

	public float getCellWidth() {
		return cellState.getCurrent().getCurrentCell().width;
	}
}
