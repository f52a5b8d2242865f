/*
 * Collects an HTML table while it is parsed and lays it out once its content is complete. The
 * table becomes the context's delegate on entry. Each TR start tag creates a TableRow that takes
 * over as delegate until its own end tag hands control back, and the rows gather their cells. On
 * exit, buildGrid turns the rows into a slot grid with word-count column weights and a
 * TableLayout. layoutTable then drives a ConditionalNode through every row and cell, rendering
 * each cell with a fresh HtmlRenderer, while getValueAt and isBound answer layout queries from the
 * parsed attributes.
 */
package com.syrenix.html.render;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.generator.core.Dimensions;
import com.syrenix.render.ConditionalNode;
import com.syrenix.render.ExpressionAction;
import com.syrenix.render.LayoutCell;
import com.syrenix.render.RowLayout;
import com.syrenix.render.TableLayout;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.ObjectList;
import com.syrenix.ui.StringUtils;

import java.awt.Color;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Maintains state of an HTML table element.
 * 
 */
public final class TableElement extends TagHandler {

	/**
	 * Rows are kept in source order, and buildGrid treats element i as grid row i.
	 */
	private ObjectList rows = new ObjectList();

	private int width = 0;
	boolean border = false;
	/**
	 * The defaults of 2 and 1 stay in place when the attribute is absent or not an integer.
	 */
	private int cellSpacing = 2;
	private int cellPadding = 1;
	private Color bgColor = null;

	/**
	 * The source comes from the enclosing context's own context, the same source layoutTable later
	 * sets on each cell action.
	 */
	TableElement(HtmlRenderer p, MutableAttributeSet tableAttrSet) {
		super(p);
		this.setSource(context.context.getSource());
		parseAttributes(tableAttrSet);
	}

	protected void enter(boolean empty) {
		context.setDelegate(this);
	}

	protected void exit(boolean empty) {
		// Layout waits until the table is exited, so every row and cell gathered by the delegates
		// is already present.
		layoutTable();
	}

	/**
	 * Only TR opens a row here; any other start tag that reaches the table directly is ignored.
	 */
	protected void startTag(HTML.Tag tag, MutableAttributeSet attrSet) {
		if (tag == HTML.Tag.TR) {
			TableRow newRow = new TableRow(this, attrSet);
			rows.add(newRow);
			context.setDelegate(newRow);
		}
	}

	protected void endTag(HTML.Tag tag) {
		// Ends the parent renderer's nested block, and the cast requires the parent to be an
		// HtmlRenderer.
		if (tag == HTML.Tag.TABLE) {
			// Conclude the parent block
			((HtmlRenderer) this.parent).endNestedBlock();
		}
	}

