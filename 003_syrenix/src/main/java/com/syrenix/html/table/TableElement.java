package com.syrenix.html.table;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SortableVector;
import com.syrenix.ui.StringUtils;
import com.syrenix.generator.AbstractFlowContainer;
import com.syrenix.generator.ColumnWidth;
import com.syrenix.generator.ExprState;
import com.syrenix.generator.LayoutContext;
import com.syrenix.generator.RowLayout;

import java.awt.Color;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * View used while parsing the content of an HTML TABLE. It collects the
 * rows and cells and lays the table out when it is closed.
 * @see BaseView
 */
public final class TableElement extends BaseView {
	/**
	 * The rows of this table.
	 */
	private SortableVector rows = new SortableVector();

	/**
	 * The width attribute of the table.
	 */
	private int width = 0;
	
	/**
	 * Set to true if this table has a border.
	 */
	private boolean hasBorder = false;
	
	/**
	 * The cell spacing to be used for this table.
	 */
	private int cellSpacing = 2;
	
	/**
	 * The cell padding to be used for this table.
	 */
	private int cellPadding = 1;
	
	/**
	 * The background color attribute of the table.
	 */
	private Color bgColor = null;

	/**
	 * Creates a new <code>TableElement</code> with the specified parent
	 * view and the attributes that make up this table.
	 * 
	 * @param parent The parent view of this table.
	 * @param attributes The attributes of the table.
	 */
	TableElement(BodyView parent, MutableAttributeSet attributes) {
		super(parent);
		
		setSource(reader.builder.getActionHandler());
		// Absent or unparsable attributes leave the defaults: no width, no border, spacing 2,
		// padding 1.
		this.readAttributes(attributes);
	}

	/**
	 * Called when this view is opened. Makes this view the
	 * reader's current view.
	 */
	protected void activate(boolean duplicate_) {
		// Becoming current lets the reader route the table's TR tags to startTag.
		reader.setView(this);
	}
	
	/**
	 * Called when this view is being closed. Here we do the table
	 * rendering.
	 */
	protected void deactivate(boolean withText_) {
		// Time to layout the table now
		layoutTable();
	}
	
	/**
	 * Called when a new child for this view is started. This takes
	 * care of adding a new row to this table when necessary.
	 * 
	 * @param tag_ The HTML tag for which a child is being started.
	 * @param attributes The attributes associated with the child view
	 * that is being started.
	 */
	protected void startTag(HTML.Tag tag_, MutableAttributeSet attributes) {
		// Only TR opens a child. The new row becomes current, so its cells are collected there.
		if (tag_ == HTML.Tag.TR) {
			// Add the table row now
			TableRow tableRow = new TableRow(this, attributes);
			rows.add(tableRow);
			reader.setView(tableRow);
		}
	}
	
	/**
	 * Called when a child is being closed.
	 * 
	 * @param tag_ The HTML Tag associated with the child that is
	 * being closed.
	 */
	protected void endTag(HTML.Tag tag_) {
		// Closing the table is left to the parent view.
		if (tag_ == HTML.Tag.TABLE) {
			// Let the parent close this table
			((BodyView)this.parent).closeChild();
		}
	}
	
