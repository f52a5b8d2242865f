package com.syrenix.html.render;

import com.syrenix.ui.ArrayUtil;

import java.awt.Color;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * A {@link TagHandler} implementation for &lt;td&gt; and &lt;th&gt; elements.
 * The cell content is buffered as parser events and replayed later into a renderer.
 */
public final class TableCell extends TagHandler {

    /**
     * If not null, this is the tag associated with this cell.
     */
    private HTML.Tag tag = null;

    /**
     * Nesting depth of further tags equal to {@link #tag} inside the cell.
     */
    private int tagDepth = 0;

    /**
     * How many columns the cell spans.
     */
    int colSpan = 1;

    /**
     * How many rows the cell spans.
     */
    int rowSpan = 1;

    /**
     * The row index of this cell.
     */
    int rowIndex;

    /**
     * The column index of this cell.
     */
    int colIndex;

    /**
     * Buffered content events of the cell, replayed by {@link #render(HtmlRenderer)}.
     */
    private Vector items = new Vector();

    /**
     * Optional cell width.
     */
    Number width = null;

    /**
     * Optional background colour.
     */
    private Color bgColor = null;

    /**
     * Cell horizontal alignment, defaulting to parent setting.
     */
    int align;

    /**
     * Cell vertical alignment, defaulting to parent setting.
     */
    private int valign;

    /**
     * Constructor.
     * @param parent The parent row.
     * @param tag The tag which originated the cell.
     * @param attr The properties of the current cell.
     */
    TableCell(TableRow parent, HTML.Tag tag, MutableAttributeSet attr) {
        super(parent);
        this.tag = tag;

        // --- Colspan, rowspan.

        String value;
        if ((value = (String)attr.getAttribute(HTML.Attribute.COLSPAN)) != null) {
            try {
                // Zero and negative spans become 1. A non-numeric value keeps the default 1.
                colSpan = Integer.parseInt(value);
                if (colSpan <= 0) {
                    colSpan = 1;
                }
            } catch (NumberFormatException e) {
                // Not important.
            }
        }

        if ((value = (String)attr.getAttribute(HTML.Attribute.ROWSPAN)) != null) {
            try {
                rowSpan = Integer.parseInt(value);
                if (rowSpan <= 0) {
                    rowSpan = 1;
                }
            } catch (NumberFormatException e) {
                // Not important.
            }
        }

        // Count the spanned columns in the row.
        parent.columnCount += colSpan;

        // --- Miscellanea.

        // HTML colour and alignment.
        bgColor = HtmlStyleWriter.parseColor((String)attr.getAttribute(HTML.Attribute.BGCOLOR));
        // A negative result means unset. The parent row is consulted only when the cell's own
        // attribute is missing or invalid, and the tag default only when both are.
        if ((align = HtmlStyleWriter.parseHorizontalAlign((String)attr.getAttribute(HTML.Attribute.ALIGN))) < 0 && (align = parent.align) < 0) {
            // Default: centered for th, left otherwise.
            align = tag == HTML.Tag.TH ? 1 : 0;
        }
        if ((valign = HtmlStyleWriter.parseVerticalAlign((String)attr.getAttribute(HTML.Attribute.VALIGN))) < 0 && (valign = parent.vAlign) < 0) {
            // HTML default.
            valign = 1;
        }
    }

    /**
     * Creates a cell handler without a tag.
     */
    TableCell(TableElement root) {
        // With this constructor tag stays null, so no non-null closing tag ends the cell. colSpan
        // is not added to any row, and align and valign keep 0.
        super(root);
    }

    /**
     * Buffers a segment of character data.
     *
     * @param data The text: it can be used read-only.
     * @see #endTag(HTML.Tag)
     */
    protected void appendText(char[] data) {
        // The array is kept by reference, not copied; it must stay unchanged until render()
        // replays it.
        items.add(new CellItem(data));
    }

    /**
     * Processes an opening tag.
     * @param elem The HTML tag.
     * @param attr A set with the tag attributes, or null if none.
     * @see #endTag(HTML.Tag)
     */
    protected void startTag(HTML.Tag elem, MutableAttributeSet attr) {
        // Nested tags equal to the cell tag are counted so that their closing tags do not end the
        // cell.
        if (elem == tag) {
            tagDepth++;
        }
        items.add(new CellItem(CellItem.KIND_START_TAG, elem, attr));
    }

    /**
     * Processes a closing tag; the closing tag of the cell returns control to the parent.
     * @param elem The HTML tag.
     */
    protected void endTag(HTML.Tag elem) {
        if (elem == tag) {
            // Depth zero means this is the cell's own closing tag. It is not buffered, and events
            // go back to the parent row.
            if (tagDepth == 0) {
                context.setDelegate(parent);
                return;
            }
            tagDepth--;
        }
        items.add(new CellItem(CellItem.KIND_END_TAG, elem, null));
    }

