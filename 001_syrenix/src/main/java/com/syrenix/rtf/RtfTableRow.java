/*
 * Holds the properties of one table's rows and drives the RtfRowBuilder that renders each row. The
 * constructor reads padding and spacing, clamping negatives to 0, and may derive border offsets
 * from the column layouts. attach copies the remaining row properties and drops the layout, so it
 * must run before startRow, whose builder reads these fields. startRow closes the current builder
 * and opens the next. closeRow either hands a finished builder to the enclosing cell when nested
 * or writes it to the context, keeping it as previousRow.
 */
package com.syrenix.rtf;

import com.syrenix.generator.core.ColumnsLayout;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TableLayout;
import com.syrenix.template.PropertyGroups;

final class RtfTableRow extends RtfBaseElement {
	/**
	 * Source layout of the row; released once the row is attached.
	 */
	private TableLayout rowSource;

	int leftOffset;
	int rightOffset;

	/**
	 * Current row builder.
	 */
	private RtfRowBuilder currentRow;

	/**
	 * Previous row builder.
	 */
	private RtfRowBuilder previousRow;

	int cellPadding;
	int rightPadding;
	int spacingTop;
	int spacingBottom;

	PropertyGroups indentMetrics;
	int widthType;
	boolean autofit;

	int preferredWidth;
	int relativeWidth;

	int alignment;
	boolean noSplit;

	RtfTableRow(TableLayout rowSource, RtfGenerator settings) {
		currentRow = null;
		previousRow = null;

		// Default padding of 54 twips applies unless the layout sets the value locally.
		cellPadding = 54;
		rightPadding = 54;
		spacingTop = 0;
		spacingBottom = 0;

		this.rowSource = rowSource;

		if (this.rowSource.hasLocalProperty(102760450)) {
			cellPadding = this.rowSource.getInt(102760450);
			if (cellPadding < 0) {
				cellPadding = 0;
			}
		}
		if (this.rowSource.hasLocalProperty(102760451)) {
			rightPadding = this.rowSource.getInt(102760451);
			if (rightPadding < 0) {
				rightPadding = 0;
			}
		}
		if (this.rowSource.hasLocalProperty(101711874)) {
			spacingTop = this.rowSource.getInt(101711874);
			if (spacingTop < 0) {
				spacingTop = 0;
			}
		}
		if (this.rowSource.hasLocalProperty(101711875)) {
			spacingBottom = this.rowSource.getInt(101711875);
			if (spacingBottom < 0) {
				spacingBottom = 0;
			}
		}

		// Half of the widest left border of the first columns and right border of the last columns
		leftOffset = 0;
		rightOffset = 0;
		if (settings.useColumnOffsets) {
			Object[] columnGroups = rowSource.getRows().getElementData();
			int rowIndex = 0;
			int rowCount = rowSource.getRowCount();
			while (rowIndex < rowCount) {
				ColumnsLayout group = (ColumnsLayout)columnGroups[rowIndex++];

				// widthOf triples the width for style 2, so a width step of 30 with style 2 gives
				// 90 / 2 = 45.
				int borderWidth = RtfBorder.widthOf(137363712, group.getFirstColumn()) / 2;
				if (leftOffset < borderWidth) {
					leftOffset = borderWidth;
				}

				borderWidth = RtfBorder.widthOf(137363968, group.getLastColumn()) / 2;
				if (rightOffset < borderWidth) {
					rightOffset = borderWidth;
				}
			}

			// E.g. a rightOffset of 45 becomes 20 with no top spacing, or 65 with spacingTop 5.
			leftOffset -= 10;
			rightOffset += spacingTop > 0 ? spacingTop * 4 : -25;
		}
	}

	protected void attach(RtfWriteState parent) {
		super.attach(parent);

		RtfGenerator settings = (RtfGenerator)parent.document.getSettings();

		// Set row properties for on-the-fly rendering
		indentMetrics = rowSource.getMargins();
		alignment = rowSource.getInt(100663299);
		widthType = rowSource.getInt(100663297);
		autofit = rowSource.getBoolean(100663300) && settings.allowAutoFit;

		preferredWidth = (int)rowSource.getContentWidth();

		float rowWidth = rowSource.getContentWidth();
		if (this.parent.cell != null) {
			// Nested rows include the border offsets
			rowWidth += leftOffset + rightOffset;
		} else {
			rowWidth -= cellPadding * 2;
		}

		// 5000 means the full available width. E.g. content 4000, padding 54, available 7780:
		// (4000 - 108) / 7780 * 5000 gives 2501.
		relativeWidth = (int)(rowWidth / rowSource.getAvailableWidth() * 5000f);
		if (relativeWidth > 5000) {
			relativeWidth = 5000;
		}

		noSplit = rowSource.getBoolean(106954753);
		if (rowSource.getBoolean(106954754)) {
			styled = true;
		}
		// A true value makes RtfRowBuilder turn keepTogether off for every row.
		finished = settings.neverKeepRowsTogether;

		// Stop referencing the source layout
		rowSource = null;
	}

	protected void handle(GeneratorContextImpl context) {
		if (currentRow != null) {
			// The last row keeps with what follows only when this element is suppressed.
			currentRow.setKeepFollow(suppressed);
		}
		closeRow(
			context,
			true
		);
	}

	boolean isNested() {
		return parent.cell != null;
	}

	RtfCell getParentCell() {
		return parent.cell;
	}

	/**
	 * Closes the current row and starts a new one.
	 */
	void startRow(GeneratorContextImpl context, ColumnsLayout settings, boolean autoHeadingRow) {
		// Passing false leaves closeGroup unset, so only the final row closes the table group.
		closeRow(context, false);

		currentRow = new RtfRowBuilder(this, settings, autoHeadingRow);
		// With no previous builder, the row opens the table with "\pard{".
		currentRow.firstInTable = previousRow == null;
	}

	/**
	 * Closes the active row, remembers previously used builder.
	 */
	private void closeRow(GeneratorContextImpl context, boolean explicitClose) {
		if (currentRow != null) {
			// explicitClose is true only when called from handle, making the builder append the
			// closing brace.
			currentRow.closeGroup = explicitClose;
			if (parent.cell != null) {
				parent.cell.addRow(currentRow);
			} else {
				context.writeText(currentRow.toString());
				// Cells are released, but the builder's row text survives as previousRow so the
				// next row can skip identical row properties.
				currentRow.clear();
			}
		}
		previousRow = currentRow;
	}

	RtfRowBuilder getCurrentRow() {
		return currentRow;
	}

	RtfRowBuilder getPreviousRow() {
		return previousRow;
	}
}
