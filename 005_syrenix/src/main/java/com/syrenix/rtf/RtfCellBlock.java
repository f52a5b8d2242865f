/*
 * Drives RTF table-cell output. beginBlock keeps the writer as an RtfTable, and setSection builds
 * a TableState over that table and the element, so beginBlock has to run first. Section callbacks
 * open and close the cell box, and group and item callbacks go to the table state and its current
 * row. The table's depth rises in beginSection and falls in endSection.
 */
package com.syrenix.rtf;

import com.syrenix.render.LayoutNode;
import com.syrenix.generator.AbstractBlockHandler;
import com.syrenix.generator.core.GroupNode;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.ElementRun;
import com.syrenix.generator.core.TableElement;
import com.syrenix.element.Margins;

public final class RtfCellBlock extends AbstractBlockHandler {
	private RtfTable table;
	private TableState cellState;
	
	public RtfCellBlock(RtfGenerator generator) {
		super(generator);
	}
	
	@Override
	protected void beginBlock(QueryContext out, LayoutNode cx) {
		super.beginBlock(out, cx);
		table = (RtfTable)htmlWriter;
	}
	
	@Override
	public void setSection(TableElement element) {
		cellState = new TableState(table, element);
		super.setSection(element);
	}
	
	@Override
	protected Margins acquireFontState() {
		// With a cell box, its two margins set the left and top fields and right and bottom are
		// zeroed. Otherwise the superclass metrics are copied in. In both cases the cell state's
		// indents are then added on top.
		if (table.cellBox != null) {
			metrics.left = table.cellBox.leftMargin;
			metrics.top = table.cellBox.rightMargin;
			metrics.right = 0;
			metrics.bottom = 0;
		} else {
			metrics.copyFrom(super.acquireFontState());
		}
		
		metrics.left += (float)cellState.leftIndent;
		metrics.top += (float)cellState.rightIndent;
		
		return metrics;
	}
	
	@Override
	public void beginSection() {
		table.cellBox.open(frame, cellState);
		table.depth++;
	}
	
	@Override
	public void endSection() {
		// Depth is lowered before closeSection, the reverse of beginSection, so closeSection sees
		// the depth the section was opened at.
		table.depth--;
		table.closeSection(frame);
	}
	
	@Override
	public void startGroup() {
		// Nothing to do here
	}
	
	@Override
	public void endGroup() {
		// Nothing to do here
	}
	
	@Override
	public void onGroupStart(GroupNode node, int groupIndex) {
		cellState.writeGroup(frame, node, groupIndex, layoutMode == 1);
	}
	
	@Override
	public void finishGroup() {
	}
	
	@Override
	public void onItemStart(ElementRun run, int itemIndex) {
		cellState.currentRow().startCell(itemIndex);
	}
	
	@Override
	public void finishItem() {
		cellState.currentRow().endCell();
	}
	
	@Override
	public float getScale() {
		// Returns the width of the row's current cell, which onItemStart selected.
		return cellState.currentRow().currentCell().width;
	}
}
