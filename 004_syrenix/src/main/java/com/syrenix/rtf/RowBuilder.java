package com.syrenix.rtf;

import com.syrenix.ui.StringUtils;
import com.syrenix.render.LayoutCell;
import com.syrenix.render.RowLayout;
import com.syrenix.element.DocProperties;

/**
 * Builds the RTF for one table row: the row definition text plus the cells taken from and returned
 * to the owner's pools.
 */
final class RowBuilder {
    /** Reference to parent writer */
    private RtfWriter owner;

    /** Reference to row properties */
    TableElement rowProps;

    /** The row text pending to be written to the output */
    private StringBuffer rowText;

    /** The cells that combine to form this row */
    TableCell[] cells;

    /** Temporary, valid while building a cell */
    private TableCell currentCell = null;

    /** Determines whether this row starts a paragraph */
    boolean startsParagraph = false;

    /** Determines whether this row ends a paragraph */
    boolean endsParagraph = false;

    /** Determines whether this row should be kept intact */
    boolean keepRows = false;

    /// <summary>
    /// Determines whether this row should be kept on the same page with
    /// the subsequent row.
    /// </summary>
    private boolean keepFollow = false;

    /**
     * Create a new row for use by the given writer.
     *
     * @param owner the parent writer
     */
    RowBuilder(RtfWriter owner) {
        this.owner = owner;
    }

    /**
     * Prepares the receiver for building a row.
     *
     * @param data      the row properties
     * @param row       the row in a page layout
     * @param cellCount the number of cells in the row
     * @param isFlat    <code>true</code> if the row may be marked as a
     *                  header row; otherwise, <code>false</code>
     */
    void setup(TableElement data, RowLayout row, int cellCount, boolean isFlat) {
        rowProps = data;
        // Both keep flags start true inside a field or for wrapped data. The first row flag can
        // force keepRows on, but a closed element then clears it; keepFollow is unaffected by
        // closed.
        keepFollow = keepRows = owner.isInField() || data.wrapped;

        if (row.getBooleanAt(122683393))
            keepRows = true;

        if (data.closed)
            keepRows = false;

        if (row.getBooleanAt(122683394))
            keepFollow = true;

        // Cells are built first because buildRowProps reads the margins of the first and last
        // cell.
        buildCells(row, cellCount);
        rowText = buildRowProps(row, isFlat && data.repeatHeader);
    }

    /**
     * Prepares the receiver for reuse by a new table section.
     */
    void recycle() {
        rowProps = null;
        rowText = null;

        // releaseCells needs a non-null array.
        if (cells != null)
            releaseCells();

        owner.sectionStyles.push(this);
    }

    /**
     * Releases resources allocated for cells of this row.
     */
    void releaseCells() {
        for (int i = cells.length; --i >= 0;) {
            cells[i].dispose();
        }

        cells = null;
    }

    /**
     * Builds the columns that make up this table row.
     *
     * @param row    the row in a page layout
     * @param length the count of cells on this row
     */
    private void buildCells(RowLayout row, final int length) {
        // length must equal the number of grouped cells. More would overrun the array, and fewer
        // would leave nulls that the loop below dereferences.
        cells = new TableCell[length];
        LayoutCell[] items = row.getCells();
        float totalSpace = 0f;
        int id = 0;

        for (LayoutCell source : items) {
            if (source.isGrouped()) {
                TableCell cell = (TableCell)owner.listStyles.pop();

                if (cell == null) {
                    cell = new TableCell();
                }

                cells[id++] = cell;
                cell.initialize(this, source);
                // Cells without positive spacing count as 5 in the total but keep their own zero.
                // Spacings 30, 0 and 15 give a total of 50, then become 60, 0 and 30.
                totalSpace += (cell.spacing > 0f) ? cell.spacing : 5f;
            }
        }

        int cellID = length;

        while (--cellID >= 0) {
            TableCell tableCell = cells[cellID];

            if (tableCell.spacing > 0f)
                tableCell.spacing = tableCell.spacing / totalSpace * 100f;
        }
    }

    /**
     * Prepares the receiver to render the given cell on this row.
     *
     * @param id is the index of the cell to be built for this row
     */
    void selectCell(int id) {
        // selectCell and endCell must pair; getCurrentCell is null outside them.
        currentCell = cells[id];
        currentCell.begin();
    }

    /**
     * Marks the end of building current cell.
     */
    void endCell() {
        currentCell.end();
    	currentCell = null;
    }

    /**
     * Gets the cell built recently.
     *
     * @return  the current cell involved in construction, or
     *          <code>null</code> if no cells are being built
     */
    TableCell getCurrentCell() {
        return currentCell;
    }

    /**
     * Sets whether this row should be kept on the same page with the
     * subsequent row.
     *
     * @param wrapping <code>true</code> to keep the two from being separated;
     *                 otherwise, <code>false</code>
     */
    void setKeepFollow(boolean wrapping) {
    	keepFollow = wrapping;
    }

