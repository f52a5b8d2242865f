/*
 * Holds the layout and content of one RTF table cell. initialize reads padding, width, borders and
 * a property template from a layout cell. begin and end open and close a ParagraphContext for the
 * cell's contents, which arrive in order through addBlock, addCell and addText. buildBorders fills
 * the template's border slots, joinContent prints the items, and dispose ends them and pushes the
 * cell onto context.listStyles.
 */
package com.syrenix.rtf;

import com.syrenix.element.DocProperties;
import com.syrenix.element.Margins;
import com.syrenix.render.LayoutCell;
import com.syrenix.ui.ObjectList;
import com.syrenix.ui.StringUtils;

import java.awt.Color;

/**
 *  Information about individual table cells.
 *
 */

final class TableCell {
	
    /**
	 * @uml.property  name="context"
	 * @uml.associationEnd  
	 */
    RtfWriter context;

    /**
	 * @uml.property  name="section"
	 * @uml.associationEnd  
	 */
    private TableElement section;
    
    /**
	 * @uml.property  name="row"
	 * @uml.associationEnd  
	 */
    private RowBuilder row;
    
    /**
	 * @uml.property  name="cellGroup"
	 * @uml.associationEnd  
	 */
    private ParagraphContext cellGroup;

    /**
     * Mixes paragraph blocks, nested RowBuilder rows and non-empty text strings, kept in the order
     * they arrive.
     */
    private ObjectList items = new ObjectList();
    
    /**
	 * @uml.property  name="margins"
	 * @uml.associationEnd  
	 */
    Margins margins = new Margins();
    
    /**
	 * @uml.property  name="width"
	 */
    float width;
    
    /**
	 * @uml.property  name="borders"
	 * @uml.associationEnd  
	 */
    private BorderBuilder[] borders = null;
    
    /**
     * The cell property template with %1% to %4% border slots, filled by buildBorders.
     */
    private StringBuffer builder;
    /**
	 * @uml.property  name="index"
	 */
    int index;
    /**
	 * @uml.property  name="shading"
	 * @uml.associationEnd  
	 */
    Color shading;
    /**
	 * @uml.property  name="noWrap"
	 */
    boolean noWrap;
    /**
	 * @uml.property  name="spacing"
	 */
    float spacing;

    void initialize(RowBuilder row, LayoutCell g)
    {
    	section = row.rowProps;
    	this.row = row;
        context = section.context;

        margins.loadFrom(g, DocProperties.tableCellPaddingIds);
        // Content width is the cell size less twice the table's paddingTop and both margins: 2000
        // - 2*50 - 100 - 100 = 1700.
        width = g.getHeight() - section.paddingTop*2-
        			margins.left-margins.top;
        // The current borders array is passed in so prepareBorders can fill or replace it.
        borders = context.prepareBorders(borders,
            DocProperties.tableCellBorderGroupIds, g);

        builder = buildProperties(g);
        index = g.getIntAt(135270401);
        
        spacing = g.getFloatAt(139460610);        
    }

    void dispose()
    {
    	section = null;
    	Object[] items1 = items.getElements();
    	int i = items.size();
    	// Items are ended from last to first: nested rows are recycled, elements get onEnd, and
    	// strings are simply dropped with the list.
    	while (--i >= 0) {
    		Object o = items1[i];
    		if (o instanceof RowBuilder) {
    			((RowBuilder)o).recycle();
    		}
    		else if (o instanceof RtfBaseElement) {
    			((RtfBaseElement)o).onEnd();
    		}
    	}
    	items.clear();
        builder = null;
        // context is still set here because it is not cleared with the other fields.
        context.listStyles.push(this);
    }

    void begin()
    {
        // Takes a ParagraphContext from context.fieldCodes and creates one when that yields null;
        // end must follow to close it.
        cellGroup = (ParagraphContext)context.fieldCodes.pop();
        if (cellGroup == null)
            cellGroup = new ParagraphContext(context);

        // The two insets add the section's paddingBottom to the cell's right and bottom margins.
        cellGroup.begin(this, (int)margins.right+section.paddingBottom,
            (int)margins.bottom+section.paddingBottom);
    }

    void end() {
        cellGroup.endFragment();
        cellGroup = null;
    }
    
    TableElement getSection()
    {
    	return section;
    }

    float getWidth()
    {
    	// Sums the widths of every cell in the row, not just this one. When the section has a
    	// fragment cell, that cell's total minus its own width is added, which recurses through
    	// its getWidth.
    	float w = 0;
    	TableCell[] cells = row.cells;
    	int n = cells.length;
		while (--n >= 0) {
			w += cells[n].width;
		}
		TableCell c = section.state.fragment;
        if (c != null)
            w += c.getWidth()-c.width;
    	return w;
    }

