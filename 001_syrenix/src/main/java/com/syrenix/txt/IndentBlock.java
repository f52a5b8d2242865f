/*
 * Renders table markup in plain text as blocks placed one after another instead of a grid. Each
 * group raises the shared TextWriter indent by a property value and lowers it at the end. Within a
 * row, every cell starts on a new line, and each cell after the first adds INDENT_STEP extra
 * spaces, so the cells of one row step further right.
 */
package com.syrenix.txt;

import com.syrenix.generator.core.BlockRenderer;
import com.syrenix.generator.core.ColumnsLayout;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.LayoutBox;
import com.syrenix.generator.core.LayoutCell;

/**
 * Handles "table" markup by rendering the cells to consecutive blocks with an extra indent.
 */
public final class IndentBlock extends BlockRenderer
{
    private static final int INDENT_STEP = 6;

    private TextWriter writer;
    private float indent;
    private float lineWidth;
    private int depth;

    public IndentBlock(TxtGenerator kit)
    {
        super(kit);
    }

    protected void attach(GeneratorContextImpl file, LayoutBox context)
    {
        super.attach(file, context);

        this.writer = (TextWriter) style;
        this.depth = 0;
    }

    public void beginGroup()
    {
        writer.endLine(state);
        indent = getFloatProperty(103809025);
        writer.adjustIndent(indent);
    }

    public void endGroup()
    {
        writer.adjustIndent(-indent);
    }

    public void startItem()
    {
    }

    public void flushItem()
    {
    }

    public void openSection(ColumnsLayout decoration)
    {
    }

    /**
     * With three cells depth ends at 3, after two raises of 6 spaces, so (1 - 3) * 6 = -12
     * restores the spacing before depth is reset for the next row.
     */
    public void closeSection()
    {
        // undo the extra spaces added for all cells but the first one
        if (depth > 0)
            writer.adjustSpaces((1 - depth) * INDENT_STEP);
        depth = 0;
    }

    public void emitItem(LayoutCell cell, boolean continued, boolean first)
    {
        // The cell weight is kept as the width that measureWidth returns for this cell.
        lineWidth = cell.weight;

        writer.endLine(state);

        if (depth > 0)
            writer.adjustSpaces(INDENT_STEP);

        depth++;
    }

    public void finishItem()
    {
    }

    public float measureWidth()
    {
        return lineWidth;
    }
}