	/**
	 * Builds the grid that is needed for the rendering operations on this
	 * table. The grid contains matrix of <code>TableCell</code> for
	 * rows and columns.
	 * 
	 * @return The column and row layout of this table.
	 */
	private LayoutContext buildGrid() {
		Object [] tableRows = rows.toArray();
		int rowCount = rows.size();
		int columnCount = 0;
		
		//
		// Step1: To determine the number of rows and columns
		//		
		for (int k = 0; k < rowCount; k++) {
			TableRow tableRow = (TableRow) tableRows[k];
			
			// Keep the largest column count
			if (columnCount < tableRow.columnCount)
				columnCount = tableRow.columnCount;

			// Add the column span of cells spanning several rows
			// to the rows below.
			Object [] tableColumns = tableRow.cells.toArray();
			int colCount = tableRow.cells.size();
			for (int l = 0; l < colCount; l++) {
				TableCell tableCell = (TableCell) tableColumns[l];
				int colSpan = tableCell.colSpan;
				int rowSpan = tableCell.rowSpan;
				// Rows are visited top down, so a row's count already includes spans from above
				// when it is compared. For example, a cell in row 0 with rowSpan 3 and colSpan 2
				// adds 2 to rows 1 and 2. Spans reaching past the last row are dropped.
				for (int m = 1; m < rowSpan; m++) {
					if (k+m < rowCount) {
						((TableRow)tableRows[k+m]).columnCount += colSpan;
					}
				}
			}
		}
		
		//
		// Step2: Now put the cells into their respective rows and columns
		//
		TableCell [][] cells = new TableCell[rowCount][columnCount];
		// Grid positions no cell covers stay null.
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			TableRow tableRow = (TableRow) tableRows[rowIndex];
			int colIndex = 0;
			while (colIndex < columnCount && cells[rowIndex][colIndex] != null)
				colIndex++;

			Object [] tableColumns = tableRow.cells.toArray();
			int colCount = tableRow.cells.size();
			for (int l = 0; l < colCount; l++) {
				TableCell tableCell = (TableCell) tableColumns[l];
				tableCell.rowIndex = rowIndex;
				
				// Lets place the cell's in the grid
				int colSpan = tableCell.colSpan;
				int rowSpan = tableCell.rowSpan;
				int m = 0;
				for (; m < colSpan; m++) {
					// A position already taken by a cell spanning down from above cuts this cell's
					// column span short.
					if (cells[rowIndex][colIndex+m] != null)
						break;

					// If there is no cell already occupying this space,
					// then do so from here.
					for (int n = 0; n < rowSpan; n++) {
						if (rowIndex+n < rowCount)
							cells[rowIndex+n][colIndex+m] = tableCell;
					}
				}
				
				// Move past the columns just filled
				colIndex += m;
				
				// Now search for the next available location
				for (; colIndex < columnCount; colIndex++) {
					// Skips positions filled from above. For example, row 0 [A(rowSpan 2), B] and
					// row 1 [C] give row 1 = [A, C].
					if (cells[rowIndex][colIndex] == null)
						break;
				}
			}
		}
		
		//
		// Step3: Now that we have the table structure ready,
		// prepare the columns to work with.
		//
		ColumnWidth [] columns = new ColumnWidth[columnCount];
		for (int k = 0; k < columnCount; k++) {
			ColumnWidth column = new ColumnWidth();
			column.weight = (float)1.0;
			columns[k] = column;
		}
		
		//
		// Step4: Prepare the row/cell layout now
		//
		TableCell pseudoCell = null;
		SortableVector layouts = new SortableVector(rowCount);
		Vector cellLayouts = new Vector(columnCount);
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			// The same vector is reused for every row.
			cellLayouts.clear();
			
			int colIndex = 0;
			TableCell tableCell = null;
			while (colIndex < columnCount) {
				com.syrenix.generator.TableCell layoutCell = null;

				tableCell = cells[rowIndex][colIndex];
				if (tableCell != null) {
					layoutCell = new com.syrenix.generator.TableCell(tableCell);
					// A spanned cell states its rowSpan only in its first row. In the rows it
					// continues into, minLines is 0.
					layoutCell.minLines = (tableCell.rowIndex == rowIndex) ? tableCell.rowSpan : 0;
				}
				else {
					// Empty grid positions share one placeholder cell
					if (pseudoCell == null)
						pseudoCell = new TableCell(this); 
					
					// All empty positions share one placeholder cell, created on first need.
					layoutCell = new com.syrenix.generator.TableCell(pseudoCell);
				}

				// spanCount first holds the start column. The loop then runs over the following
				// columns holding the same cell, and lineCount becomes the count. For example, [A,
				// A, B] gives (A, 0, 2) and (B, 2, 1). Adjacent empty positions compare equal as
				// null and merge into one placeholder.
				layoutCell.spanCount = colIndex;
				while (++colIndex < columnCount) {
					if (cells[rowIndex][colIndex] != tableCell)
						break;
				}

				// Now move to the next cell
				layoutCell.lineCount = colIndex - layoutCell.spanCount;
				cellLayouts.add(layoutCell);
			}
			
