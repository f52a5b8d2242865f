/*
 * Holds one table cell while an RTF table is built. prepare reads padding, borders, width and span
 * from the element run and prebuilds the cell definition with four border placeholders. open
 * obtains a writer for the cell's paragraphs, which are gathered in contents together with nested
 * groups and text. borderSpec later fills the placeholders, and flush releases the contents and
 * returns the cell to the pool.
 */
package com.syrenix.rtf;

import com.syrenix.app.ObjectList;
import com.syrenix.app.StringUtil;
import com.syrenix.element.BoxMetrics;
import com.syrenix.element.Defaults;
import com.syrenix.generator.ElementRun;

import java.awt.Color;

/**
 * Collects the content and the RTF cell definition of a table cell.
 * 
 */

final class TableCell {
	RtfContext layout;

	private RtfDocument document;

	private CellGroup row;

	private ObjectList contents = new ObjectList();

	BoxMetrics padding = new BoxMetrics();

	float width;

	private CellBorder[] borders = null;

	private StringBuffer text;

	int colSpan;

	Color background;

	boolean noWrap;

	private RtfWriter paragraph;

	float height;

	void prepare(CellGroup row, ElementRun run) {
		document = row.document;

		this.row = row;
		layout = document.context;
		padding.load(run, Defaults.CELL_PADDING);
		// Content width removes the document padding from both sides and the cell's own left and
		// right padding; for example, 3000 minus 2×100 minus 60 and 40 gives 2700.
		width = run.getWidthSum() - 2 * document.cellPadding
				- padding.left - padding.right;
		borders = layout.loadBorders(borders, Defaults.CELL_BORDERS, run);
		text = buildCellDef(run);
		colSpan = run.getInt(135270401);
		height = run.getFloat(139460610);
	}

	void flush() {
		// Contents are released from last to first, then the cell goes back to the pool, so it
		// must not be used after flush.
		document = null;
		final Object[] items = contents.getItems();
		for (int i = contents.size(); --i >= 0;) {
			Object item = items[i];
			if (item instanceof CellGroup) {
				((CellGroup) item).release();
			} else if (item instanceof RtfItem) {
				((RtfItem) item).release();
			}
		}
		contents.clear();
		text = null;
		layout.cellPool.recycle(this);
	}

	void open() {
		// A pooled writer is reused when one is available. Its top and bottom insets are the cell
		// padding plus the document base indent.
		paragraph = (RtfWriter) layout.writerPool.obtain();
		if (paragraph == null) {
			paragraph = new RtfWriter(layout);
		}
		paragraph.start(this, (int) padding.top
				+ document.baseIndent, (int) padding.bottom
				+ document.baseIndent);
	}

	void close() {
		paragraph.close();
		paragraph = null;
	}

	RtfDocument getDocument() {
		return document;
	}

	float getTotalWidth() {
		float sum = 0;
		TableCell[] cells = row.cells;
		// Sums the widths of every cell in the row. For a nested table it then adds the widths of
		// the parent cell's siblings, and this repeats up through each level of nesting.
		for (int last = cells.length; --last >= 0;) {
			sum += cells[last].width;
		}
		TableCell parent = document.state.parentCell;
		if (parent != null) {
			sum += parent.getTotalWidth() - parent.width;
		}
		return sum;
	}

	void propagateFlag(boolean flag) {
		final Object[] items = contents.getItems();
		// Only the last RtfItem in contents receives the flag, because the backward loop returns
		// at the first one it finds.
		for (int i = contents.size(); --i >= 0;) {
			Object item = items[i];
			if (item instanceof RtfItem) {
				((RtfItem) item).setFlag(flag);
				return;
			}
		}
	}

	private StringBuffer buildCellDef(ElementRun run) {
		StringBuffer buffer = new StringBuffer();
		int count = run.getRepeatCount();
		// A count of 0 marks a cell merged into the one above, other counts except 1 start a
		// vertical merge, and 1 adds nothing.
		if (count != 1) {
			buffer.append(count != 0 ? "\\clvmgf"
					: "\\clvmrg");
		}
		buffer.append(RtfTables.VERTICAL_ALIGNMENTS[run
				.getInt(135270402)]);
		// placeholders for the four borders, filled in by borderSpec()
		buffer.append("%1%%2%%3%%4%");

		if (run.isSpecified(137363457)) {
			background = run.getColor(137363457);
			buffer.append("\\clcbpat").append(
					layout.colorIndex(background));
		} else
			background = null;

		if (run.getBoolean(139460609)) {
			buffer.append("\\clNoWrap");
			noWrap = true;
		} else
			noWrap = false;

		int width = (int) run.getWidthSum();
		switch (run.getLevelIndex()) {
		case 0: // automatic width
			buffer.append("\\clftsWidth1");
			break;
		case 1: // percentage, in fiftieths of a percent
			buffer.append("\\clftsWidth2\\clwWidth").append(
					String.valueOf((int) (run.getHeightSum() * 50.0F)));
			break;
		case 2: // width in twips
			buffer.append("\\clftsWidth3\\clwWidth").append(String.valueOf(width));
			break;
		default:
			break;
		}

		if (padding.left > 0) {
			int gap = (int) padding.left + document.cellPadding;
			buffer.append("\\clpadt").append(
					String.valueOf(gap)).append("\\clpadft3");
		}
		if (padding.right > 0) {
			int gap = (int) padding.right + document.cellPadding;
			buffer.append("\\clpadr").append(
					String.valueOf(gap)).append("\\clpadfr3");
		}

		// The right edge of the cell is the grid's left offset plus the run's offset plus its
		// width; for example, 100 + 2000 + 1500 gives \cellx3600.
		int farEdge = (int) document.gridMetrics.left
				+ (int) run.getSizeFactor() + width;
		buffer.append("\\cellx").append(
				String.valueOf(farEdge));
		return buffer;
	}

	String borderSpec(boolean top, boolean bottom, boolean begin,
			boolean end) {
		String[] values = new String[4];
		int[] borderIndexes = new int[4];
		// A true flag selects that side's border slot 0–3, and false selects the slot 4 higher.
		// The four results replace %1% to %4% in the prebuilt definition.
		borderIndexes[0] = top ? 0 : 4;
		borderIndexes[1] = bottom ? 1 : 5;
		borderIndexes[2] = begin ? 2 : 6;
		borderIndexes[3] = end ? 3 : 7;
		for (int i = 0; i < 4; ++i) {
			values[i] = borders[borderIndexes[i]]
					.toRtf(RtfTables.BORDER_SIDES[i]);
		}
		return StringUtil.formatAll(text.toString(), values);
	}

	void addChild(RtfParagraph paragraph) {
		contents.add(paragraph);
	}

	void addRun(CellGroup run) {
		contents.add(run);
	}

	void addText(String text) {
		// Empty strings are dropped and not stored.
		if (text.length() > 0) {
			contents.add(text);
		}
	}

	String joinWith(String separator) {
		StringBuffer buffer = new StringBuffer();
		final Object[] items = contents.getItems();
		for (int i = 0, last = contents.size(); i < last; ++i) {
			Object item = items[i];
			buffer.append(item.toString());
			// The separator follows only nested groups, not paragraphs or text.
			if (item instanceof CellGroup) {
				buffer.append(separator);
			}
		}
		return buffer.toString();
	}
}
