/*
 * Maps block sections onto the plain-text writer. beginSection raises the pending space and adds
 * an indent, and endSection removes that indent and raises the pending space again. Groups share
 * the paragraph count with the paragraph handler: a line is ended before a group only when the
 * count is above zero, and finishGroup increments it. Items record their run's width for getScale.
 */
package com.syrenix.txt;

import com.syrenix.render.LayoutNode;
import com.syrenix.generator.AbstractBlockHandler;
import com.syrenix.generator.core.GroupNode;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.ElementRun;

public final class TxtIndentBlock extends AbstractBlockHandler {
	private TxtWriter writer;
	private float indentAmount;
	private float width;
	
	public TxtIndentBlock(TxtGenerator owner) {
		super(owner);
	}
	
	@Override
	protected void beginBlock(QueryContext out, LayoutNode cx) {
		super.beginBlock(out, cx);
		writer = (TxtWriter)htmlWriter;
	}
	
	@Override
	public void beginSection() {
		// The writer keeps the larger of the current and the new pending space rather than the
		// sum.
		writer.addPendingSpace(getFloat(104857603));
		indentAmount = getFloat(104857601);
		writer.addIndentTwips(indentAmount);
	}
	
	@Override
	public void endSection() {
		writer.addIndentTwips(-indentAmount);
		writer.addPendingSpace(getFloat(104857604));
	}
	
	@Override
	public void startGroup() {
	}
	
	@Override
	public void endGroup() {
	}
	
	@Override
	public void onGroupStart(GroupNode node, int groupIndex) {
		if (((TxtParagraph)currentParagraph).paragraphCount > 0) writer.endLine(frame);
	}
	
	@Override
	public void finishGroup() {
		++((TxtParagraph)currentParagraph).paragraphCount;
	}
	
	@Override
	public void onItemStart(ElementRun run, int itemIndex) {
		width = run.getWidthSum();
		
		// Items after the first are separated by a space
		if (itemIndex > 0) frame.writeText(" ");
	}
	
	@Override
	public void finishItem() {
	}
	
	@Override
	public float getScale() {
		return width;
	}
}
