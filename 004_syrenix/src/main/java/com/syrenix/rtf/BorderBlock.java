/*
 * Writes a paragraph that carries only a top border. It adds attribute values to the margins,
 * writes the border style, width and colour, and shrinks the line to a near-zero height. Its
 * parent style comes from the writer's paraStyles.
 */
package com.syrenix.rtf;

import com.syrenix.option.settings.Attributes;

import java.awt.Color;

class BorderBlock extends RtfParagraph
{
    BorderBlock(RtfWriter ctx)
    {
        super(ctx);
        parent = ctx.paraStyles;
    }

    /**
     * start runs first to reset paragraph state. Pending spacing is moved into metrics.right and
     * cleared, so it is used once.
     */
    void write(ParagraphContext table,
        Attributes a)
    {
        start(table);

        // Left and top are added to the values start left in metrics, while bottom is replaced
        // outright.
        metrics.left += a.getFloatAt(70254593);
        metrics.top += a.getFloatAt(70254594);
        metrics.right = state.spacing;
        state.spacing = 0;
        metrics.bottom = a.getFloatAt(70254596);
        
        if (a.getBooleanAt(73400323))
            paragraphStyles.append("\\keepn");

        // s indexes RtfConstants.BORDER_STYLES directly, so it must lie within that array's range.
        int s = a.getIntAt(268435457);
        paragraphStyles.append("\\brdrt").append(
            RtfConstants.BORDER_STYLES[s]);

        // The width 30 is used only when the attribute is undefined; a defined value, even 0, is
        // written as is.
        int w = a.isDefined(268435458) ?
            a.getIntAt(268435458) : 30;
            
        paragraphStyles.append("\\brdrw").append(
        	String.valueOf(w));

        Color c = a.getColorAt(268435459);
        // colorIndex turns the colour into the number written after \brdrcf.
        paragraphStyles.append("\\brdrcf").append(
            context.colorIndex(c));

        paragraphStyles.append("\\sl14\\slmult1\\fs1");
    }
}
