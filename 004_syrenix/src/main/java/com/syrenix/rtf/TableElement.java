/*
 * Writes a table row by row into RTF. The constructor reads padding and, when tuning for Word,
 * border-derived offsets; start reads the remaining settings and drops the layout. addCell builds
 * each row, and render flushes the last one. Rows go to the parent fragment when there is one;
 * otherwise they are written straight out and returned to the writer's pool.
 */
package com.syrenix.rtf;

import com.syrenix.element.Margins;
import com.syrenix.render.QueryContext;
import com.syrenix.render.RowLayout;
import com.syrenix.render.TableLayout;

final class TableElement extends RtfBaseElement
{
    private TableLayout element;

    private RowBuilder currentCell = null;
    private RowBuilder previousCell = null;
    
    boolean hasOutline;
    int maxWidth, maxHeight;
    
    /**
     * Top and bottom default to 54; bound layout values replace these defaults, with negatives
     * clamped to 0.
     */
    int paddingTop = 54; 
    int paddingBottom = 54; 
    int paddingLeft = 0;
    int paddingRight = 0;
    
    Margins cellWidth;

    int alignment;
    boolean autoFit;
    int left, top;
    int spanCount;
    boolean repeatHeader;

    TableElement(RtfWriter context, TableLayout element)
    {
        super(context);
        this.element = element;
        int val;
        if (element.isBound(101724162)){
            val = element.getIntAt(101724162);
            paddingTop = val < 0 ? 0 : val;
        }
        if (element.isBound(101724163)){
            val = element.getIntAt(101724163);
            paddingBottom = val < 0 ? 0 : val;
        }
        if (element.isBound(101720066)){
            val = element.getIntAt(101720066);
            paddingLeft = val < 0 ? 0 : val;
        }
        if (element.isBound(101720067)){
            val = element.getIntAt(101720067);
            paddingRight = val < 0 ? 0 : val;
        }
        maxWidth = maxHeight = 0;
        // Takes half the widest border of the first cells into maxWidth and half the widest border
        // of the last cells into maxHeight, then offsets both. For example, a first-cell border of
        // 40 gives 20 - 10 = 10. A last-cell border of 30 gives 15 - 25 = -10 with no left
        // padding, or 15 + 5*4 = 35 with paddingLeft 5.
        if (generator.tuneForMSWord)
        {
        	Object[] dataPool = element.getRowList().toArray();
            int count = element.getRowCount();
        	for (int i = 0; i < count; i++){
                RowLayout row = (RowLayout)dataPool[i];
        		int w = BorderBuilder.measureBorderWidth(138412288, row.getFirstCell()) / 2;
        		if (maxWidth < w) maxWidth = w;
        		w = BorderBuilder.measureBorderWidth(138412544, row.getLastCell()) / 2;
        		if (maxHeight < w) maxHeight = w;
        	}        	
        	maxWidth -= 10;
        	maxHeight += paddingLeft > 0 ? paddingLeft*4 : -25;        	
        }
        
        cellWidth = element.getMargins();
        spanCount = element.getIntAt(100663299);
    }

    /**
     * Must run before render, which reads state; it releases the layout reference, so everything
     * needed from the layout has to be read by the end of this method.
     */
    protected void start(ParagraphContext parent)
    {
        super.start(parent);
        hasOutline = parent.fragment != null;
        
        alignment = element.getIntAt(100663297);
        autoFit = element.getBooleanAt(100663300) && generator.allowAutoFit;
        
        left = (int)element.getUsableWidth();
        top = (int)element.getMaxWidth();
        
        repeatHeader = element.getBooleanAt(105906177);
        if (element.getBooleanAt(105906178)) 
            wrapped = true;
        // Replaces the false set by the base start with the neverKeepRowsTogether option.
        this.closed = generator.neverKeepRowsTogether;

        element = null; // no more needed
    }

    /**
     * Passes pending to the last row's keep-with-next setting, writes that row as the final one,
     * and returns the spacing the paragraph context derives from the margins' bottom value.
     */
    protected int render(QueryContext ctx) 
    {
        if (currentCell != null) 
            currentCell.setKeepFollow(pending);
        
        flushCell(ctx, true);
        
        return state.resolveSpacing((int)cellWidth.bottom);
    }
    
    TableCell getLayout() { 
        return state.fragment;  
    }

    /**
     * startsParagraph is true only for the table's first row, because previousCell is null only
     * before the first flush.
     */
    void addCell(QueryContext ctx, RowLayout row, int backColorEx, boolean lastRow) 
    {    
        flushCell(ctx, false);
        currentCell = (RowBuilder)context.sectionStyles.pop();
        if (currentCell == null)
            currentCell = new RowBuilder(context);
        currentCell.setup(this, row, backColorEx, lastRow);
        currentCell.startsParagraph = previousCell == null; 
    }

    /**
     * With an outline fragment, the row is handed to the fragment and is not recycled here.
     * Otherwise the row is written and the previous row is recycled, so each row stays reachable
     * through getPrevious until the next one is written; the last row is recycled at once.
     */
    private void flushCell(QueryContext ctx, boolean lastCell)
    {
        if (currentCell != null) 
        {            
            currentCell.endsParagraph = lastCell;
            if (hasOutline) state.fragment.addCell(currentCell);
            else {            
                ctx.writeText(currentCell.toString());
                currentCell.releaseCells();
                if (lastCell) currentCell.recycle();
                if (previousCell != null) previousCell.recycle();
            }
        } 
        previousCell = currentCell;
    }

    RowBuilder getCurrent()
    {
        return currentCell;        
    }
    
    RowBuilder getPrevious()
    {
        return previousCell;        
    }
}
