/*
 * Renders a table layout as RTF rows by passing block callbacks to an RtfTableRow, which setBlock
 * creates anew for each table. attach must run first so the style writer is stored. beginGroup
 * attaches the row to the writer's current output and raises its pageCount, while endGroup lowers
 * it and calls writeCredit. Section and item callbacks start rows and open and close cells on the
 * row's current row, and measureWidth reports the current cell's width.
 */
package com.syrenix.rtf;

import com.syrenix.generator.core.BlockRenderer;
import com.syrenix.generator.core.ColumnsLayout;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.LayoutBox;
import com.syrenix.generator.core.LayoutCell;
import com.syrenix.generator.core.TableLayout;
import com.syrenix.template.PropertyGroups;

/**
 * Renders tables as RTF rows.
 */
public final class RtfElement extends BlockRenderer
{
    private RtfStyleWriter layout;
    // active row
    private RtfTableRow renderer;

    /**
     * Creates the table renderer.
     */
    public RtfElement(RtfGenerator coder)
    {
        super(coder);
    }

    protected void attach(GeneratorContextImpl file, LayoutBox context)
    {
        super.attach(file, context);

        this.layout = (RtfStyleWriter) style;
    }

    public void setBlock(TableLayout context)
    {
        this.renderer = new RtfTableRow(context, (RtfGenerator) this.context);
        super.setBlock(context);
    }

    /**
     * Returns indent from current output metrics or from the parent
     * (if there is no current output).
     */
    protected PropertyGroups getCache()
    {
        // The same buffer is reused, so each call overwrites the previous result. The row's left
        // and right offsets are added on top of the copied indents.
        buffer.copyFrom(layout.output != null ? layout.output.metrics : super.getCache());
        buffer.leftIndent += (float)this.renderer.leftOffset;
        buffer.rightIndent += (float)this.renderer.rightOffset;
        return buffer;
    }

    public void beginGroup()
    {
        layout.output.attachRow(state, renderer);
        layout.pageCount++;
    }

    public void endGroup()
    {
        layout.pageCount--;
        layout.writeCredit(state);
    }

    public void startItem()
    {
    }

    public void flushItem()
    {
    }

    public void openSection(ColumnsLayout decoration)
    {
        // Whether the previous kind was 1 is passed to startRow as its third argument.
        renderer.startRow(state, decoration, lastKind == 1);
    }

    public void closeSection()
    {
    }

    public void emitItem(LayoutCell cell, boolean continued, boolean first)
    {
        renderer.getCurrentRow().startCell(cell);
    }

    public void finishItem()
    {
        renderer.getCurrentRow().endCell();
    }

    public float measureWidth()
    {
        return renderer.getCurrentRow().getCell().width;
    }
}
