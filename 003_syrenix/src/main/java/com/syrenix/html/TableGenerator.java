/*
 * Turns a table element with its rows and cells into HTML TABLE, TR and TD markup written through
 * the inherited writer. openTable comes first, rows are opened and closed around their cells, and
 * closeTable comes last; bind clears the per-table state before that. Values set in openTable
 * (spacing, border mode, padding) and in openRow and closeRow (row height, row count) steer what
 * openCell emits. nestedTable ties each openCell to its closeCell. The shared BorderStyle.instance
 * and BoxSpacing.SHARED objects are reloaded on each use.
 */
package com.syrenix.html;

import com.syrenix.element.BoxSpacing;
import com.syrenix.element.FormatConstants;
import com.syrenix.ui.StringUtils;
import com.syrenix.generator.ExprState;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.RowLayout;
import com.syrenix.generator.StepNode;
import com.syrenix.generator.TableCell;

/**
 * Writes table elements as HTML tables.
 */
public final class TableGenerator extends ExprState {
    private HtmlPageWriter context;

    /**
     * Holds cssBuilder's length as read at openTable; closeTable writes it back into
     * cssBuilder.lastHeight.
     */
    private float rowHeight;

    /**
     * Collects closing tags in the order they must be written; null outside an open table, which
     * makes a second closeTable do nothing.
     */
    private StringBuffer closeTags;

    /**
     * Row height taken from the row's flags, written as HEIGHT on the first cell opened after
     * openRow and then cleared to 0.
     */
    private int trHeight;

    /**
     * spaced is true when the computed CELLSPACING is positive; bordered selects CSS-class borders
     * over the HTML BORDER attribute.
     */
    private boolean spaced, bordered;
    private float spacingX, spacingY;

    /**
     * Set by openCell when it wraps the cell content in an inner TABLE, so that closeCell knows to
     * close it.
     */
    private boolean nestedTable;
    private float contentHeight;

    boolean inRow;
    /**
     * Rows closed so far in this table; every row after the first loads side 2 of each cell's
     * border.
     */
    private int rowCount;

    /**
     * Markup appended right after the next TR tag's closing bracket; openRow and closeRow both
     * clear it.
     */
    String pendingRowAttrs;

    public TableGenerator(HtmlGenerator owner) {
        super(owner);
    }

    @Override
    protected void bind(GeneratorContext context, StepNode parent) {
        super.bind(context, parent);
        this.context =(HtmlPageWriter)runtime;
        closeTags = null;
        inRow = false;
        rowCount = 0;
        pendingRowAttrs = null;
    }

    public void openTable() {
        ParagraphWriter ge =(ParagraphWriter)parent;
        ge.writeIndentOpen(writer);
        StringBuffer buf = new StringBuffer("<TABLE");
        closeTags = new StringBuffer("</TABLE>");
        // Mode 2 writes an absolute width and mode 1 a percentage such as WIDTH="50%"; any other
        // mode writes no WIDTH.
        int widthMode = element.getEnum(100663297);
        switch (widthMode) {
        case 2:
            StringUtils.substitutePlaceholder(buf,
                " WIDTH=\"%1%\"", String.valueOf(element.getWidth()));
            break;
        case 1:
            StringUtils.substitutePlaceholder(buf,
                " WIDTH=\"%1%%\"", String.valueOf(element.getWidthPercent()));
            break;
        }
        if (element.hasValue(104857601))
            StringUtils.substitutePlaceholder(buf, " BGCOLOR=\"%1%\"",
                HtmlGenerator.toCssColor(element.getColor(104857601)));
        // CELLSPACING takes a single value, so the smaller of the two floats is used, e.g.
        // min(4.0, 2.0) = 2.0 before resolver.toPixels.
        int ci = resolver.toPixels(
            Math.min(element.getFloat(101711874), element.getFloat(101711875)));
        spaced = (ci > 0);
        StringUtils.substitutePlaceholder(buf, " CELLSPACING=\"%1%\"", String.valueOf(ci));
        // Padding also uses the smaller of the two values, and both values are kept for each
        // cell's padding.
        spacingX = element.getFloat(102760450);
        spacingY = element.getFloat(102760451);
        StringUtils.substitutePlaceholder(buf, " CELLPADDING=\"%1%\"",
            String.valueOf(resolver.toPixels(Math.min(spacingX, spacingY))));
        // With this flag the HTML border is turned off and any uniform border is given through a
        // CSS class instead; without it BORDER is 0 or 1 from the border enum.
        bordered = element.isFlagSet(108003328);
        if (bordered) {
            buf.append(" BORDER=\"0\"");

            BorderStyle.instance.loadUniform(FormatConstants.TABLE_BORDER_GROUP, this);
            if (!BorderStyle.instance.isEmpty()) {
                StringUtils.substitutePlaceholder(buf, " CLASS=\"%1%\"",
                    context.borderStyles.classNameFor(BorderStyle.instance.toString()));
            }
        } else {
            if (element.getEnum(105906177) == 0) {
                buf.append(" BORDER=\"0\"");
            } else {
                buf.append(" BORDER=\"1\"");
            }
        }
        buf.append('>');
        
        spacing.load(element, FormatConstants.TABLE_MARGIN_IDS);
        ge.applyPendingSpace(spacing);
        StringBuffer bcls = new StringBuffer();
        // Case 1 centers and clears left and top margin; case 2 aligns right and clears both only
        // for a percentage width; case 0 clears only the left margin, and only for a percentage
        // width.
        switch (getEnum(100663299)) {
        case 0:
            if (widthMode == 1)
                spacing.left = 0;
            break;
        case 1:
            spacing.left = spacing.top = 0;
            bcls.append("text-align:center");
            break;
        case 2:
            if (widthMode == 1)
                spacing.top = spacing.left = 0;
            bcls.append("text-align:right");
            break;
        }
        HtmlGenerator.appendMargin(bcls, spacing);
        // The DIV opens before the TABLE, so its closing tag is appended after the closing TABLE
        // tag to keep the nesting right.
        if (bcls.length() > 0) {
            writer.writeRawFormatted("<DIV CLASS=\"%1%\">",
                context.paragraphStyles.classNameFor(bcls.toString()));
            closeTags.append("</DIV>");
        }
        writer.writeRaw(buf.toString());

        ci = element.getColspan();
        if (ci > 1) {
            writer.writeRawFormatted("<COLGROUP SPAN=\"%1%\"></COLGROUP>",
                String.valueOf(ci));
        }

        context.floatCount++;
        rowHeight = context.cssBuilder.getLength();
    }