    /**
     * Processes a &quot;singleton&quot; tag.
     * @param elem The HTML tag.
     */
    protected void emptyTag(HTML.Tag elem, MutableAttributeSet attr) {
        items.add(new CellItem(CellItem.KIND_EMPTY_TAG, elem, attr));
    }

    /**
     * Renders the previously buffered items.
     *
     * @return the change flags raised by this cell
     */
    int render(HtmlRenderer renderer) {

        // Collect the flags of this cell separately.
        int oldState = context.writtenCount;
        // Zeroing the flags makes the result hold only this cell's flags. Example: flags 4 before,
        // cell raises 1, returns 1 and leaves the writer at 5.
        context.writtenCount = 0;

        renderer.enter(true);
        // Header cells are wrapped in a bold tag pair around the replayed content.
        if (tag == HTML.Tag.TH) {
            renderer.startTag(HTML.Tag.B, null);
        }

        int sz = items.size();
        for (int i = 0; i < sz; i++) {
            ((CellItem)items.get(i)).replay(renderer);
        }

        if (tag == HTML.Tag.TH) {
            renderer.endTag(HTML.Tag.B);
        }
        renderer.exit(true);

        int result = context.writtenCount;

        // The previous flags are merged back, not replaced, so the writer keeps this cell's flags
        // as well.
        context.writtenCount |= oldState;
        return result;
    }

    /**
     * Estimates the length of the cell text: the non-whitespace characters,
     * plus one for each whitespace run followed by more text.
     */
    float countWords() {
        int count = 0;
        boolean space = false;
        int sz = items.size();
        // The whitespace state carries across items and tags, so a run split between two text
        // items counts once. Leading whitespace counts one; trailing whitespace counts nothing.
        // Example: " ab  cd " gives 1 + 2 + 1 + 2 = 6.
        for (int i = 0; i < sz; i++) {
            CellItem item = (CellItem)items.get(i);
            if (item.text != null) {
                for (char ch: item.text) {
                    if (Character.isWhitespace(ch)) {
                        space = true;
                    } else {
                        if (space) {
                            count++;
                            space = false;
                        }
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Returns the cell's alignment, background colour and width settings.
     * @see #isBound(int)
     */
    public Object getValueAt(int index) {
        switch (index) {

        case 135270401: // horizontal alignment
            return ArrayUtil.boxInt(align);

        case 135270402: // vertical alignment
            return ArrayUtil.boxInt(valign);

        case 137363457: // background colour
            if (bgColor != null) {
                return bgColor;
            }
            break;

        case 139460610: // width
            if (width != null) {
                return width;
            }
            break;
        }
        return super.getValueAt(index);
    }

    /**
     * Declares the cell's alignment, background colour and width settings.
     * @see #getValueAt(int)
     */
    public boolean isBound(int index) {
        switch (index) {

        // Alignments always have a value, from the attribute, the row or the default.
        case 135270401:
        case 135270402:
            return true;

        case 137363457:
            if (bgColor != null) {
                return true;
            }
            break;

        case 139460610:
            if (width != null) {
                return true;
            }
            break;
        }
        return super.isBound(index);
    }

    /**
     * A buffered parser event.
     */
    private final static class CellItem {

        /**
         * A simple text element.
         */
        final static int KIND_TEXT = 0;

        /**
         * An opening tag.
         */
        final static int KIND_START_TAG = 1;

        /**
         * A closing tag.
         */
        final static int KIND_END_TAG = 2;

        /**
         * A tag without content.
         */
        final static int KIND_EMPTY_TAG = 3;

        /**
         * The current kind of the item.
         */
        private int kind;

        /**
         * The textual data (if of type {@link #KIND_TEXT}).
         */
        char[] text;

        /**
         * The tag (if not of kind {@link #KIND_TEXT}).
         */
        private HTML.Tag tag;

        /**
         * The (optional) attributes (if not of kind {@link #KIND_TEXT}).
         */
        private MutableAttributeSet attributes;

        /**
         * Constructor for simple text objects.
         */
        CellItem(char[] text) {
            this.kind = KIND_TEXT;
            this.text = text;
        }

        /**
         * Constructor for tag events; the attributes are copied.
         */
        CellItem(int kind, HTML.Tag tag, MutableAttributeSet attr) {
            this.kind = kind;
            this.tag = tag;
            // Replay sees the attributes as they were when buffered, even if the passed set
            // changes later.
            this.attributes = (attr != null) ? new SimpleAttributeSet(attr) : null;
        }

        /**
         * Replays the event into the given handler.
         */
        void replay(TagHandler root) {
            switch (kind) {

            case KIND_TEXT:
                root.appendText(text);
                break;

            case KIND_START_TAG:
                root.startTag(tag, attributes);
                break;

            case KIND_END_TAG:
                root.endTag(tag);
                break;

            case KIND_EMPTY_TAG:
                root.emptyTag(tag, attributes);
                break;
            }
        }
    }
}