    void markFirst(boolean f)
    {
    	Object[] items1 = items.getElements();
    	int i = items.size();
    	// Only the last RtfBaseElement in the list gets the flag; with none, nothing changes.
    	while (--i >= 0) {
    		Object o = items1[i];
    		if (o instanceof RtfBaseElement)
    		{
    			((RtfBaseElement)o).setPending(f);
    			break;
    		}
    	}
    }

    private StringBuffer buildProperties(LayoutCell g)
    {
        StringBuffer sb = new StringBuffer();
        int mode = g.getColumns();
        // Column mode 1 adds no merge code, 0 marks a vertically merged continuation, and any
        // other value marks the first cell of a merge.
        if (mode != 1)
            sb.append(mode == 0 ? "\\clvmrg" : "\\clvmgf");

        int a = g.getIntAt(135270402);
        // a indexes CELL_VALIGN_CODES directly and must be within that array's range.
        sb.append(RtfConstants.CELL_VALIGN_CODES[a]);

        // placeholders for the four cell borders, filled in by buildBorders()
        sb.append("%1%%2%%3%%4%");

        // Besides appending codes, this branch and the noWrap one reset the shading and noWrap
        // fields on each call.
        if (g.hasValue(137363457))
        {
            shading = g.getColorAt(137363457);
            sb.append("\\clcbpat").append(context.colorIndex(shading));
        }
        else
            shading = null;

        if (g.getBooleanAt(139460609))
        {
            sb.append("\\clNoWrap");
            noWrap = true;
        }
        else
            noWrap = false;

        int w = (int)g.getHeight();
        switch (g.getPriority())
        {
            case 0:
                sb.append("\\clftsWidth1");
                break;

            // The line count is multiplied by 50 because width type 2 counts fiftieths of a
            // percent, so 25 gives \clwWidth1250.
            case 1:
                sb.append("\\clftsWidth2\\clwWidth")
                    .append(String.valueOf((int)(g.getLineCount()*50)));
                break;

            case 2:
                sb.append("\\clftsWidth3\\clwWidth")
                    .append(String.valueOf(w));
                break;

            // Any other priority writes no width type.
            default:
                ;
        }

        // margins.left feeds the top padding and margins.top the right padding, each only when
        // positive and each raised by paddingTop; \clpadft3 and \clpadfr3 mark the values as
        // twips.
        if (margins.left > 0)
        {
            int v = (int)margins.left+section.paddingTop;
            sb.append("\\clpadt").append(String.valueOf(v))
                .append("\\clpadft3");
        }

        if (margins.top > 0)
        {
            int v = (int)margins.top+section.paddingTop;
            sb.append("\\clpadr").append(String.valueOf(v))
                .append("\\clpadfr3");
        }

        // \cellx is the cell's right edge: cellWidth.left 100 + weight 1440 + size 2000 = 3540.
        int x = (int)section.cellWidth.left + (int)g.getWeight() + w;
        sb.append("\\cellx").append(String.valueOf(x));

        return sb;
    }

    String buildBorders(boolean v1, boolean h1, boolean v2, boolean h2)
    {
        String[] a = new String[4];
        int[] c = new int[4];
        // Each true flag picks border slot i and each false one slot i + 4, so v1 false uses
        // borders[4].
        c[0] = v1 ? 0 : 4;
        c[1] = h1 ? 1 : 5;
        c[2] = v2 ? 2 : 6;
        c[3] = h2 ? 3 : 7;
        for (int i = 0; i < 4; i++)
            a[i] = borders[c[i]].wrapBorder(RtfConstants.CELL_BORDER_CODES[i]);
        // The wrapped borders replace %1% to %4% in the template from buildProperties, so
        // initialize must have run first.
        return StringUtils.format(builder.toString(), a);
    }

    
	void addBlock(RtfParagraph p) {
		items.add(p);
	}

	void addCell(RowBuilder row) {
		items.add(row);
	}
	
	void addText(String text) {
		if (text.length() > 0)
			items.add(text);
	}

	String joinContent(String delim) {
		StringBuffer sb = new StringBuffer();
		Object[] items1 = items.getElements();
    	int n = items.size();
    	for (int i = 0; i < n; i++) {
    		Object o = items1[i];
    		sb.append(o.toString());
    		// The delimiter follows nested rows only, not blocks or text.
    		if (o instanceof RowBuilder)
    			sb.append(delim);
    	}
		return sb.toString();
	}
}