    public void closeTable() {
        if (closeTags != null) {
            writer.writeRaw(closeTags.toString());
            closeTags = null;
            context.floatCount--;
            ParagraphWriter ge =(ParagraphWriter)parent;

            context.writeListMarker(ge);
            ge.blockCount++;

            // restore the value saved when the table was opened
            context.cssBuilder.lastHeight = rowHeight;
        }
    }

    public void onBeforeContent() {
    }

    public void onAfterContent() {
    }

    public void openRow(RowLayout row) {
        StringBuffer buf = new StringBuffer();
        buf.append("<TR");
        // Only the row height flag decides whether row.flags is taken as the height; otherwise 0
        // means no HEIGHT is written.
        this.trHeight = (row.isFlagSet(118489090) ? row.flags : 0);
        if (row.hasOwnValue(119537665)) {
            int align = row.getEnum(119537665);
            StringUtils.substitutePlaceholder(buf, " ALIGN=\"%1%\"", //$NON-NLS-1$
                HtmlConstants.TEXT_ALIGNMENTS[align]);
        }
        if (row.hasOwnValue(119537666)) {
            int align = row.getEnum(119537666);
            StringUtils.substitutePlaceholder(buf, " VALIGN=\"%1%\"", //$NON-NLS-1$
                HtmlConstants.VERTICAL_ALIGNMENTS[align]);
        }
        if (row.isDefined(120586241)) {
            StringUtils.substitutePlaceholder(buf, " BGCOLOR=\"%1%\"",
                HtmlGenerator.toCssColor(row.getColor(120586241)));
        }
        buf.append('>');
        if (pendingRowAttrs != null) {
            buf.append(pendingRowAttrs);
        }
        writer.writeRaw(buf.toString());
        this.inRow = true;
        this.pendingRowAttrs = null;
    }

    public void closeRow() {
        writer.writeRaw("</TR>");
        this.inRow = false;
        // Counting here rather than in openRow means the cells of the first row still see rowCount
        // 0.
        this.rowCount++;
        this.pendingRowAttrs = null;
    }

