/*
 * Forwards row callbacks from the generator to the RTF paragraph writer. openPending and
 * closePending open and close the row, committing the frame on close. enterScope and exitScope
 * wrap the row content in a block whose spacing comes from two of the row's attribute values.
 */
package com.syrenix.rtf;

import com.syrenix.generator.AbstractGroupNode;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.QueryContext;

public final class TableRow extends AbstractGroupNode {
	private RtfWriter ctx;

	private ParagraphContext writer;

	public TableRow(RtfSource owner) {
		super(owner);
	}

	@Override
	protected void init(QueryContext h, LayoutNode cx) {
		super.init(h, cx);
		ctx = (RtfWriter) environment;
		writer = ctx.writer;
	}

	@Override
	public void openPending() {
		writer.openRow(frame, this);
	}

	@Override
	public void closePending() {
		writer.closeRow(frame);
		ctx.commit(frame);
	}

	@Override
	public void enterScope() {
		writer.enterRow(frame);
		writer.openBlock(getInt(168820737));
	}

	@Override
	public void exitScope() {
		writer.closeBlock(getInt(168820738));
	}
}
