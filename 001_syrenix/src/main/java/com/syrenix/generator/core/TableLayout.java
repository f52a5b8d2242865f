package com.syrenix.generator.core;

import com.syrenix.settings.BaseElement;
import com.syrenix.settings.PropertyChooser;
import com.syrenix.template.AbstractTemplateItem;
import com.syrenix.template.CollapsibleGroup;
import com.syrenix.template.TemplateComponent;
import com.syrenix.template.FormattedTextModel;
import com.syrenix.template.PropertyGroups;
import com.syrenix.template.Section;
import com.syrenix.template.Spacer;
import com.syrenix.template.StockSection;
import com.syrenix.template.StyleConstants;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.ui.SortableVector;

import java.util.Vector;

/**
 * Builds a column grid from rows of cells whose horizontal extents may not line up, then assigns
 * each column and cell a width on every layout pass.
 */
public class TableLayout extends BaseElement
{
    /**
     * Rank of each cell alignment value, indexed by the alignment
     */
    private static final int[] typeRank = { 1, 0, 2 };
    /**
     * All the rows contained in this table
     */
    private SortableVector rows = new SortableVector();
    /**
     * The columns (dimensions) of this table
     */
    private Dimensions[] columns;
    /**
     * The total weight for all columns
     */
    private float totalWeight;
    /**
     * The available width for this table layout
     */
    private float availableWidth;
    /**
     * The width available for contents (the available width minus the table margins)
     */
    private float contentWidth;
    /**
     * The percent width of table
     */
    private int percentWidth;
    /**
     * The used width of table in pixels
     */
    private int usedWidth;
    /**
     * The table margins
     */
    private PropertyGroups margins = new PropertyGroups();

