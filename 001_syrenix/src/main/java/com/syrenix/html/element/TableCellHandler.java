/*
 * Collects the content of one table cell as it is parsed and replays it later into a rendering
 * handler. The constructor reads colspan, rowspan, bgcolor, align and valign from the tag, falling
 * back to the row's values and then to fixed defaults. While the cell is open, text and tag events
 * are recorded in order, and the cell's own closing tag returns parsing to the parent handler.
 * render replays the recorded events into a block view, wraps header cells in bold, and returns
 * only the result flags this cell produced.
 */
package com.syrenix.html.element;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class TableCellHandler extends ElementHandler
{
    private HTML.Tag cellTag = null;            //  the actual column tag
    /**
     * Counts cell tags of the same kind opened inside this cell, so a nested cell's close does not
     * end this one.
     */
    private int nestDepth = 0;

    int colSpan = 1; //  number of columns to span
    int rowSpan = 1; //  number of rows to span
    int pendingWidth;

    /**
     * Recorded CellEvents in parse order, replayed by render.
     */
    private Vector contents = new Vector();
    private Color bgColor = null;

    int align;
    private int valign;

    // ================================================================
    //  Construction
    // ================================================================

    TableCellHandler(TableRow row, HTML.Tag colTag, MutableAttributeSet attr)
    {
        super(row);

        cellTag = colTag;

        String str;

        //  Resolves the colspan parameter
        str = (String) attr.getAttribute(HTML.Attribute.COLSPAN);
        // Text that is not a number leaves the default of 1, and zero or a negative value is also
        // forced to 1. For example "abc" and "0" both give 1, while "3" gives 3.
        if (str != null) {
            try {
                colSpan = Integer.parseInt(str);
                if (colSpan <= 0)
                    colSpan = 1;
            }
            catch (NumberFormatException nfe) {
                // no-op
            }
        }

        //  Resolves the rowspan parameter
        str = (String) attr.getAttribute(HTML.Attribute.ROWSPAN);
        if (str != null) {
            try {
                rowSpan = Integer.parseInt(str);
                if (rowSpan <= 0)
                    rowSpan = 1;
            }
            catch (NumberFormatException nfe) {
                // no-op
            }
        }

        row.rowSpanHeight += colSpan;

        //  Retrieves the Color cell value
        str = (String) attr.getAttribute(HTML.Attribute.BGCOLOR);
        bgColor = HtmlParser.parseColor(str);

        //  Resolves the horizontal alignment
        str = (String) attr.getAttribute(HTML.Attribute.ALIGN);
        // A negative result from parseAlign is treated as unset. The row's alignment is used next,
        // then 1 for TH cells and 0 for any other cell.
        int align = HtmlParser.parseAlign(str);
        if (align < 0) {
            align = row.align;
            if (align < 0) {
                align = ((cellTag == HTML.Tag.TH)
                    ? 1 : 0);
            }
        }
        this.align = align;

        //  Resolves the vertical alignment
        str = (String) attr.getAttribute(HTML.Attribute.VALIGN);
        // Unset vertical alignment falls back to the row's value, then to 1.
        int valign = HtmlParser.parseVAlign(str);
        if (valign < 0) {
            valign = row.valign;
            if (valign < 0) {
                valign = 1;
            }
        }
        this.valign = valign;
    }

    TableCellHandler(TableBuilder tableContext)
    {
        super(tableContext);
    }

    // ================================================================
    //  Events
    // ================================================================

    protected void addText(String str)
    {
        // Text is only recorded here; nothing is written until render.
        contents.add(new CellEvent(str));
    }

    protected void startTag(HTML.Tag stag, MutableAttributeSet attr)
    {
        // A nested tag of the same kind as this cell raises the depth. Like other tags, it is
        // still recorded for replay.
        if (stag == cellTag)
            nestDepth++;

        contents.add(new CellEvent(CellEvent.TAG_OPEN, stag, attr));
    }

    protected void endTag(HTML.Tag etag)
    {
        boolean stop = false;

        // Only the cell's own tag at depth zero ends the cell. A matching tag at a deeper level
        // just lowers the depth and is recorded.
        if (etag == cellTag) {
            stop = (nestDepth == 0);
            if (!stop)
                nestDepth--;
        }

        if (stop) {
            // The closing tag is not recorded. Later parser events go to the parent handler.
            context.setHandler(parent);
        }
        else {
            contents.add(new CellEvent(CellEvent.TAG_CLOSE, etag, null));
        }
    }

    protected void emptyTag(HTML.Tag ttag, MutableAttributeSet attr)
    {
        contents.add(new CellEvent(CellEvent.TAG_EMPTY, ttag, attr));
    }

    // ================================================================
    //  Rendering
    // ================================================================

    int render(HtmlBlockView ctx)
    {
        HtmlParser htmlCtx = ctx.context;
        // Saves the running result, then zeroes the view's parser total so that, after replay, it
        // holds only this cell's flags.
        int saved = context.resultCount;

        htmlCtx.resultCount = 0;

        ctx.enterBlock(true);
        // Header cells replay inside a bold tag opened after enterBlock and closed before
        // exitBlock.
        if (cellTag == HTML.Tag.TH)
            ctx.startTag(HTML.Tag.B, null);

        for (Enumeration enumeration = contents.elements();
                enumeration.hasMoreElements(); )
        {
            ((CellEvent) enumeration.nextElement()).replayTo(ctx);
        }

        if (cellTag == HTML.Tag.TH)
            ctx.endTag(HTML.Tag.B);

        ctx.exitBlock(true);

        int result = htmlCtx.resultCount;
        // ORs the saved flags back in so the overall total keeps what came before the cell, while
        // the caller gets only this cell's flags.
        htmlCtx.resultCount |= saved;

        return result;
    }

    // ================================================================
    //  Attributes
    // ================================================================

    public Object getAttribute(int key)
    {
        switch (key) {

            // Answers one key with align and the next with valign, and answers the color key only
            // when a bgcolor was given. Every other key is inherited.
            case 135266305:   return new Integer(align);
            case 135266306:   return new Integer(valign);
            case 136314881:
                if (bgColor != null)
                    return bgColor;
                break;
        }

        return super.getAttribute(key);
    }

    public boolean hasAttribute(int key)
    {
        switch (key) {

            // Both alignment keys are always defined for a cell. The color key is defined only
            // when a background color was parsed.
            case 135266305:
            case 135266306:
                return true;

            case 136314881:
                if (bgColor != null)
                    return true;
                break;
        }

        return super.hasAttribute(key);
    }

    // ================================================================
    //  CellEvent – one recorded event in a cell's content
    // ================================================================

    private static final class CellEvent
    {
        static final int TEXT      = 0;
        static final int TAG_OPEN  = 1;
        static final int TAG_CLOSE = 2;
        static final int TAG_EMPTY = 3;

        /**
         * One recorded parser event: kind chooses which of the text, tag and attribute fields
         * replayTo uses.
         */
        private int kind;
        private String text;
        private HTML.Tag tag;
        private MutableAttributeSet attributes;

        CellEvent(String str)
        {
            kind = TEXT;
            text = str;
        }

        CellEvent(int k, HTML.Tag t, MutableAttributeSet a)
        {
            kind = k;
            tag = t;
            attributes = a;
        }

        /**
         * Calls the handler method that matches the recorded kind. A kind outside the four
         * constants does nothing.
         */
        void replayTo(ElementHandler handler)
        {
            switch (kind) {
                case TEXT:      handler.addText(text);                      break;
                case TAG_OPEN:  handler.startTag(tag, attributes);           break;
                case TAG_CLOSE: handler.endTag(tag);                       break;
                case TAG_EMPTY: handler.emptyTag(tag, attributes);           break;
            }
        }
    }
}
