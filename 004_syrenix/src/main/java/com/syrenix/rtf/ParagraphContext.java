/*
 * Tracks the layout state of one text flow for RtfWriter, either the root flow or the content of a
 * single table cell. Each begin call for a paragraph, list item, spacer, break or section first
 * flushes the single pendingTask by rendering it, and a positive height returned by render inserts
 * a spacer break of that height. Spacing hints gathered by updateSpacing, raiseFloor and
 * updateMinWidth are consumed by resolveSpacing. For a cell, begin installs this context as
 * writer.state, and endFragment hands control back to the enclosing section's context. Open list
 * levels live on a stack and shift the offsets while they are open.
 */
package com.syrenix.rtf;

import com.syrenix.ui.StringUtils;
import com.syrenix.option.settings.Attributes;
import com.syrenix.render.QueryContext;
import com.syrenix.element.Margins;

import java.util.Stack;

final class ParagraphContext {

    RtfWriter writer;

    /**
     * The cell this context fills, or null for a context that is not a cell; flushPending moves
     * pending text into it only when it is set.
     */
    TableCell fragment;

    /**
     * Nesting depth: 0 for a root context, otherwise the enclosing section's depth plus one, set
     * by begin.
     */
    int depth;

    /**
     * The outermost table element: a depth-1 cell uses its own section, and deeper cells inherit
     * the enclosing context's value.
     */
    TableElement section;

    /**
     * Points to this object for a root context, which is what isRoot tests; cell contexts copy the
     * enclosing context's parent, so every nesting level refers to the same root.
     */
    ParagraphContext parent;

    /**
     * Accumulated list-level margins; beginGroup adds to the offsets and endGroup subtracts the
     * same left and top values.
     */
    int xOffset = 0;

    int yOffset = 0;

    int indentLevel = 0;

    /**
     * Width passed to begin; endFragment treats a positive value as a reason to close the cell
     * with a spacer break instead of a plain paragraph.
     */
    int blockWidth = 0;

    /** Pending character content */
    private StringBuffer pendingText = null;

    /**
     * The element that has been started but not yet rendered; flushPending renders it and sets it
     * back to null.
     */
    RtfBaseElement pendingTask = null;

    ///////////////////////////////////////////////////////////////////////////
    // Reference to current paragraph style being layed out
    ///////////////////////////////////////////////////////////////////////////

    RtfParagraph currentBlock = null;

    ///////////////////////////////////////////////////////////////////////////
    // Number of elements flushed in this context
    ///////////////////////////////////////////////////////////////////////////

    private int nestCount = 0;

    /**
     * Largest vertical spacing hint seen since the last resolveSpacing call.
     */
    int minHeight = 0;

    int pendingWidth = 0;

    /**
     * Floor that resolveSpacing subtracts from its result; only raiseFloor, updateSpacing and
     * beginSection change it.
     */
    int spacing = 0;

    ///////////////////////////////////////////////////////////////////////////
    // Stack of open list levels
    ///////////////////////////////////////////////////////////////////////////

    private Stack groupStack = new Stack();

    /**
     * Top of groupStack, or null when no list level is open.
     */
    private ListLevel nestedGroup = null;

    /**
     * Set by markPending; the next beginParagraph, beginGroup or beginSection consumes it, and
     * beginParagraph then passes nestedGroup to the new paragraph.
     */
    private boolean pendingFlag = false;

    /**
     * A new context starts as a root: parent refers to itself, no cell, depth 0.
     */
    ParagraphContext(RtfWriter wr) {
        writer = wr;
        fragment = null;
        section = null;
        depth = 0;
        parent = this;
    }

    /**
     * Clears text, current block and list levels only; pendingTask and the spacing counters keep
     * their values.
     */
    void reset() {
        pendingText = null;
        currentBlock = null;
        groupStack.clear();
        nestedGroup = null;
    }

    /**
     * * *********************************************************** *
     * Nested Table Cells Control.* * *
     * ************************************************************
     */
    void begin(TableCell cell, int indentLevel, int maxWidth) {
        fragment = cell;
        // Depth, section and root are all derived from the context of the section that owns the
        // cell.
        TableElement parent = cell.getSection();
        depth = parent.state.depth + 1;
        section = (depth == 1) ? parent : parent.state.section;
        this.parent = parent.state.parent;
        xOffset = 0;
        yOffset = 0;
        this.indentLevel = indentLevel;
        this.blockWidth = maxWidth;
        // Any text still pending in the enclosing context moves here so it opens the cell's
        // content.
        appendText(parent.state.takeText());
        nestCount = 0;
        minHeight = 0;
        pendingWidth = 0;
        spacing = 0;
        pendingFlag = false;
        // From here until endFragment, writer.state refers to this context.
        writer.state = this;
    }

