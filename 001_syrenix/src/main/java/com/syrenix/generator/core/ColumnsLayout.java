/*
 * Builds a stack of LayoutCell objects from a container's column definitions, giving each cell the
 * running total of the earlier cells' base heights and recording the greatest definition
 * thickness. The package constructor keeps the container and the table so that resolveExpression
 * can later pass rendering to the container's renderer. The public constructor only wraps a
 * ready-made Vector of cells and sets none of those. The accessors return the stored array itself
 * and its two ends.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.settings.BaseElement;
import com.syrenix.settings.PropertyChooser;
import com.syrenix.template.BorderedElement;

import java.util.Vector;

public final class ColumnsLayout extends BaseElement
{
    ContainerElement columnSpec;

    protected TableLayout table;

    /**
     * The LayoutCell objects created for the column definitions, in their order
     */
    private LayoutCell[] columns;

    /**
     * Largest getThickness() seen among the definitions; it starts at 0, so thicknesses of 0 or
     * less leave it at 0.
     */
    public float maxColumnHeight;

    public int columnCount;

    ColumnsLayout(TableLayout _table, ContainerElement _columnSpec)
    {
        super(_columnSpec);

        columnSpec = _columnSpec;

        Object[] columnDefs = columnSpec.getColumnDefinitions().toArray();

        // The count comes from a separate call, so the loop assumes the array holds at least that
        // many entries; otherwise the indexing throws ArrayIndexOutOfBoundsException.
        int cdCount = columnSpec.getColumnDefinitionCount();

        table = _table;

        columns = new LayoutCell[cdCount];

        maxColumnHeight = 0;

        int colIndex = 0;
        // Running offset for each new cell: with base heights 10, 20 and 5, the cells get 0, 10
        // and 30, and the offset ends at 35.
        float nextBaseHeight = 0;

        for(int i = 0; i < cdCount; i++)
        {
            // Every definition must be a BorderedElement, or the cast throws ClassCastException.
            BorderedElement el = (BorderedElement)columnDefs[i];
            LayoutCell cell = new LayoutCell(el, nextBaseHeight);
            columns[colIndex++] = cell;

            nextBaseHeight += cell.baseHeight;

            if(maxColumnHeight < el.getThickness())
            {
                maxColumnHeight = el.getThickness();
            }
        }
    }

    public ColumnsLayout(PropertyChooser defaultSource, Vector _items)
    {
        super(defaultSource);
        // Throws ArrayStoreException if the Vector holds anything that is not a LayoutCell.
        columns = (LayoutCell[])_items.toArray(new LayoutCell[_items.size()]);
    }

    public LayoutCell[] getColumns()
    {
        return columns;
    }

    public LayoutCell getFirstColumn()
    {
        // With an empty column array this and getLastColumn throw ArrayIndexOutOfBoundsException.
        return columns[0];
    }

    public LayoutCell getLastColumn()
    {
        return columns[columns.length - 1];
    }

    GOMElementImpl resolveExpression(GeneratorContextImpl _gctx)
                                                                throws GeneratorException
    {
        return columnSpec.getRenderer().resolveElement(_gctx);
    }
}