	/**
	 * Builds matrix of cells, and corresponding list of cell layouts
	 * 
	 */
	private TableLayout buildGrid() {
		// In the first pass, the grid width is the largest row columnCount. Before that row is
		// reached, each cell with a rowSpan above 1 adds its colSpan to every later row it covers,
		// stopping at the last row. For example, a rowspan 3, colspan 2 cell in row 0 adds 2 to
		// rows 1 and 2.
		Object[] a = rows.getElements();
		int rowCount = rows.size();
		int columnCount = 0, colSpan, rowSpan;
		for (int i = 0; i < rowCount; i++) {
			TableRow tr = (TableRow) a[i];
			if (columnCount < tr.columnCount)
				columnCount = tr.columnCount;

			Object[] b = tr.cells.getElements();
			int count = tr.cells.size();
			for (int j = 0; j < count; j++) {
				TableCell table = (TableCell) b[j];
				colSpan = table.colSpan;
				rowSpan = table.rowSpan;

				int k = 1;
				while ((k < rowSpan) && ((i + k) < rowCount)) {
					TableRow tr2 = (TableRow) a[i + k];
					tr2.columnCount += colSpan; // increase column count
					k++;
				}
			}
		}

		// In the second pass, cells are placed left to right into their row's free slots. Slots
		// already filled by cells spanning down from earlier rows are skipped.
		TableCell[][] gridCells = new TableCell[rowCount][columnCount];
		float[] columnWeights = new float[columnCount];
		float totalWeight = 0.0f;
		for (int i = 0; i < rowCount; i++) {
			TableRow tr = (TableRow) a[i];
			int colIndex = 0;
			while (colIndex < columnCount && gridCells[i][colIndex] != null) {
				colIndex++;
			}
			Object[] oa = tr.cells.getElements();
			int tcc = tr.cells.size();
			for (int j = 0; j < tcc; j++) {
				TableCell cell = (TableCell) oa[j];
				// rowIndex receives the starting column and colIndex the row. The width loop and
				// the start-row check in the layout pass read them that way.
				cell.rowIndex = colIndex;
				cell.colIndex = i;
				int colSpan2 = cell.colSpan;
				int rowSpan2 = cell.rowSpan;
				int k = 0;
				// A span stops early at a slot already taken in this row, so k counts the columns
				// the cell really occupies. Each of those columns is filled down for rowSpan rows,
				// clipped at the last row.
				while ((k < colSpan2) && (gridCells[i][colIndex + k] == null)) {
					int slot = 0;
					while (slot < rowSpan2) {
						if (i + slot >= rowCount)
							break;
						gridCells[i + slot][colIndex + k] = cell;
						slot++;
					} 
					k++;
				}
				// The cell's countWords value goes whole into totalWeight and is shared evenly
				// over its k columns. For example, six words across two columns add 3 to each.
				if (k > 0) {
					float weight = cell.countWords();
					totalWeight += weight;
					weight /= k;
					int span = k;
					while (--span >= 0)
						columnWeights[colIndex + span] += weight;
				}
				colIndex += k;
				while (colIndex < columnCount && gridCells[i][colIndex] != null) {
					colIndex++;
				}
			}
		}

		// Each weighted column keeps a third of its own weight plus n, two thirds of the average
		// over weighted columns, so their sum stays equal to totalWeight. With weights 9 and 3
		// (total 12), n is 4 and the weights become 7 and 5.
		if (totalWeight > 0.0f) {
			int wCols = 0;
			for (int i = columnCount - 1; i >= 0; i--) {
				if (columnWeights[i] > 0)
					wCols++;
			}
			float n = ((totalWeight / wCols) * 2) / 3.0f;
			int col = columnCount;
			while (--col >= 0) {
				float f = columnWeights[col];
				if (f > 0.0f)
					columnWeights[col] = (f / 3.0f) + n;
			}

			// A cell's width is its columns' share of totalWeight, counted from its starting
			// column over colSpan columns. With the weights above, a first-column cell gets 7 / 12
			// * 100, about 58.3 percent; when totalWeight is zero no width is assigned.
			for (int i = 0; i < rowCount; i++) {
				TableRow tr = (TableRow) a[i];
				Object[] oa = tr.cells.getElements();
				int tcc = tr.cells.size();
				for (int j = 0; j < tcc; j++) {
					TableCell tc = (TableCell) oa[j];
					int k = tc.rowIndex;
					float weight = 0.0f;
					int colSpan2 = tc.colSpan;
					while (--colSpan2 >= 0)
						weight += columnWeights[k + colSpan2];
					if (weight > 0.0f)
						tc.width = new Float((weight / totalWeight) * 100.0f);
				}
			}
		}

		// At most one blank cell is created, lazily, and it stands for every empty run in the
		// table.
		TableCell blank = null; // blank cell
		Dimensions[] cols = new Dimensions[columnCount];
		for (int i = 0; i < columnCount; i++) {
			Dimensions col = new Dimensions();
			float f = columnWeights[i];
			// Columns with no words get a weight of 1, so no column weight is zero.
			col.width = (f > 0.0f) ? f : 1.0f;
			cols[i] = col;
		}

		ObjectList rowLayouts = new ObjectList(rowCount);
		Vector curRow = new Vector(columnCount);
		for (int i = 0; i < rowCount; i++) {
			curRow.clear();
			int k = 0;
			while (k < columnCount) {
				TableCell cell = gridCells[i][k];
				int i2 = k;
				// Consecutive slots holding the same cell become one LayoutCell with a start
				// column and span. So do consecutive empty slots, since the comparison happens
				// while cell is still null.
				do k++; while ((k < columnCount) && (gridCells[i][k] == cell));
				int rows = 0;
				if (cell == null) {
					if (blank == null)
						blank = new TableCell(this);
					cell = blank;
					rows = 1;
				}
				else {
					// A spanned cell reports its rowSpan only in the row where it starts. In the
					// rows below, it is added with a row count of 0.
					if (cell.colIndex == i)
						rows = cell.rowSpan;
				}

				curRow.add(new LayoutCell(cell, i2, k - i2, rows));
			}

			TableRow row = (TableRow) a[i];
			rowLayouts.add(new RowLayout(row, curRow));
		}

		return new TableLayout(this, cols, rowLayouts);
	}

