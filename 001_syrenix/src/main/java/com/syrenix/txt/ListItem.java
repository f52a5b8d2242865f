/*
 * Formats paragraphs and horizontal rules in plain text through the shared TextWriter. beginBlock
 * turns the pending space before into blank lines, raises the indent and opens an indented line.
 * endBlock closes the line, removes the same indent and reserves the space after. Vertical space
 * is kept in the writer's pendingBreak, which reserveBreak only raises, so a space after followed
 * by a space before collapses to the larger of the two.
 */
package com.syrenix.txt;

import com.syrenix.generator.core.ElementNode;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.LayoutBox;

/**
 * A text paragraph generator.
 */
public final class ListItem extends ElementNode
{
    private TextWriter writer;
    private float savedIndent;

    public ListItem(TxtGenerator kit)
    {
        super(kit);
    }

    protected void attach(GeneratorContextImpl file, LayoutBox context)
    {
        super.attach(file, context);
        this.writer = (TextWriter) style;
    }

    public void beginBlock()
    {
        // space before
        writer.reserveBreak(getFloatProperty(70254595));
        writer.flushBreak(state);

        savedIndent = getFloatProperty(70254593);
        writer.adjustIndent(savedIndent);

        writer.ensureIndent(state);
    }

    public void endBlock()
    {
        writer.endLine(state);
        writer.adjustIndent(-savedIndent);

        // space after
        writer.reserveBreak(getFloatProperty(70254596));
    }

    /**
     * Writes a rule with the same spacing as a block, but the indent is restored right away, so
     * later text keeps the outer indent.
     */
    public int renderContent()
    {
        writer.reserveBreak(getFloatProperty(70254595));
        writer.flushBreak(state);

        float indent = getFloatProperty(70254593);

        writer.adjustIndent(indent);
        writer.writeRule(state);
        writer.adjustIndent(-indent);

        writer.reserveBreak(getFloatProperty(70254596));

        return 1;
    }

    /**
     * The break is always reserved, but 1 is returned only for a positive scale.
     */
    protected int renderScaled(float scale)
    {
        writer.reserveBreak(scale);
        return scale > 0.0F ? 1 : 0;
    }

    protected float getFloatValue()
    {
        return writer.pendingBreak;
    }

    protected void setFloatValue(float offset)
    {
        writer.pendingBreak = offset;
    }

    public void applyFloat(float value)
    {
        writer.reserveBreak(value);
    }

    /**
     * Only the minimum is applied, as extra indent; the preferred value is not used.
     */
    public void setRange(float minimum, float preferred)
    {
        writer.adjustIndent(minimum);
    }

    public void pushState()
    {
        // These six columns must be removed again by popState, or every later line stays shifted.
        writer.adjustSpaces(6);
    }

    public void popState()
    {
        writer.adjustSpaces(-6);
    }
}
