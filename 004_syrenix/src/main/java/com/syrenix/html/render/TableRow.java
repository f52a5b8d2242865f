/*
 * Gathers one table row's cells in source order while the parser is inside the row, and reports
 * row attributes through keyed lookups. TableElement creates it on TR and makes it the delegate.
 * Each TH or TD start tag appends a TableCell and delegates to it, and the TR end tag returns
 * delegation to the table.
 */
package com.syrenix.html.render;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.ObjectList;

import java.awt.Color;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Incorporated by a {@link TableElement} instance, this class 
 * maintains state for an HTML 'tr' element.  
 *
 */
public final class TableRow extends TagHandler {
	
	/**
	 * The table's grid pass reads both fields and raises columnCount for cells spanning down from
	 * earlier rows.
	 */
	ObjectList cells = new ObjectList();
	int columnCount = 0;

	private boolean bordered = false;
	private boolean hasHeaderCell = false;
	private Color bgColor = null;
	int align, vAlign;

	TableRow(TableElement parent, MutableAttributeSet tr) {
		super(parent);
		// The border flag is copied at creation, after the table has parsed its BORDER attribute.
		this.bordered = parent.border;
		this.bgColor = HtmlStyleWriter.parseColor((String)
				tr.getAttribute(HTML.Attribute.BGCOLOR));
		this.align = HtmlStyleWriter.parseHorizontalAlign(
			(String) tr.getAttribute(HTML.Attribute.ALIGN));
		this.vAlign = HtmlStyleWriter.parseVerticalAlign(
			(String) tr.getAttribute(HTML.Attribute.VALIGN));
	}

	protected void startTag(HTML.Tag tag, MutableAttributeSet attr) {
		if (tag == HTML.Tag.TH) {
			// Any TH in the row sets the header flag, which then stays set.
			hasHeaderCell = true;
			TableCell newCell = new TableCell(this, tag, attr);
			cells.add(newCell);
			context.setDelegate(newCell);
		}
		else if (tag == HTML.Tag.TD) {
			TableCell newCell = new TableCell(this, tag, attr);
			cells.add(newCell);
			context.setDelegate(newCell);
		}
	}

	protected void endTag(HTML.Tag tag) {
		if (tag == HTML.Tag.TR)
			context.setDelegate(this.parent);
	}

	public Object getValueAt(int key) {
		switch (key) {
		case 122683393:
			return bordered ? Boolean.TRUE : Boolean.FALSE;
		case 122683394: 
			return hasHeaderCell ? Boolean.TRUE : Boolean.FALSE;
		// Without a row color, the key falls through to the superclass lookup rather than
		// answering null.
		case 137363457:
			if (bgColor != null) return bgColor;
			break;
		case 135270401:
			// A negative parsed alignment counts as unset and is answered with null.
			return this.align >= 0 ? ArrayUtil.boxInt(this.align) : null;
		case 135270402:
			return this.vAlign >= 0 ? ArrayUtil.boxInt(this.vAlign) : null;
		}
		return super.getValueAt(key);
	}

	/**
	 * Must agree with getValueAt: a key is bound only where getValueAt answers it itself.
	 */
	public boolean isBound(int key) {
		switch (key) {
			case 122683393:
			case 122683394:
				return true;
			case 137363457: 
				if (bgColor != null) return true;
				break;
			case 135270401:
				return this.align >= 0;
			case 135270402:
				return this.vAlign >= 0;
		}
		return super.isBound(key);
	}
}
