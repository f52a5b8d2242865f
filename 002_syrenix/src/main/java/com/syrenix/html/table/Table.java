/*
 * Collects a table's rows from parse events and, when the table closes, lays them out on a grid
 * and writes them through a TableEmitter. Each TR start tag adds a row and makes it the writer's
 * current node, so the cell tags that follow go to that row. The TABLE end tag hands control back
 * to the enclosing TableHost. buildGrid resolves row and column spans, turns cell widths into
 * column weights and cell percentages, and groups each row's slots into CellSpans. emitTable then
 * renders each cell's content into its own CellContext.
 */
package com.syrenix.html.table;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.image.element.CellSpan;
import com.syrenix.image.element.CellContext;
import com.syrenix.image.element.ColumnInfo;
import com.syrenix.image.element.TableEmitter;
import com.syrenix.image.element.TableGrid;
import com.syrenix.image.element.TableRowInfo;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.ObjectList;

import java.awt.Color;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class Table
	extends TableNode
{
	private ObjectList rows= new ObjectList(); //List of TableRows
	private int width= 0;
	boolean border= false;
	/**
	 * Defaults used when CELLSPACING or CELLPADDING is absent or not an integer.
	 */
	private int cellSpacing= 2;
	private int cellPadding= 1;
	private Color bgColor= null;

	Table(TableHost node, MutableAttributeSet attrs)
	{
		super(node);
		super.setStyle( writer.sink.getStyle() );

		readAttributes(attrs);
	}

	protected void onOpen(boolean dummy)
	{ writer.setCurrent(this); }

	protected void onClose(boolean dummy)
	{ emitTable(); }

	protected void startTag(HTML.Tag tag, MutableAttributeSet attrs)
	{
		if( tag == HTML.Tag.TR )
		{
			TableRow row= new TableRow(this, attrs);
			rows.add(row);
			writer.setCurrent(row);
		}
	}

	protected void endTag(HTML.Tag tag)
	{
		if( tag == HTML.Tag.TABLE )
			((TableHost) parent).finishTable();
	}

	private TableGrid buildGrid()
	{
		Object[] objs= rows.toArray();
		int nRows= rows.size();
		int nCols= 0;

		// First pass: each later row covered by a cell with rowSpan gets that cell's colSpan added
		// to its column counter, and nCols becomes the largest counter seen. A row span that runs
		// past the last row is clipped.
		for( int r= 0; r < nRows; ++r )
		{
			TableRow tRow= (TableRow) objs[r];
			if( nCols < tRow.column )
				nCols= tRow.column;

			Object[] objs2= tRow.cells.toArray();
			int nCells= tRow.cells.size();
			for( int c= 0; c < nCells; ++c )
			{
				TableCell cell= (TableCell) objs2[c];

				int nColSpan= cell.colSpan;
				int nRowSpan= cell.rowSpan;
				for( int rSpan= 1; rSpan < nRowSpan && r + rSpan < nRows; ++rSpan )
				{
					TableRow rRow= (TableRow) objs[r + rSpan];
					rRow.column+= nColSpan;
				}
			}
		}

		TableCell[][] tGrid= new TableCell[nRows][nCols];
		float[] colWeights= new float[nCols];
		float totalWidth= 0;
		// Second pass: each cell is placed at the current free slot of its row. It fills up to
		// colSpan columns across its rowSpan rows and stops early at a slot already taken by a
		// spanning cell from above.
		for( int r= 0; r < nRows; ++r )
		{
			TableRow tRow= (TableRow) objs[r];

			int col= 0;
			Object[] objs2= tRow.cells.toArray();
			int nCells= tRow.cells.size();
			for( int c= 0; c < nCells; ++c )
			{
				TableCell cell= (TableCell) objs2[c];
				cell.column= col;
				cell.row= r;

				int nColSpan= cell.colSpan;
				int nRowSpan= cell.rowSpan;

				int nSpan;
				for( nSpan= 0; nSpan < nColSpan && tGrid[r][col + nSpan] == null; ++nSpan )
					for( int rSpan= 0; rSpan < nRowSpan && r + rSpan < nRows; ++rSpan )
						tGrid[r + rSpan][col + nSpan]= cell;

				if( nSpan > 0 )
				{
					// Example: a cell of width 30 spanning two columns adds 30 to totalWidth and
					// 15 to each column's weight.
					float w= cell.getWidthPercent();
					totalWidth+= w;
					w/= nSpan;
					for( int i= nSpan; --i >= 0; )
						colWeights[col + i]+= w;
				}

				// Skips slots already filled from rows above, so the next cell starts in a free
				// column.
				for( col+= nSpan; col < nCols && tGrid[r][col] != null; ++col );
			}
		}

		if( totalWidth > 0 )
		{
			//Some cells specify a width: mix it with an equal share per weighted column.
			int nColsWithRelSpec= 0;
			for( int c= nCols; --c >= 0; )
				if( colWeights[c] > 0 )
					nColsWithRelSpec++;

			// Worked example: weights 30 and 10 give totalWidth 40 and autoColWidth 40/2*2/3 =
			// 13.33, so the columns become 23.33 and 16.67. A cell in the first column then gets
			// percent 23.33/40*100 = 58.3.
			float autoColWidth= totalWidth / nColsWithRelSpec * 2f/3;

			for( int c= nCols; --c >= 0; )
			{
				float cWidth= colWeights[c];
				if( cWidth > 0 )
					colWeights[c]= autoColWidth + cWidth / 3;
			}

			for( int r= 0; r < nRows; ++r )
			{
				TableRow tRow= (TableRow) objs[r];
				Object[] objs2= tRow.cells.toArray();
				int nCells= tRow.cells.size();
				for( int c= 0; c < nCells; ++c )
				{
					TableCell cell= (TableCell) objs2[c];
					int col= cell.column;
					float colW= 0;
					// A cell's columns are the consecutive slots on its starting row that still
					// hold it, so a span cut short in the second pass counts only the columns it
					// actually got.
					for( int nSpan= 0; col + nSpan < nCols && tGrid[cell.row][col + nSpan] == cell; ++nSpan )
						colW+= colWeights[col + nSpan];

					if( colW > 0 )
						cell.percent= new Float(colW / totalWidth * 100f);
				}
			}
		}

		ColumnInfo[] colInfo= new ColumnInfo[nCols];
		for( int c= 0; c < nCols; ++c )
		{
			ColumnInfo col= new ColumnInfo();
			// Columns with no width weight get 1, so a table without widths gives every column
			// equal weight.
			col.weight= colWeights[c] > 0? colWeights[c]: 1;
			colInfo[c]= col;
		}

		// All empty slots share one placeholder cell with row span 1, created lazily at most once
		// per table.
		TableCell cover= null;
		ObjectList tRowInfos= new ObjectList( nRows );
		Vector spans= new Vector(nCols);
		for( int r= 0; r < nRows; ++r )
		{
			spans.clear();

			int col= 0;
			// Consecutive slots holding the same cell merge into one CellSpan. Its row span is the
			// cell's rowSpan on its starting row and 0 on the rows it only continues into.
			while( col < nCols )
			{
				TableCell cell2= (TableCell) tGrid[r][col];
				int col2= col, rSpan;
				while( ++col < nCols && tGrid[r][col] == cell2 );

				if( cell2 != null )
					rSpan= cell2.row == r? cell2.rowSpan: 0;
				else
				{
					if( cover == null )
						cover= new TableCell(this);

					cell2= cover;
					rSpan= 1;
				}

				CellSpan span= new CellSpan(cell2, col2, col - col2, rSpan);
				spans.add(span);

			}

			TableRow tRow= (TableRow) objs[r];
			TableRowInfo tRowInfo= new TableRowInfo(tRow, spans);

			tRowInfos.add(tRowInfo);
		}

		return new TableGrid(this, colInfo, tRowInfos);
	}

	private void emitTable()
	{
		TableGrid grid= buildGrid();
		// If begin throws a GeneratorException, none of the table is emitted. An exception from
		// finish is ignored.
		TableEmitter emitter= (TableEmitter) parent.factory.create(4);
		emitter.setGrid(grid);

		try
		{ emitter.begin(); }
		catch( GeneratorException ex ) { return; }

		emitter.startRows();
		Object[] objs= grid.getRowInfos().toArray();
		int nRows= grid.getRowCount();
		for( int r= 0; r < nRows; ++r )
		{
			TableRowInfo tRowInfo= (TableRowInfo) objs[r];
			CellSpan[] spans= tRowInfo.getSpans();
			int nCells= spans.length;
			emitter.startRow(tRowInfo, nCells);

			for( int c= 0; c < nCells; ++c )
			{
				CellSpan span= spans[c];
				TableCell cell= (TableCell) span.getCell();

				emitter.setCell(cell);
				emitter.startSpan(span, c);

				// Each cell's content renders into a fresh CellContext, parented to the emitter's
				// current element and given the sink's current style.
				CellContext content=
					(CellContext) emitter.create(2);
				content.setParent(emitter.getCurrent());
				content.setStyle( writer.sink.getStyle() );

				// endCell is skipped only when renderTo's result has both of its two low bits set.
				if( (cell.renderTo( new TableHost(writer, content, cell.attrs)) & 3)
					!= 3 )
					emitter.endCell();

				emitter.endSpan();
			}

			emitter.endRow();
		}
		emitter.endRows();
		try
		{ emitter.finish(); }
		catch( GeneratorException ex ) { }
	}

	private void readAttributes(MutableAttributeSet attrs)
	{
		String val;
		// Width is parsed as a percentage float and truncated to int, where 0 means no width.
		// BORDER counts only when it is a positive integer.
		if( (val= (String)(attrs.getAttribute(HTML.Attribute.WIDTH))) != null )
			width= (int) StringUtils.parsePercentageFloat(val, 0);

		if( (val= (String)(attrs.getAttribute(HTML.Attribute.BORDER))) != null )
		{
			try
			{ border= Integer.parseInt(val) > 0; }
			catch( NumberFormatException ex ) { }
		}

		if( (val= (String)(attrs.getAttribute(HTML.Attribute.CELLSPACING))) != null )
		{
			try
			{
				cellSpacing= Integer.parseInt(val);
				if( cellSpacing < 0 )
					cellSpacing= 0;
			}
			catch( NumberFormatException ex ) { }
		}

		if( (val= (String)(attrs.getAttribute(HTML.Attribute.CELLPADDING))) != null )
		{

			try
			{
				cellPadding= Integer.parseInt(val);
				if( cellPadding < 0 )
					cellPadding= 0;
			}
			catch( NumberFormatException ex ) { }
		}

		bgColor= AttrParser.parseColor((String)(attrs.getAttribute(HTML.Attribute.BGCOLOR)));
	}

	public Object getAttribute(int id)
	{
		// Ids are first grouped by the bits kept by 0x7ff00000. Three of those groups are answered
		// only for bordered tables, and then by the id's low byte. Other ids are matched whole,
		// and unmatched ones go to the superclass.
		switch( id & 0x7ff00000 )
		{
			// border attributes, present only when the table has a border
			case 103809024:
			case 121634816:
			case 138412032:
				if( !border )
					return null;

				switch( id & 0xff )
				{
					case 1:
						return ArrayUtil.boxInt( (cellSpacing == 1)? 2: 1 );

					case 2:
						return ArrayUtil.boxInt( (cellSpacing == 0)? 1: 0 );

					case 3:
						return Color.gray;

					default:
						return super.getAttribute(id);
				}

			default:
				switch( id )
				{
					case 100663297: // width specified
						return ArrayUtil.boxInt( (width > 0)? 1: 0 );

					case 100663298: // width
						return ArrayUtil.boxInt( width );

					case 100663299: // taken from the parent node
						return parent.getAttribute(67108867);

					case 100663300:
						return Boolean.TRUE;

					case 101720066: // cell spacing
					case 101720067:
						// With a border and spacing 1, no spacing value is given. Otherwise
						// spacing is scaled by 0.375 and padding by 0.75 before conversion, so the
						// default spacing 2 and padding 1 both pass 0.75 to converter.
						if( border && cellSpacing == 1 )
							return null;
						return new Float(converter.convert(cellSpacing * 0.375f));

					case 101724162: // cell padding
					case 101724163:
						return new Float(converter.convert(cellPadding * 0.75f));

					case 137363457: // background color
						return bgColor;

					default:
						return super.getAttribute(id);
				}
		}
	}

	public boolean hasAttribute(int id)
	{
		// Mirrors getAttribute: the border groups exist only with a border, and the width value
		// only when width is positive.
		switch( id & 0x7ff00000 )
		{
			case 103809024:
			case 121634816:
			case 138412032:
				return border;

			default:
				switch( id )
				{
					case 100663297:
					case 100663300:
						return true;

					case 100663298:
						return (width > 0);

					case 100663299:
						return parent.hasAttribute(67108867);

					case 101720066:
					case 101720067:
					case 101724162:
					case 101724163:
					case 137363457:
						return true;

					default:
						return super.hasAttribute(id);
				}
		}
	}
}
