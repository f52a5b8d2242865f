/*
 * Writes plain-text list item markers. openPending adds the list indent, reads the list type and
 * resets the item counter, and closePending takes the indent away again. Each enterScope writes
 * the indent and a marker padded to INDENT_STEP columns, then shifts later text right by that many
 * characters, which exitScope undoes.
 */
package com.syrenix.txt;

import com.syrenix.ui.StringUtils;
import com.syrenix.generator.AbstractGroupNode;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.QueryContext;

public final class TxtBulletItem extends AbstractGroupNode {
	static final int INDENT_STEP = 6;
	private TxtWriter writer;
	private float indentAmount;
	private int listType;
	private int itemNumber;
	
	public TxtBulletItem(TxtGenerator owner) {
		super(owner);
	}
	
	@Override
	protected void beginBlock(QueryContext out, LayoutNode cx) {
		super.beginBlock(out, cx);
		writer = (TxtWriter)htmlWriter;
	}
	
	@Override
	public void openPending() {
		indentAmount = getFloat(153092097);
		writer.addIndentTwips(indentAmount);
		listType = getInt(150994945);
		itemNumber = 0;
	}
	
	@Override
	public void closePending() {
		writer.addIndentTwips(-indentAmount);
	}
	
	@Override
	public void enterScope() {
		// The shared paragraph count is zero before any paragraph has been written, so the first
		// item does not end a line.
		if (((TxtParagraph)currentParagraph).paragraphCount > 0) writer.endLine(frame);
		writer.flushPendingSpace(frame);
		StringBuffer buf = new StringBuffer();
		buf.append("  ");
		
		switch (listType) {
			case 0: // bullet
				buf.append('*');
				break;
			
			case 1: // numbered
				// For the third item the buffer becomes "  3.", and it is padded to six
				// characters. Any list type other than 0 or 1 gets only the two spaces.
				buf.append(String.valueOf(++itemNumber)).append('.');
				break;
		}
		
		writer.writeIndent(frame);
		frame.writeText(StringUtils.padRight(buf.toString(), ' ', INDENT_STEP));
		writer.addIndentChars(INDENT_STEP);
	}
	
	@Override
	public void exitScope() {
		writer.addIndentChars(-INDENT_STEP);
		++((TxtParagraph)currentParagraph).paragraphCount;
	}
}