	/**
	 * Layout the table
	 * 
	 */
	private void layoutTable() {
		TableLayout layout = buildGrid();
		// The node is created as a child of the parent's section and bound to the layout before
		// any row is visited.
		ConditionalNode clauseAction = (ConditionalNode) this.parent.section
				.createChild(4);
		clauseAction.setParentBlock(layout);
		
		try {
			// A GeneratorException from onEnd is swallowed, so the rows are still laid out.
			clauseAction.onEnd();
		} catch (GeneratorException e) {
			// Can ignore this event
		}
		
		// All row and cell calls below sit between beginPending and clearPending.
		// beginBlock/endBlock bracket each row and beginTerm/endTerm bracket each cell.
		clauseAction.beginPending();

		Object[] oa = layout.getRowList().getElements();
		int rows = layout.getRowCount();
		for (int i = 0; i < rows; i++) {
			RowLayout row = (RowLayout) oa[i];
			LayoutCell[] oa2 = row.getCells();
			int count = oa2.length;

			clauseAction.beginBlock(row, count);
			for (int j = 0; j < count; j++) {
				LayoutCell lyt = oa2[j];
				// The layout cell's query is a TableCell, possibly the shared blank one, and it
				// becomes the node's source before its term begins.
				TableCell except = (TableCell) lyt.getQuery();
				clauseAction.setSource(except);
				clauseAction.beginTerm(lyt, j);
				ExpressionAction cellActor = (ExpressionAction) clauseAction
						.createChild(2);
				// Each cell gets its own ExpressionAction, sized from the node's cell width read
				// after beginTerm and rendered by a new renderer using the cell's alignment.
				cellActor.setWidth(clauseAction.getCellWidth());
				cellActor.setSource(context.context.getSource());
				HtmlRenderer cellRenderer = new HtmlRenderer(context, cellActor,
						except.align);
				int areaStatus = except.render(cellRenderer);
				// When either of the two low bits is missing from the render status, onSkip is
				// called before the term ends.
				if ((areaStatus & 3) != 3)
					clauseAction.onSkip();
				clauseAction.endTerm();
			}
			clauseAction.endBlock();
		}
		clauseAction.clearPending();

		try {
			clauseAction.finish();
		} catch (GeneratorException e) {
		}
	}

	private void parseAttributes(MutableAttributeSet table) {
		String s;

		// Width comes from parsePercentageFloat with 0 as the fallback and is truncated to int. A
		// value of 0 means no width, which is how getValueAt and isBound treat it.
		if ((s = (String) table.getAttribute(HTML.Attribute.WIDTH)) != null)
			width = (int) StringUtils.parsePercentageFloat(s, 0.0f);

		if ((s = (String) table.getAttribute(HTML.Attribute.BORDER)) != null) {
			try {
				// Any positive integer turns the border on; 0, negatives and non-numbers leave it
				// off.
				border = Integer.parseInt(s) > 0;
			} catch (NumberFormatException exc) {
				// Ignore
			}
		}

		if ((s = (String) table.getAttribute(HTML.Attribute.CELLSPACING)) != null) {
			try {
				cellSpacing = Integer.parseInt(s);
				// Negative values clamp to 0.
				if (cellSpacing < 0)
					cellSpacing = 0;
			} catch (NumberFormatException exc) {
				// Ignore
			}
		}

		if ((s = (String) table.getAttribute(HTML.Attribute.CELLPADDING)) != null) {
			try {
				cellPadding = Integer.parseInt(s);
				if (cellPadding < 0)
					cellPadding = 0;
			} catch (NumberFormatException exc) {
				// Ignore
			}
		}

		bgColor = HtmlStyleWriter.parseColor((String) table
				.getAttribute(HTML.Attribute.BGCOLOR));
	}

	public Object getValueAt(int key) {
		// Keys are matched first by their masked high bits as three groups that answer only for a
		// bordered table, and then by exact value.
		switch (key & 0x7ff00000) {
		case 103809024:
		case 121634816:
		case 138412032:
			// border attributes apply only to a bordered table
			if (!border)
				return null;
			switch (key & 0xff) {
				case 1:
					// The first entry is 2 when cellSpacing is 1, otherwise 1. The second is 1
					// only when spacing is 0.
					return ArrayUtil.boxInt(cellSpacing == 1 ? 2 : 1);
				case 2:
					return ArrayUtil.boxInt(cellSpacing == 0 ? 1 : 0);
				case 3:
					return Color.gray;
				default:
					return super.getValueAt(key);
			}
		}
		
		// Exact keys expose the width flag and width, a value delegated to the parent under its
		// own key, a constant true, spacing and padding in pixels, and the background color.
		switch (key) {
			case 100663297:
				return ArrayUtil.boxInt(this.width > 0 ? 1 : 0);
			case 100663298:
				return ArrayUtil.boxInt(this.width);
			case 100663299:
				return parent.getValueAt(67108867);
			case 100663300:
				return Boolean.TRUE;
			case 101720066:
			case 101720067:
				// Otherwise spacing is scaled by 0.375 before toPixels, so the default 2 passes
				// 0.75.
				if (border && cellSpacing == 1)
					return null;
				else
					return new Float(layout.toPixels(cellSpacing * 0.375f));
			case 101724162:
			case 101724163:
				// Padding is scaled by 0.75, so the default 1 also passes 0.75.
				return new Float(layout.toPixels(cellPadding * 0.75f));
			case 137363457:
				return bgColor;
		}
		
		return super.getValueAt(key);
	}

	public boolean isBound(int key) {
		// The grouped keys are bound only for a bordered table, width only when positive, and the
		// delegated key only when the parent binds it.
		switch (key & 0x7ff00000) {
			case 103809024:
			case 121634816:
			case 138412032:
				return border;
		}
		
		switch (key) {
		case 100663297:
		case 100663300:
			return true;
		case 100663298:
			return width > 0;
		case 100663299:
			return parent.isBound(67108867);
		case 101720066:
		case 101720067:
		case 101724162:
		case 101724163:
		case 137363457:
			return true; 
		}
		return super.isBound(key);
	}

}
