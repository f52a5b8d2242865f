package com.syrenix.rtf;

import com.syrenix.render.QueryContext;

class SpacerBlock extends RtfParagraph
{
    SpacerBlock(RtfWriter ctx)
    {
        super(ctx);
        parent = ctx.tableStyles;
    }

    /**
     * The tiny line spacing and font keep the paragraph near zero height. The spacer size travels
     * in metrics.right (space before).
     */
    void start(ParagraphContext table, int size, boolean insets)
    {
        start(table);
        paragraphStyles.append("\\sl14\\slmult1\\fs1");
        metrics.right = size;
        pending = insets;
    }
    
    /**
     * Inside a cell, the pending indent is folded into the width and reset so it is not applied
     * twice. Outside a cell, the block is written and ended at once.
     */
    protected int render(QueryContext c)        
    {
        if (cell != null)
        {
            metrics.right += state.indentLevel;
            state.indentLevel = 0;
            if (noParagraphEnd)
            	metrics.right += state.blockWidth;
            cell.addBlock(this);                    
        }
        else
        {
            c.writeText(toString());
            onEnd();
        }

        return 0;
    }    
}