    public void openCell(TableCell cell, boolean first, boolean last) {
        StringBuffer buf = new StringBuffer();
        buf.append("<TD");
        if (cell.lineCount > 1) {
            StringUtils.substitutePlaceholder(buf, " COLSPAN=\"%1%\"",
                String.valueOf(cell.lineCount));
        }
        this.nestedTable = false;
        // Widths are written only for cells not marked dirty. priorityIndex 1 gives a percentage
        // that is left out at 100 or more, so a ratio of 50 gives WIDTH="50%". priorityIndex 2
        // gives a width from itemCount and asks for a nested table.
        if (!cell.dirty) {
            switch (cell.priorityIndex) {
            case 1:
                if (cell.ratio < 100)
                    StringUtils.substitutePlaceholder(buf, " WIDTH=\"%1%%\"",
                        StringUtils.floatToString(cell.ratio));
                break;
            case 2:
                StringUtils.substitutePlaceholder(buf, " WIDTH=\"%1%\"",
                    String.valueOf(cell.itemCount));
                this.nestedTable = true;
                break;
            }
        }

        if (this.trHeight > 0) {
            StringUtils.substitutePlaceholder(buf, " HEIGHT=\"%1%\"",
                String.valueOf(this.trHeight));
            this.trHeight = 0;
        }
        if (cell.hasValue(135266305)) {
            int align = cell.getEnum(135266305);
            StringUtils.substitutePlaceholder(buf, " ALIGN=\"%1%\"", //$NON-NLS-1$
                HtmlConstants.TEXT_ALIGNMENTS[align]);
        }
        if (cell.hasValue(135266306)) {
            int align = cell.getEnum(135266306);
            StringUtils.substitutePlaceholder(buf, " VALIGN=\"%1%\"", //$NON-NLS-1$
                HtmlConstants.VERTICAL_ALIGNMENTS[align]);
        }
        if (cell.hasValue(136314881)) {
            StringUtils.substitutePlaceholder(buf, " BGCOLOR=\"%1%\"",
                HtmlGenerator.toCssColor(cell.getColor(136314881)));
        }
        StringBuffer bcls = null;
        // Side 0 loads from one id when cells are spaced or the cell is not first, and from
        // another for the first cell when the cell or row defines it; side 1 mirrors this for the
        // last cell. When spaced, all four sides load.
        if (this.bordered) {
            // BorderStyle.instance is shared, so it is cleared before this cell's sides are
            // loaded.
            BorderStyle.instance.reset();
            if (this.spaced || !first) {
                BorderStyle.instance.loadSide(0, 137367808, this);
            } else if (cell.isDefined(137363712)
                || rowState.isDefined(121635072)) {
                BorderStyle.instance.loadSide(0, 137363712, this);
            }
            if (this.spaced || (!last && cell.isDefined(137368064))) {
                BorderStyle.instance.loadSide(1, 137368064, this);
            } else if (last
                && (cell.isDefined(137363968)
                || rowState.isDefined(121635328))) {
                BorderStyle.instance.loadSide(1, 137363968, this);
            }
            if (this.spaced || (this.rowCount > 0)
                || cell.isDefined(137368320)) {
                BorderStyle.instance.loadSide(2, 137368320, this);
            }
            if (this.spaced || cell.isDefined(137368576)) {
                BorderStyle.instance.loadSide(3, 137368576, this);
            }
            if (!BorderStyle.instance.isEmpty()) {
                bcls = new StringBuffer();
                BorderStyle.instance.appendTo(bcls);
            }
        }

        // BoxSpacing.SHARED is a shared instance; it is reloaded from the cell, then given the
        // table's padding values through setSize.
        BoxSpacing margin = BoxSpacing.SHARED;
        margin.load(cell, FormatConstants.TCELL_PADDING_IDS);
        margin.setSize(this.spacingX, this.spacingY);
        if (!margin.isEmpty()) {
            if (bcls == null) {
                bcls = new StringBuffer();
            }
            HtmlGenerator.appendPadding(bcls, margin);
            // contentHeight is totalHeight less margin.top and margin.left, kept at 0 or above;
            // e.g. 20 - 4 - 2 = 14.
            this.contentHeight = cell.totalHeight -margin.top -margin.left;
            if (this.contentHeight < 0)
                this.contentHeight = 0;
        } else {
            this.contentHeight = cell.totalHeight;
        }
        if (bcls != null) {
            StringUtils.substitutePlaceholder(buf, " CLASS=\"%1%\"",
                context.borderStyles.classNameFor(bcls.toString()));
        }
        if (cell.isFlagSet(139460609))
            buf.append(" STYLE=\"white-space:nowrap\"");
        buf.append('>');
        // The inner table's WIDTH is contentHeight converted to pixels. If that is 0 or less, no
        // inner table is written and nestedTable is cleared, so closeCell writes no closing tags
        // for it.
        if (this.nestedTable) {
            int i =resolver.toPixels(this.contentHeight);
            if (i > 0) {
                StringUtils.substitutePlaceholder(buf, //$NON-NLS-1$
                    "<TABLE WIDTH=\"%1%\" BORDER=\"0\"><TR><TD>", String.valueOf(i)); //$NON-NLS-1$
            } else {
                this.nestedTable = false;
            }
        }
        writer.writeText(buf.toString());
    }

    public void closeCell() {
        // Must follow the openCell that set nestedTable, because the next openCell overwrites that
        // flag.
        if (this.nestedTable)
            writer.writeText("</TD></TR></TABLE>"); //$NON-NLS-1$
        writer.writeRaw("</TD>");
    }

    public float getContentHeight() {
        return contentHeight;
    }

    public void writeEmptyCell() {
        writer.writeText("<TABLE BORDER=\"0\"><TR><TD></TD></TR></TABLE>");
    }

}
