/*
 * Holds one table row's cells and answers row-level layout queries. Each TH or TD start tag adds a
 * new TableCell and makes it the writer's current node, and the TR end tag returns control to the
 * table. A TH marks the row as a header row. The border flag is copied from the table when the row
 * is created, so a later change to it does not reach the row.
 */
package com.syrenix.html.table;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.units.OrderedSet;

import java.awt.Color;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class TableRow
	extends TableNode
{
	OrderedSet cells= new OrderedSet(); //List of TableCells
	/**
	 * Table.buildGrid raises this by the colSpan of each cell in an earlier row whose rowSpan
	 * covers this row.
	 */
	int column= 0;

	private boolean hasBorder= false;
	private boolean hasHeader= false;
	private Color bgColor= null;
	int align, valign;

	TableRow(Table node, MutableAttributeSet attrs)
	{
		super(node);
		hasBorder= node.border;

		bgColor= AttrParser.parseColor((String)(attrs.getAttribute(HTML.Attribute.BGCOLOR)));
		align= AttrParser.parseAlign((String)(attrs.getAttribute(HTML.Attribute.ALIGN)));
		valign= AttrParser.parseValign((String)(attrs.getAttribute(HTML.Attribute.VALIGN)));
	}

	protected void startTag(HTML.Tag tag, MutableAttributeSet attrs)
	{
		TableCell cell;

		if( tag == HTML.Tag.TH )
		{
			hasHeader= true;
			cell= new TableCell(this, tag, attrs);
			cells.add(cell);
			writer.setCurrent(cell);
		}
		else if( tag == HTML.Tag.TD )
		{
			cell= new TableCell(this, tag, attrs);
			cells.add(cell);
			writer.setCurrent(cell);
		}
	}

	protected void endTag(HTML.Tag tag)
	{
		if( tag == HTML.Tag.TR )
			writer.setCurrent(parent);
	}

	public Object getAttribute(int id)
	{
		Object val;

		// A null background color falls through to the superclass, while a negative align or
		// valign yields null directly without asking it.
		switch( id )
		{
			case 122683393: // table border
				val= hasBorder? Boolean.TRUE: Boolean.FALSE;
				return val;

			case 122683394: // header row
				val= hasHeader? Boolean.TRUE: Boolean.FALSE;
				return val;

			case 137363457: // background color
				if( bgColor != null )
					return bgColor;
				break;

			case 135270401: // horizontal alignment
				return(align >= 0? ArrayUtil.boxInt(align): null);

			case 135270402: // vertical alignment
				return(valign >= 0? ArrayUtil.boxInt(valign): null);
		}

		return super.getAttribute(id);
	}

	public boolean hasAttribute(int id)
	{
		switch( id )
		{
			case 122683393:
			case 122683394:
				return true;

			case 137363457:
				if( bgColor != null )
					return true;
				break;

			case 135270401:
				return(align >= 0);

			case 135270402:
				return(valign >= 0);
		}

		return super.hasAttribute(id);
	}
}