    void endFragment() {
        minHeight = 0;

        // The cell must end with a current paragraph so noParagraphEnd can be set on it; when none
        // is open, one is created first.
        if (currentBlock == null) {
            if (pendingTask != null) {
                int space = flushPending(null);

                if ((space > 0) || (blockWidth > 0)) {
                    // inTable is cleared only while the spacer starts, and the caller's value is
                    // then restored.
                    boolean keepTable = writer.inTable;
                    writer.inTable = false;
                    beginBreak(space, false);
                    writer.inTable = keepTable;
                    currentBlock.appendRaw(" ");
                }
                else {
                    beginPlainParagraph();
                }
            }
            else {
                beginPlainParagraph();
            }
        }

        // The last block of the cell is written without a paragraph end; the flush then renders it
        // and moves remaining text into the cell.
        currentBlock.noParagraphEnd = true;
        flushPending(null);
        // Control returns to the context of the section owning the cell, and this one is cleared
        // before it is pushed onto writer.fieldCodes.
        writer.state = fragment.getSection().state;
        reset();
        writer.fieldCodes.push(this);
    }

    /**
     * * *********************************************************** *
     * General Styles Control.* * *
     * ************************************************************
     */
    /**
     * Flushes the pending element before a new line.
     */
    void startLine(QueryContext context) {
        minHeight = 0;
        flushAndBreak(context);
    }

    /**
     * Determines whether this context is a root or child level.
     *
     * @return <code>true</code> if this context does not have a parent; otherwise,
     * <code>false</code>
     */
    boolean isRoot() {
        return parent == this;
    }

    void appendText(String text) {
        // An empty string leaves pendingText unallocated, so takeText then returns
        // StringUtils.EMPTY.
        if (text.length() > 0) {
            if (pendingText == null)
                pendingText = new StringBuffer();
            pendingText.append(text);
        }
    }

    String takeText() {
        String text;

        if (pendingText != null) {
            text = pendingText.toString();
            // The buffer is emptied but kept, so later appendText calls reuse it.
            pendingText.setLength(0);
        }
        else {
            text = StringUtils.EMPTY;
        }

        return text;
    }

    boolean isTopLevel() {
        return fragment == null && writer.isInField();
    }

    private int flushPending(QueryContext context) {
        int space = 0;

        if (pendingTask != null) {
            // render returns the space the element needs after it; the element is finished, so
            // currentBlock no longer refers to it.
            space = pendingTask.render(context);
            pendingTask = null;
            currentBlock = null;
            ++nestCount;
        }

        // Only cell contexts hand pending text on; a root context keeps it in pendingText.
        if (fragment != null) {
            String text = takeText();
            fragment.addText(text);
        }

        return space;
    }

    private void flushAndBreak(QueryContext context) {
        int height = flushPending(context);

        // A rendered task that returns 120 makes a spacer break of height 120, which is flushed at
        // once so pendingTask is null again; the second flush's result is not checked.
        if (height > 0) {
            boolean keepOldState = writer.inTable;
            writer.inTable = false;
            beginBreak(height, false);
            writer.inTable = keepOldState;
            flushPending(context);
        }
    }

    RtfParagraph beginParagraph(QueryContext context,
            Attributes group) {
        // The previous element is flushed before headers and footers are written, so it is never
        // cut off by them.
        flushAndBreak(context);
        writer.writeHeaderFooter(context);
        ///////////////////////////////////////////////////////////////////////
        // Reuse a pooled paragraph or create a new one.
        ///////////////////////////////////////////////////////////////////////
        RtfParagraph block = (RtfParagraph) writer.charStyles.pop();

        // pop yields null when charStyles has no paragraph to reuse.
        if (block == null) {
            block = new RtfParagraph(writer);
        }

        currentBlock = block;
        pendingTask = block;

        // The open list level reaches only the first paragraph after markPending; later paragraphs
        // get null.
        if (pendingFlag) {
            block.startWithAttributes(this, group, nestedGroup);
            pendingFlag = false;
        }
        else {
            block.startWithAttributes(this, group, null);
        }

        return block;
    }

    private RtfParagraph beginPlainParagraph() {
        // Flush content in the pending paragraph.
        flushAndBreak(null);
        ///////////////////////////////////////////////////////////////////////
        // Reuse a pooled paragraph or create a new one.
        ///////////////////////////////////////////////////////////////////////
        RtfParagraph block = (RtfParagraph) writer.charStyles.pop();

        if (block == null) {
            block = new RtfParagraph(writer);
        }

        currentBlock = block;
        pendingTask = block;
        block.startInCell(this, fragment);
        return block;
    }

    void beginListItem(QueryContext context,
            Attributes inset) {
        // The inset's value raises the spacing floor before the previous element is flushed.
        raiseFloor(inset.getIntAt(70254595));
        flushAndBreak(context);
        writer.writeHeaderFooter(context);
        ///////////////////////////////////////////////////////////////////////
        // Reuse an existing paragraph style or create a new one.
        ///////////////////////////////////////////////////////////////////////
        BorderBlock block = (BorderBlock) writer.paraStyles.pop();

        if (block == null) {
            block = new BorderBlock(writer);
        }

        currentBlock = block;
        pendingTask = block;
        block.write(this, inset);
    }

