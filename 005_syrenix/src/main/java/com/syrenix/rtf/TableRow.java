package com.syrenix.rtf;

import com.syrenix.generator.AbstractGroupNode;
import com.syrenix.generator.ElementContext;
import com.syrenix.generator.HtmlOutput;

public final class TableRow extends AbstractGroupNode {
	private RtfContext ctx;

	private RtfWriter writer;

	public TableRow(RtfSource owner) {
		super(owner);
	}

	@Override
	protected void init(HtmlOutput h, ElementContext cx) {
		super.init(h, cx);
		ctx = (RtfContext) environment;
		writer = ctx.writer;
	}

	@Override
	public void openPending() {
		writer.openRow(out, this);
	}

	@Override
	public void closePending() {
		writer.closeRow(out);
		// The row is closed before its output is committed.
		ctx.commit(out);
	}

	@Override
	public void enterScope() {
		// The row is entered before its top spacing block opens; exitScope closes that block.
		writer.enterRow(out);
		writer.openBlock(getInt(168820737));
	}

	@Override
	public void exitScope() {
		writer.closeBlock(getInt(168820738));
	}
}