    /**
     * The constructor
     *
     * @param source the template containing table rows
     */
    TableLayout(TemplateComponent source) {
        // The rows must all be collected before computeColumns runs, because the grid is derived
        // from every collected row at once.
        super(source);
        // Gather the rows and arrange the columns
        if (source instanceof Section)
            layoutFrame((Section)source);
        else if (source instanceof Spacer)
            collectRows(
                (MatchSplitBlock)((Spacer)source).getArea());
        else if (source instanceof FormattedTextModel)
            collectRows(
                (MatchSplitBlock)((FormattedTextModel)source).getDelegate());
        // Compute the column grid of the collected rows
        computeColumns(source.getTemplate().getFormatVersion());
    }
    /**
     * Creates a table layout from the given columns and rows
     *
     * @param source the element used as property source
     * @param columns the columns (dimensions) of the table
     * @param rows the rows of the table
     */
    public TableLayout(PropertyChooser source,
                       Dimensions[] columns, SortableVector rows) {
        super(source);
        this.columns = columns;
        this.totalWeight = 0f;
        for (int i = columns.length; --i >= 0;) {
            this.totalWeight += columns[i].width;
        }
        this.rows = rows;
        // Update the table reference of the row
        Object[] elements = rows.getElementData();
        // Each row is pointed back at this table, so rows taken from another layout now refer to
        // this one.
        for (int i = rows.size(); --i >= 0;) {
            ((ColumnsLayout)elements[i]).table = this;
        }
    }
    /**
     * Measures the width of each column based on the available width
     *
     * @param renderer the renderer providing the measure unit, the available
     *        width and the property cache
     */
    final void layout(BlockRenderer renderer) {
        MeasureUnit unit = renderer.getFrameContext();
        this.availableWidth = renderer.getPosition();
        this.margins.setOwner(this, StyleConstants.tableWidthIds);
        this.margins.load(renderer.getCache());
        // A negative content width is clamped to zero. The default percent is rounded, e.g.
        // available 600 with margins 30 and 30 gives content 540, which is 90%.
        this.contentWidth = availableWidth - margins.left - margins.right;
        if (contentWidth < 0f) contentWidth = 0f;
        this.percentWidth = (int)(contentWidth / availableWidth * 100f + 0.5);
        // Property 100663298 is taken as a percent of the available width. It is used only if the
        // result is positive and fits the margin-reduced width: of 600 and margins 30+30, 50 gives
        // 300 and is used, while 95 gives 570 and is ignored.
        if (isPropertySet(100663298)) {
            int width = getPropertyValue(100663298);
            float cWidth = availableWidth * width / 100f;
            if (0 < cWidth && cWidth <= contentWidth) {
                this.percentWidth = width;
                this.contentWidth = cWidth;
            }
        }
        this.usedWidth = unit.toPixels(contentWidth);
        float width = contentWidth;
        int iWidth = usedWidth;
        // Compute the dimensions of all columns
        for (int i = columns.length; --i >= 0;) {
            Dimensions dim = columns[i];
            if (i > 0) {
                dim.size = unit.roundToUnit(
                    contentWidth * dim.width / totalWeight);
                dim.pixelWidth = unit.toPixels(dim.size);
                width -= dim.size;
                iWidth -= dim.pixelWidth;
            } else {
                dim.size = width;
                dim.pixelWidth = iWidth;
            }
        }
        int content;
        float offset;
        Object[] elements = rows.getElementData();
        // Compute the boundaries of each table cell
        for (int i = 0, cnt = rows.size(); i < cnt; i++) {
            ColumnsLayout row = (ColumnsLayout)elements[i];
            LayoutCell[] cells = row.getColumns();
            offset = contentWidth;
            content = cells.length;
            while (--content >= 0) {
                LayoutCell cell = cells[content];
                cell.dirty = false;
                width = columns[cell.index].size;
                iWidth = columns[cell.index].pixelWidth;
                // A spanning cell adds the widths of columns index+1 through index+columnSpan-1.
                if (cell.columnSpan > 1) {
                    for (int mark = cell.columnSpan; --mark > 0;) {
                        width += columns[cell.index + mark].size;
                        iWidth += columns[cell.index + mark].pixelWidth;
                    }
                }
                offset -= width;
                cell.minWidth = offset;
                cell.weight = width;
                cell.padding = iWidth;
            }
            // Mark the column height
            row.columnCount = unit.toPixels(row.maxColumnHeight);
        }
    }
    /**
     * Add all columns from the children of the given container to the rows and
     * to the column list
     *
     * @param container the parent container
     */
    private void layoutChildren(CollapsibleGroup container) {
        // Only children whose enabled flag is false and whose layout is 11 are searched. Every
        // element must be a StockSection, or the cast fails.
        Object[] elements = container.getElements().getElementData();
        for (int i = 0, cnt = container.getElementCount(); i < cnt; i++) {
            StockSection child = (StockSection)elements[i];
            if (!child.isEnabledFlag()) {
                switch (child.getLayout()) {
                    case 11 :
                        if (child instanceof Spacer)
                            collectRows((MatchSplitBlock)
                                        ((Spacer)child).getArea());
                        else if (child instanceof Section)
                            layoutFrame((Section)child);
                        break;
                }
            }
        }
    }
    /**
     * Lays out the table by collecting and arranging all the rows
     *
     * @param frame the enclosing frame
     */
    private void layoutFrame(Section frame) {
        // Rows are appended in header, body, footer, else order, and this order is the row order
        // of the table. The else part is included only when the frame's layout is 11.
        if (frame.hasHeader())
            layoutChildren(frame.peekHeader());
        layoutChildren(frame.getBody());
        if (frame.hasFooter())
            layoutChildren(frame.peekFooter());
        if (frame.hasElse() &&
            frame.getLayout() == 11)
            layoutChildren(frame.peekElse());
    }
    /**
     * Collects all table rows from the given block
     *
     * @param block the block to be searched
     */
    private void collectRows(MatchSplitBlock block) {
        // The local list holds only this block's rows and is stored on the block, while this.rows
        // accumulates the rows of every block.
        Vector rows = new Vector();
        Object[] elements = block.getChildren().getElementData();
        for (int i = 0, cnt = block.getChildCount(); i < cnt; i++) {
            AbstractTemplateItem child =
                (AbstractTemplateItem)elements[i];
            if (!child.isEnabledFlag() &&
                child.getLayout() == 12) {
                ColumnsLayout row = new ColumnsLayout(
                    this, (ContainerElement)child);
                this.rows.add(row);
                rows.add(row);
            }
        }
        block.pendingChildren = (ColumnsLayout[])
            rows.toArray(new ColumnsLayout[rows.size()]);
    }
    /**
     * Count the number of table gaps in the given interval
     *
     * @param unit the unit for measuring distances
     * @param boundaries the set of boundaries between which the gaps will be
     *        counted
     * @param count the number of boundaries
     * @param startPos the start position of the interval
     * @param endPos the end position of the interval
     * @return the number of gaps included in the given interval
     */
    private int countGaps(MeasureUnit unit, Object[] boundaries, int count,
                          float startPos, float endPos) {
        // Only START boundaries strictly inside the interval, narrowed by minGap on both sides,
        // are counted. A boundary within minGap of the previously counted one is skipped, so
        // nearly equal edges count once. This relies on the boundaries being sorted. With minGap 1
        // in 0..50, starts at 10, 10.5 and 30 give 2.
        int gaps = 0;
        Boundary prev = null;
        float minGap = unit.toInches(8f);
        startPos += minGap;
        endPos -= minGap;
        for (int mark = 0; mark < count; mark++) {
            Boundary boundary = (Boundary)boundaries[mark];
            if (boundary.kind == Boundary.START &&
                boundary.position > startPos && boundary.position < endPos &&
                (prev == null || boundary.position - prev.position > minGap)) {
                gaps++;
                prev = boundary;
            }
        }

        return gaps;
    }
    /**
     * Computes the dimensions of each column from the dimensions of each cell
     * rectangle
     *
     * @param unit the unit for height and width measurements
     */
    private void computeColumns(MeasureUnit unit) {
        // A cell's start on the X axis is baseWidth and its extent is baseHeight, so its end is
        // baseWidth + baseHeight. ruLine, the largest total extent of any row, replaces extents
        // that are zero or negative.
        Object[] elements = rows.getElementData();
        int rowCount = rows.size();
        int ruLine = 0;  // Row line - row height in baseline units
        // Determine the largest total cell height of a row
        for (int i = rowCount; --i >= 0;) {
            LayoutCell[] cells = ((ColumnsLayout)elements[i]).getColumns();
            int height = 0;
            for (int mark = cells.length; --mark >= 0;)
                height += cells[mark].baseHeight;
            if (ruLine < height) ruLine = height;
        }
        // Construct an array containing the boundaries on X-axis of all cells
        SortableVector sb = new SortableVector(); // Cell boundaries List
        for (int i = 0; i < rowCount; i++) {
            LayoutCell[] cells = ((ColumnsLayout)elements[i]).getColumns();
            for (int j = 0; j < cells.length; j++) {
                LayoutCell cell = cells[j];
                sb.add(new Boundary(cell, Boundary.START, cell.baseWidth));
                sb.add(new Boundary(
                    cell, Boundary.END, cell.baseWidth + cell.baseHeight));
            }
        }
        // Ordering uses Boundary.compareTo, which orders boundaries by their exact position.
        sb.sortNatural();
        Object[] boundaries = sb.getElementData();
        int bCount = sb.size();
        // Compute the table grid position and span for all cells
        int maxRow = 0, index;
        // Forward pass: startRow is the number of gaps before the cell, columnSpan is the number
        // of gaps inside it plus one, and rowSpan is the number of gaps after it. A START never
        // gets a startRow below the running maximum, and an END raises that maximum to its end
        // column.
        for (int i = 0; i < bCount; i++) {
            Boundary boundary = (Boundary)boundaries[i];
            LayoutCell cell = boundary.cell;
            // Make sure the cell height is greater than 0
            if (cell.baseHeight <= 0f) cell.baseHeight = ruLine;
            switch (boundary.kind) {
                case Boundary.START :   // Compute the initial row and the span
                    float sX = cell.baseWidth;
                    float eX = cell.baseWidth + cell.baseHeight;
                    cell.startRow = countGaps(unit, boundaries, bCount, 0f, sX);
                    cell.columnSpan = countGaps(
                        unit, boundaries, bCount, sX, eX) + 1;
                    cell.rowSpan = countGaps(
                        unit, boundaries, bCount, eX, Float.MAX_VALUE);
                    if (maxRow < cell.startRow)
                        maxRow = cell.startRow;
                    else
                        cell.startRow = maxRow;
                    break;
                case Boundary.END :  // Determine the number of columns in grid
                    if (maxRow < (index = cell.startRow + cell.columnSpan))
                        maxRow = index;
                    break;
            }
        }
        // Determine the row span for each cell
        maxRow = 0;
        for (int i = bCount; --i >= 0;) {
            Boundary boundary = (Boundary)boundaries[i];
            LayoutCell cell = boundary.cell;
            switch (boundary.kind) {
                case Boundary.START : // Determine the number of rows in grid
                    if (maxRow < (index = cell.columnSpan + cell.rowSpan))
                        maxRow = index;
                    break;
                case Boundary.END :
                    if (maxRow < cell.rowSpan)
                        maxRow = cell.rowSpan;
                    else
                        cell.rowSpan = maxRow;
                    break;
            }
        }
        // Create the columns into column list
        columns = new Dimensions[maxRow];
        float last = 0f;
        this.totalWeight = 0f;
        for (int i = 0; i < columns.length; i++) {
            Dimensions column = new Dimensions();
            columns[i] = column;
            column.start = last;
            column.end = 0f;
            column.alignment = 1;
            for (int mark = 0; mark < rowCount; mark++) {
                LayoutCell[] cells = ((ColumnsLayout)elements[mark]).getColumns();
                for (int j = 0, cnt = cells.length; j < cnt; j++) {
                    LayoutCell cell = cells[j];
                    // maxRow is reused here as the cell's end column index, exclusive.
                    maxRow = cell.startRow + cell.columnSpan;
                    if (cell.startRow <= i && i < maxRow) {
                        if (i == maxRow - 1) {
                            float rWidth = columns[cell.startRow].start +
                                           cell.baseHeight;
                            if (column.end < rWidth)
                                column.end = rWidth;
                        }
                        // Category ranks are 1 lowest, then 0, then 2 highest. A column takes the
                        // highest-ranked alignment of the cells it holds, counting only rows that
                        // have more than one cell.
                        if (typeRank[column.alignment] < typeRank[cell.alignment] &&
                            cnt > 1)
                            column.alignment = cell.alignment;
                    }
                }
            }
            column.width = column.end - column.start;
            totalWeight += column.width;
            last = column.end;
        }
        int neStarted = 0, neFinished = 0;
        float startedSum = 0f, finishedSum = 0f;
        // Fine tune the initial width of all columns
        for (int i = columns.length; --i >= 0;) {
            Dimensions dim = columns[i];
            // percent becomes the column's percent of the total weight, e.g. weights 20, 30 and
            // 50 give 20%, 30% and 50%. Category 2 columns are not counted in either sum.
            dim.percent = dim.width / totalWeight * 100f;
            switch (dim.alignment) {
                case 0 :
                    neStarted += 1;
                    startedSum += dim.percent;
                    break;
                case 1 :
                    neFinished += 1;
                    finishedSum += dim.percent;
                    break;
            }
        }
        // Redistribute the percent widths between the two kinds of columns
        if (neStarted > 0 && neFinished > 0) {
            float reduced = startedSum / neStarted;
            if (reduced > 1f) reduced = 1f;
            startedSum += finishedSum;
            startedSum -= reduced * neStarted; // Finished sum
            float finished = startedSum;
            for (int i = columns.length; --i >= 0;) {
                Dimensions dim = columns[i];
                switch (dim.alignment) {
                    case 0 : dim.alignment = 1;  // Finished now
                        dim.percent = reduced; // Set the fixed size
                        break;
                    case 1 :
                        if (--neFinished > 0) {
                            dim.percent = dim.percent / finishedSum *
                            finished;
                            startedSum -= dim.percent;
                        } else {
                            dim.percent = startedSum;
                        }
                        break;
                }
            }
        }
        // When property 100663297 equals 1, cells with alignment 0 are switched to alignment 1.
        int alignment = getPropertyValue(100663297);
        // Establish the column index and width ratio of each cell
        for (int i = 0; i < rowCount; i++) {
            LayoutCell[] cells = ((ColumnsLayout)elements[i]).getColumns();
            for (int j = cells.length; --j >= 0;) {
                LayoutCell cell = cells[j];
                // Set the cell index to its start row
                cell.index = cell.startRow;
                Dimensions column = columns[cell.index];
                if (cell.alignment == 0 &&
                    alignment == 1)
                    cell.alignment =
                    1;
                float ratio = column.percent;
                if (cell.columnSpan > 1) {
                    for (index = cell.columnSpan; --index > 0;)
                        ratio += columns[cell.index + index].percent;
                }
                cell.ratio = ArrayUtil.roundTo(ratio, 1);
            }
        }
    }

    public SortableVector getRows() {
        return rows;
    }

    public int getRowCount() {
        return rows.size();
    }

    public Dimensions[] getColumns() {
        return columns;
    }

    public int getColumnCount() {
        return columns.length;
    }

    public PropertyGroups getMargins() {
        return margins;
    }

    public float getAvailableWidth() {
        return availableWidth;
    }

    public float getContentWidth() {
        return contentWidth;
    }

    public int getPercentWidth() {
        return percentWidth;
    }

    public int getUsedWidth() {
        return usedWidth;
    }

    /**
     * Defines a cell boundary on the horizontal axis for the table layout
     */
    private static final class Boundary implements Comparable {
        static final int START = 0;
        static final int END = 1;
        LayoutCell cell;
        int kind;
        float position;

        Boundary(LayoutCell cell, int kind, float position) {
            this.cell = cell;
            this.kind = kind;
            this.position = position;
        }

        /**
         * Boundaries are ordered by their exact position.
         */
        public int compareTo(Object obj) {
            Boundary next = (Boundary)obj;
            return Float.compare(this.position, next.position);
        }
    }
}