    void beginSpacer(QueryContext context,
            int inc) {
        // Make this interval the bare minimum.
        raiseFloor(inc);
        // A paragraph with no attributes; the appended control words then force minimal line
        // spacing and font size.
        beginParagraph(context, null);
        // Ensure line spacing is basic.
        currentBlock.paragraphStyles.append("\\sl14\\slmult1\\fs1");
    }

    void beginBreak(int height, boolean reserving) {
        // No flush happens here, so callers render the previous pendingTask first; otherwise it
        // would be replaced without being rendered.
        SpacerBlock block = (SpacerBlock) writer.tableStyles.pop();

        if (block == null) {
            block = new SpacerBlock(writer);
        }

        currentBlock = block;
        pendingTask = block;
        block.start(this, height, reserving);
    }

    /**
     * * *********************************************************** *
     * Interval Calculations.* * *
     * ************************************************************
     */
    void updateMaxHeight(int height) {
        if (minHeight < height)
            minHeight = height;
    }

    void updateSpacing(int value, boolean horizontal) {
        // Until this context has flushed something, only horizontal hints count and they raise the
        // floor; vertical hints are dropped.
        if (nestCount == 0) {
            if (horizontal && (spacing < value))
                spacing = value;
        }
        else {
            if (horizontal) {
                if (pendingWidth < value)
                    pendingWidth = value;
            }
            else if (minHeight < value)
                minHeight = value;
        }
    }

    void raiseFloor(int value) {
        if (spacing < value)
            spacing = value;
    }

    void updateMinWidth(int value) {
        if (pendingWidth < value)
            pendingWidth = value;
    }

    /**
     * Example: limit 100, pendingWidth 150, minHeight 120, spacing 40 gives 150 - 40 = 110, and
     * both pending values return to 0; a floor above the limit gives 0. spacing itself is not
     * reset.
     */
    int resolveSpacing(int limit) {
        if (limit < pendingWidth)
            limit = pendingWidth;

        pendingWidth = 0;

        if (limit < minHeight)
            limit = minHeight;

        minHeight = 0;
        int value = limit - spacing;
        return (value > 0 ? value : 0);
    }

    void shiftOffset(float dx, float dy) {
        // The compound assignment narrows the float sum back to int, so the fraction is dropped.
        xOffset += dx;
        yOffset += dy;
    }

    /**
     * * *********************************************************** *
     * Lists Control.* * *
     * ************************************************************
     */
    void beginGroup(QueryContext context,
            Attributes group) {
        // A marked list item is given an empty paragraph with the current level before a new level
        // is pushed.
        if (pendingFlag) {
            beginParagraph(context, null);
            flushPending(context);
        }

        // The stack size before the push is the new level's index, so the first open level is 0.
        int level = groupStack.size();
        nestedGroup = new ListLevel(this, level, group);
        groupStack.push(nestedGroup);
        Margins cellMargins = nestedGroup.getParagraph();
        xOffset += (int) cellMargins.left;
        yOffset += (int) cellMargins.top;
        // The right margin raises the spacing floor; endGroup uses the bottom margin as a minimum
        // width, so the two calls must be paired.
        raiseFloor((int) cellMargins.right);
    }

    void endGroup(QueryContext context) {
        Margins cellMargins = nestedGroup.getParagraph();
        xOffset -= (int) cellMargins.left;
        yOffset -= (int) cellMargins.top;
        updateMinWidth((int) cellMargins.bottom);
        groupStack.pop();
        // Falls back to the enclosing level, or to null when the last one closes.
        nestedGroup = groupStack.empty() ? null : (ListLevel) groupStack.peek();
    }

    void markPending(QueryContext context) {
        pendingFlag = true;
    }

    void beginSection(QueryContext context, TableElement content) {
        if (pendingFlag) {
            beginParagraph(context, null);
            flushPending(context);
        }

        // The section's right value raises the floor before anything else is flushed.
        raiseFloor((int) content.cellWidth.right);

        // When the element being replaced is also a table section, a minimum height of 10 is
        // recorded before the flush.
        if (pendingTask != null) {
            if (pendingTask instanceof TableElement)
                updateMaxHeight(10);

            flushAndBreak(context);
        }

        writer.writeHeaderFooter(context);

        // Accumulated spacing or an indent is emitted as a reserving break, rendered at once, and
        // the floor is reset to 0.
        if ((spacing > 0) || (indentLevel > 0)) {
            beginBreak(spacing, true);
            spacing = 0;
            flushPending(context);
        }

        // Start the section and make it the pending element.
        content.start(this);
        // The section is rendered by whichever later call next flushes this context.
        pendingTask = content;
    }
}
