/*
 * Renders list markup in plain text through the shared TextWriter. beginPending adds the list
 * indent from a property and resets the item counter, and endPending removes that same amount.
 * Each item starts on a fresh indented line with its marker padded to INDENT_STEP columns. It then
 * raises the writer's extra spaces by INDENT_STEP so the item's later lines start after the marker
 * column, and endItem undoes this.
 */
package com.syrenix.txt;

import com.syrenix.generator.core.FlowBox;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.LayoutBox;
import com.syrenix.ui.StringUtils;

/**
 * Handles list item markup by rendering content with indentation and bullet or number.
 */
public final class BulletItem extends FlowBox
{
    static final int INDENT_STEP = 6;

    private TextWriter writer;
    private float savedIndent;
    private int bulletType;
    private int counter;

    public BulletItem(TxtGenerator kit)
    {
        super(kit);
    }

    protected void attach(GeneratorContextImpl file, LayoutBox context)
    {
        super.attach(file, context);
        this.writer = (TextWriter) style;
    }

    public void beginPending()
    {
        savedIndent = getFloatProperty(153092097);
        writer.adjustIndent(savedIndent);
        bulletType = getIntProperty(150994945);
        counter = 0;
    }

    public void endPending()
    {
        writer.adjustIndent(-savedIndent);
    }

    public void beginItem()
    {
        writer.flushBreak(state);
        writer.writeIndent(state);

        // For a numbered list, the third item builds "  3.", which is padded with spaces to six
        // characters.
        StringBuffer sb = new StringBuffer();
        sb.append("  ");
        // Bullet types other than 0 and 1 leave only the two leading spaces as the marker.
        switch (bulletType)
        {
            case 0:
                // bullet
                sb.append('*');
                break;
            case 1:
                // number
                sb.append(String.valueOf(++counter)).append('.');
                break;
        }

        state.writeText(StringUtils.padRight(sb.toString(), ' ', INDENT_STEP));

        writer.adjustSpaces(INDENT_STEP);
    }

    public void endItem()
    {
        writer.adjustSpaces(-INDENT_STEP);
    }
}
