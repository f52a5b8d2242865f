package com.syrenix.rtf;

import com.syrenix.a.settings.Attributes;

import java.awt.Color;

class BorderBlock extends RtfParagraph
{
    BorderBlock(RtfWriter ctx)
    {
        super(ctx);
        parent = ctx.paraStyles;
    }

    /**
     * start runs first to reset paragraph state. Pending spacing is moved into lastWidth and
     * cleared, so it is used once.
     */
    void write(ParagraphContext table,
        Attributes a)
    {
        start(table);

        metrics.borderText += a.getFloat(70254593);
        metrics.style += a.getFloat(70254594);
        metrics.lastWidth = state.spacing;
        state.spacing = 0;
        metrics.width = a.getFloat(70254596);
        
        if (a.getBoolean(73400323))
            paragraphStyles.append("\\keepn");

        // s indexes BORDER_STYLES directly, so a value outside the array throws.
        int s = a.getInt(268435457);
        paragraphStyles.append("\\brdrt").append(
            RtfConstants.BORDER_STYLES[s]);

        // The border width defaults to 30 when it is not defined.
        int w = a.isDefined(268435458) ?
            a.getInt(268435458) : 30;
            
        paragraphStyles.append("\\brdrw").append(
        	String.valueOf(w));

        Color c = a.getColor(268435459);
        paragraphStyles.append("\\brdrcf").append(
            context.colorIndex(c));

        // The tiny line and font keep the paragraph's own height negligible.
        paragraphStyles.append("\\sl14\\slmult1\\fs1");
    }
}
