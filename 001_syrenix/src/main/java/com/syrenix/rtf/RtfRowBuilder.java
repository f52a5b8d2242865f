package com.syrenix.rtf;

import com.syrenix.generator.core.CellLayout;
import com.syrenix.generator.core.ColumnsLayout;
import com.syrenix.template.StyleConstants;
import com.syrenix.ui.SortableVector;
import com.syrenix.ui.StringUtils;

/**
 * Collects RTF control words for a single row of an RTF table.
 */
final class RtfRowBuilder {
	/**
	 * Associated row instance.
	 */
	RtfTableRow row;

	/**
	 * Document writer.
	 */
	private RtfStyleWriter document;

	/**
	 * Accumulated RTF for the row (starts with row properties).
	 */
	private StringBuffer rowText;

	/**
	 * Cells collected for the row.
	 */
	private SortableVector cells;

	/**
	 * Currently open cell.
	 */
	private RtfCell cell;

	/**
	 * Indicates the first row in the table.
	 */
	boolean firstInTable;

	/**
	 * Indicates if the row should close the current group.
	 */
	boolean closeGroup;

	/**
	 * Indicates whether the row should be kept together.
	 */
	boolean keepTogether;

	/**
	 * Indicates whether the row should be kept with the next row.
	 */
	private boolean keepFollow;

	RtfRowBuilder(RtfTableRow row, ColumnsLayout layout, boolean showHeader) {
		rowText = new StringBuffer();
		cells = new SortableVector();
		cell = null;

		firstInTable = false;
		closeGroup = false;

		this.row = row;
		document = row.info;

		// Both flags start from the same condition; the layout flags below can only switch them
		// on, and a finished row always drops keepTogether.
		keepFollow = keepTogether = document.isMultiPage()
			|| row.styled;

		if (layout.getBoolean(123731969)) {
			keepTogether = true;
		}
		// This check comes after the first layout flag, so it overrides that flag.
		if (row.finished) {
			keepTogether = false;
		}
		if (layout.getBoolean(123731970)) {
			keepFollow = true;
		}

		// The row properties are written here, so keepTogether must be settled first; toString
		// only adds control words that are still missing.
		appendRowProps(layout, showHeader && row.noSplit);
	}

	void setKeepFollow(boolean value) {
		keepFollow = value;
	}

	void startCell(CellLayout source) {
		// Reuses a pooled cell when one is available, otherwise allocates a new one.
		cell = (RtfCell)document.ruleItems.pop();
		if (cell == null) {
			cell = new RtfCell();
		}

		cell.attach(this,
			source);
	}

	/**
	 * Requires a preceding startCell; otherwise cell is null.
	 */
	void endCell() {
		cell.finish();
		cells.add(cell);
		cell = null;
	}

	RtfCell getCell() {
		return cell;
	}

	/**
	 * Appends the row properties.
	 */
	private void appendRowProps(ColumnsLayout layout, boolean noSplit) {
		rowText.append("\\trowd");

		// Cell padding
		rowText.append("\\trgaph").append(String.valueOf(row.cellPadding));

		rowText.append("\\trleft").append(String.valueOf(
			(int)row.indentMetrics.left));
		// Row height
		if (layout.getBoolean(118489090)) {
			rowText.append("\\trrh").append(String.valueOf(
				(int)layout.rowHeight));
		}

		if (noSplit) {
			rowText.append("\\trhdr");
		}

		switch (row.widthType) {
		case 0:
			rowText.append("\\trftsWidth1");
			break;
		case 1:
			// Relative width, 5000 being the full width.
			rowText.append("\\trftsWidth2\\trwWidth").append(String.valueOf(
				row.relativeWidth));
			break;
		case 2:
			rowText.append("\\trftsWidth3\\trwWidth").append(String.valueOf(
				row.preferredWidth));
			break;
		default:

		}

		if (row.autofit) {
			rowText.append("\\trautofit1");
		}

		// row.alignment indexes this table, so it must lie within its bounds.
		rowText.append(RtfConstants.ROW_ALIGNMENTS[row.alignment]);

		// The shared RtfBorder is reloaded on each pass, so its text is taken before the next
		// load; border ids and padding tags are paired by index.
		for (int i = 0; i < StyleConstants.rowBorderGroupIds.length; i++) {
			RtfBorder.instance.loadBorder(document,
				StyleConstants.rowBorderGroupIds[i],
				layout);
			rowText.append(RtfBorder.instance.withPrefix(RtfConstants.TABLE_BORDER_TAGS[i]));
		}

		if (row.cellPadding > 0) {
			// The same value fills both the left and right padding words.
			rowText.append(StringUtils.format("\\trpaddl%1%\\trpaddfl3\\trpaddr%1%\\trpaddfr3",
				String.valueOf(row.cellPadding)));
		}

		if (row.spacingTop > 0) {
			rowText.append(StringUtils.format("\\trspdl%1%\\trspdfl3\\trspdr%1%\\trspdfr3",
				String.valueOf(row.spacingTop)));
		}
		if (row.spacingBottom > 0) {
			rowText.append(StringUtils.format("\\trspdt%1%\\trspdft3\\trspdb%1%\\trspdfb3",
				String.valueOf(row.spacingBottom)));
		}

		if (keepTogether) {
			rowText.append("\\trkeep");
		}
	}

	public String toString() {
		String rowProps = rowText.toString();
		if (keepTogether) {
			if (rowProps.indexOf("\\trkeep") < 0) {
				rowText.append("\\trkeep");
			}
		}

		if (keepFollow) {
			if (rowProps.indexOf("\\trkeepfollow") < 0) {
				rowText.append("\\trkeepfollow");
			}
		}

		Object[] elements = cells.getElementData();
		int count = cells.size(),
			i = 0;
		// i is incremented before render, so i == 1 marks the first cell and i == count the last.
		while (i < count) {
			RtfCell cell = (RtfCell)elements[i++];
			rowText.append(cell.render(i == 1, i == count, firstInTable, closeGroup));
		}
		// From here rowProps also holds the per-cell output, and each cell renders against this
		// full row definition.
		rowProps = rowText.toString();

		StringBuffer sb = new StringBuffer();
		RtfCell cell;
		for (i = 0; i < count; i++) {
			cell = (RtfCell)elements[i];
			cell.setKeepFollow(keepFollow);
			sb.append(cell.render(rowProps));
			sb.append(row.isNested() ? "\\nestcell" : "\\cell");
		}

		StringBuffer output = new StringBuffer();
		if (row.isNested()) {
			output.append(sb.toString());
			output.append(StringUtils.format("{\\*\\nesttableprops%1%\\nestrow}",
				rowProps));
		} else {
			if (firstInTable) {
				// Opens the table group that the row flagged closeGroup closes with '}'.
				output.append("\\pard{");
			}
			RtfRowBuilder lastRow = row.getPreviousRow();
			// Row properties are skipped when they equal those of the previous row.
			if (lastRow == null || !lastRow.rowText.toString().equals(rowProps)) {
				output.append(rowProps);
			}
			output.append(sb.toString());
			output.append("\\row");
			if (closeGroup) {
				output.append('}');
			}
		}
		return output.toString();
	}

	/**
	 * Releases all cells.
	 */
	void clear() {
		Object[] elements = cells.getElementData();
		int count = cells.size();
		// Cells are reset in reverse order before the vector is emptied.
		while (--count >= 0) {
			((RtfCell)elements[count]).reset();
		}
		cells.clear();
	}
}