			TableRow row = (TableRow) tableRows[rowIndex];
			layouts.add(new RowLayout(row, cellLayouts));
		}

		return new LayoutContext(this, columns, layouts);
	}
	
	/**
	 * Lays out the information gathered during view parsing as
	 * a table and renders it into the target container.
	 */
	private void layoutTable() {
		LayoutContext layout = buildGrid();
		
		// Let's trigger the layout mechanism
		ExprState tableCmp = (ExprState)parent.element.createChild(4);
		tableCmp.setLayout(layout);
		
	    try {
	    	// A failure in begin() is ignored, and layout continues.
	    	tableCmp.begin();
	    } catch (GeneratorException e1) {
	    	// ignored
	    }

	    tableCmp.beginRows();
	    Object [] layoutRows = layout.getRows().toArray();
	    int rowCount = layout.getRowCount();
	    for (int k = 0; k < rowCount; k++) {
	    	RowLayout row = (RowLayout) layoutRows[k];
	    	tableCmp.startRow(row);
	    	
	    	com.syrenix.generator.TableCell [] layoutCells = row.getCells();
	    	int cellCount = layoutCells.length;
	    	for (int m = 0; m < cellCount;) {
		    	com.syrenix.generator.TableCell layoutCell = layoutCells[m++];
		    	TableCell cell = (TableCell) layoutCell.getSource();
		    	tableCmp.setCell(cell);

		    	// m was already incremented, so m == 1 marks the row's first cell and m ==
		    	// cellCount its last.
		    	tableCmp.placeCell(layoutCell, m == 1, m == cellCount);
		    	
		    	// Create a body container to lay out the cell's content in
		    	AbstractFlowContainer body = 
		    		(AbstractFlowContainer)tableCmp.createChild(2);

		    	// Each cell body shares the table's state and the builder context. The cell's
		    	// content is then laid out through a new BodyView over the cell's attributes.
		    	body.setState(tableCmp.getState());
		    	body.setActionHandler(reader.builder.getActionHandler());
		    	int outcome = cell.layoutIn(new BodyView(reader, body, cell.align));
		    	// splitCell runs unless both low bits of the outcome are set.
		    	if ((outcome & 3) != 3)
		    		tableCmp.splitCell();
		    	
		    	tableCmp.endCell();
	    	}

	    	tableCmp.endRow();
	    }

	    tableCmp.endRows();
	    try {
		    // Failures in finish() are ignored, as they are in begin().
		    tableCmp.finish();
	    } catch (GeneratorException e2) {
	    	// ignored
	    }
	}
	
	/**
	 * Reads the content from the specified attributes and applies them to this
	 * view.
	 * 
	 * @param attributes The attributes to be applied to this node.
	 */
	private void readAttributes(MutableAttributeSet attributes) {  
		// Width is parsed as a float and truncated, so "50.7" gives 50. Zero means no width.
		String attribute = null;
		
		// Width attribute of the table
		if ((attribute = (String)attributes.getAttribute(HTML.Attribute.WIDTH)) != null)
			width = (int)StringUtils.parsePercentageFloat(attribute, (float)0.0);
		
		// Border attribute of the table
		if ((attribute = (String)attributes.getAttribute(HTML.Attribute.BORDER)) != null) {
			try {
				// Any positive border turns the border on. "0" or an unparsable value leaves it
				// off.
				hasBorder = (Integer.parseInt(attribute) > 0);
			}
			catch (NumberFormatException nfe) {
			}
		}
		
		// Cellspacing attribute of the table
		if ((attribute = (String)attributes.getAttribute(HTML.Attribute.CELLSPACING)) != null) {
			try {
				cellSpacing = Integer.parseInt(attribute);
				// Negative spacing clamps to 0. An unparsable value keeps the default 2.
				if (cellSpacing < 0)
					cellSpacing = 0;
			}
			catch (NumberFormatException nfe) {
			}
		}
		
		// Cellpadding attribute of the table
		if ((attribute = (String)attributes.getAttribute(HTML.Attribute.CELLPADDING)) != null) {
			try {
				cellPadding = Integer.parseInt(attribute);
				// Negative padding clamps to 0. An unparsable value keeps the default 1.
				if (cellPadding < 0)
					cellPadding = 0;
			}
			catch (NumberFormatException nfe) {
			}
		}
		
		// Background color attribute of the table
		bgColor = HtmlDocumentReader.parseColor((String)attributes.getAttribute(HTML.Attribute.BGCOLOR));
	}
	
	/**
	 * Returns the value of the specified property that is associated
	 * with this view.
	 * 
	 * @param property The property specification for which the value
	 * is requested.
	 * @return The value of the property.
	 */
	public Object getValue(int property) {
		Object result = null;
		
		// The high bits select a property group. The three groups below give null when there is no
		// border.
		switch (property & 0x7ff00000) {
		case 105906176:
		case 121634816:
		case 137363456:
			// Border properties, only given when the table has a border
			if (!hasBorder)
				return null;
			
			// The low byte picks the item. cellSpacing 0 gives 1 and 1, cellSpacing 1 gives 2 and
			// 0, and the default 2 gives 1 and 0.
			switch (property & 0xff) {
			case 1:
				result = ArrayUtil.boxInt((cellSpacing == 1) ? 2 : 1);
				break;
			case 2:
				result = ArrayUtil.boxInt((cellSpacing == 0) ? 1 : 0);
				break;
			case 3:
				result = Color.gray;
				break;
			default:
				result = super.getValue(property);
				break;
			}
			break;

		default:
			switch (property) {
			case 100663297:
				// 1 when a width is set, else 0. hasProperty reports 100663298 only when there is
				// a width.
				result = ArrayUtil.boxInt((this.width>0) ? 1 : 0);
				break;
			case 100663298:
				result = ArrayUtil.boxInt(this.width);
				break;
			case 100663299:
				// Delegates to the parent under another property id.
				result = this.parent.getValue(67108867);
				break;
			case 100663300:
				result = Boolean.TRUE;
				break;
			case 136314881: // background color
				// Without a color the result stays null. Unlike TableRow, this does not fall back
				// to the base view.
				if (this.bgColor != null)
					return this.bgColor;
				break;
			case 101711874:
			case 101711875:
				// Spacing derived from the cell spacing
				if (hasBorder && cellSpacing == 1)
					return null;
				else
					result = new Float(this.units.toPixels((float)cellSpacing*0.375F));
				break;
			case 102760450:
			case 102760451:
				// Padding derived from the cell padding
				result = new Float(this.units.toPixels((float)cellPadding*0.75F));
				break;
			default:
				result = super.getValue(property);
			}
			break;
		}
		
		return result;
	}

	/**
	 * Checks if the specified property has been initialized for this
	 * view. If the property has not been assigned a value here, the
	 * check is passed on to the base view.
	 * 
	 * @param property The property specification to be checked.
	 * @return True if the property is assigned a value and available
	 * for evaluation, else false is returned.
	 */
	public boolean isSet(int property) {
		boolean result = false;
		
		// Follows the same grouping as getProperty: the border groups are present only when the
		// table has a border.
		switch (property & 0x7ff00000) {
		case 105906176:
		case 121634816:
		case 137363456:
			result = hasBorder;
			break;
		default:
			switch (property) {
			case 100663297:
				result = true;
				break;
			case 100663298:
				result = (this.width>0);
				break;
			case 100663300:
			case 101711874:
			case 101711875:
			case 102760450:
			case 102760451:
			case 136314881:
				result = true;
				break;
			case 100663299:
				result = this.parent.isSet(67108867);
				break;
			default:
				result = super.isSet(property);
			}
			break;
		}

		return result;
	}
}