    /**
     * Formulates properties of this row and returns the string buffer.
     *
     * @param row      the row in a page layout
     * @param flatRows set to <code>true</code> to mark the row as a header row
     * @return the row properties information
     */
    private StringBuffer buildRowProps(RowLayout row, boolean flatRows) {
        StringBuffer out = new StringBuffer();
        ///////////////////////////////////////////////////////////////////////
        // Write general table row formatting
        ///////////////////////////////////////////////////////////////////////
        out.append("\\trowd");
        // paddingTop serves both as the gap here and as the cell padding below.
        out.append("\\trgaph").append(String.valueOf(rowProps.paddingTop));
        out.append("\\trleft").append(String.valueOf((int)rowProps.cellWidth.left));

        if (row.getBooleanAt(118489090))
            out.append("\\trrh").append(String.valueOf((int)row.maxHeight));

        if (flatRows)
            out.append("\\trhdr");

        ///////////////////////////////////////////////////////////////////////
        // Specify the preferred row width.
        ///////////////////////////////////////////////////////////////////////
        switch (rowProps.alignment) {
            case 0: {
                // Alignment 0 lets the width be automatic.
                out.append("\\trftsWidth1");
                break;
            }
            case 1: {
                float leftEdge = rowProps.left;

                if (rowProps.hasOutline) {
                    leftEdge += rowProps.maxWidth + rowProps.maxHeight;
                }
                else {
                    leftEdge -= rowProps.paddingTop + cells[0].margins.left;
                    leftEdge -= rowProps.paddingTop + cells[cells.length - 1].margins.top;
                }

                // RTF reads type-2 widths in fiftieths of a percent. A left edge of 300 against a
                // top of 600 gives 2500, which is 50%. Values are capped at 5000.
                int width = (int)((leftEdge / rowProps.top) * 5000f);

                if (width > 5000)
                    width = 5000;

                out.append("\\trftsWidth2\\trwWidth").append(String.valueOf(width));
                break;
            }
            case 2: {
                // Type 3 is an absolute width in twips, taken from left.
                out.append("\\trftsWidth3\\trwWidth").append(String.valueOf(rowProps.left));
                break;
            }
            default:
                break;
        }

        if (rowProps.autoFit)
            out.append("\\trautofit1");

        ///////////////////////////////////////////////////////////////////////
        // Write the alignment placement for the table row
        ///////////////////////////////////////////////////////////////////////
        out.append(RtfConstants.TABLE_ALIGNMENTS[rowProps.spanCount]);
        ///////////////////////////////////////////////////////////////////////
        // Add row borders.
        ///////////////////////////////////////////////////////////////////////
        for (int id = 0; id < DocProperties.tableRowBorderGroupIds.length; id++) {
            // The shared builder is reset by every appendBorder, so its text must be wrapped
            // before the next border is read.
            BorderBuilder.instance.appendBorder(owner,
                DocProperties.tableRowBorderGroupIds[id], row);
            out.append(BorderBuilder.instance.wrapBorder(RtfConstants.TABLE_BORDER_CODES[id]));
        }

        if (rowProps.paddingTop > 0) {
            // The same value is written for both sides of each pair.
            StringUtils.substitutePlaceholder(out, "\\trpaddl%1%\\trpaddfl3\\trpaddr%1%\\trpaddfr3",
                String.valueOf(rowProps.paddingTop));
        }

        if (rowProps.paddingLeft > 0) {
            StringUtils.substitutePlaceholder(out, "\\trspdl%1%\\trspdfl3\\trspdr%1%\\trspdfr3",
                String.valueOf(rowProps.paddingLeft));
        }

        if (rowProps.paddingRight > 0) {
            StringUtils.substitutePlaceholder(out, "\\trspdt%1%\\trspdft3\\trspdb%1%\\trspdfb3",
                String.valueOf(rowProps.paddingRight));
        }

        if (keepRows)
            out.append("\\trkeep");

        return out;
    }

    public String toString() {
        int id, cnt;
        String all = rowText.toString();

        // rowText persists between calls, so the keep words are checked before being added. The
        // cell borders below are appended to a copy on every call.
        if (keepRows && (all.indexOf("\\trkeep") < 0))
            rowText.append("\\trkeep");

        if (keepFollow && (all.indexOf("\\trkeepfollow") < 0))
            rowText.append("\\trkeepfollow");

        ///////////////////////////////////////////////////////////////////////
        // Add cell borders.
        ///////////////////////////////////////////////////////////////////////
        StringBuffer rowDef = new StringBuffer(rowText.toString());

        for (id = 0, cnt = cells.length; id < cnt;) {
            TableCell cell = cells[id++];
            // id has already been incremented, so id == 1 marks the first cell and id == cnt the
            // last.
            rowDef.append(cell.buildBorders(id == 1, id == cnt,
                startsParagraph, endsParagraph));
        }

        String rowStart = rowDef.toString();
        StringBuffer cellsText = new StringBuffer();

        ///////////////////////////////////////////////////////////////////////
        // Write the content information followed by table formatting
        // information
        ///////////////////////////////////////////////////////////////////////
        for (id = 0; id < cnt; id++) {
            TableCell cell = cells[id];
            cell.markFirst(keepFollow);
            cellsText.append(cell.joinContent(rowStart));
            cellsText.append(rowProps.hasOutline ? "\\nestcell" : "\\cell");
        }

        StringBuffer sum = new StringBuffer();

        // Nested rows put their definition after the cells inside \nesttableprops and \nestrow.
        // Top-level rows put it before the cells and end with \row.
        if (rowProps.hasOutline) {
            sum.append(cellsText.toString());
            StringUtils.substitutePlaceholder(sum, "{\\*\\nesttableprops%1%\\nestrow}", rowStart);
        }
        else {
            // A "\pard{" opened here is closed only by a row with endsParagraph set, so the two
            // flags must pair across rows.
            if (startsParagraph)
                sum.append("\\pard{");

            sum.append(rowStart);
            sum.append(cellsText.toString());
            sum.append("\\row");

            if (endsParagraph)
                sum.append('}');
        }

        return sum.toString();
    }
}
