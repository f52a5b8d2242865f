/*
 * Holds the header and footer text of one section. When written, it emits a section break only if
 * these differ from the section the owner last wrote. owner.header tracks that last section, and
 * write replaces it and clears owner.headerFooter.
 */
package com.syrenix.rtf;

import com.syrenix.render.QueryContext;

/**
 *  Describes a section break, including page headers and footers.
 *
 */

final class SectionBreak
{
	
    /**
	 * @uml.property  name="owner"
	 * @uml.associationEnd  
	 */
    private RtfWriter owner;

    /**
	 * @uml.property  name="header"
	 */
    String header = null;
    /**
	 * @uml.property  name="footer"
	 */
    String footer = null;
    
    SectionBreak(RtfWriter r)
    {
        owner = r;
    }

    /**
     * The copy shares the same strings, so it compares as unchanged against its source.
     */
    SectionBreak(SectionBreak other)
    {
        owner = other.owner;
        header = other.header;
        footer = other.footer;
    }

    void write(QueryContext c)
    {
    	SectionBreak pageBreak = owner.header;
        if (pageBreak != null)
        {
            // Strings are compared by reference, so only the very same String objects count as
            // unchanged.
            if (header != pageBreak.header ||
                    footer != pageBreak.footer)
            {
                c.writeText("\\sect\\sectd");
                // A pending page break is used up by this section start; otherwise \sbknone makes
                // the new section continuous, with no page break.
                if (owner.isPageBreakPending())
                	owner.clearPageBreak();
                else
                	c.writeText("\\sbknone");

                // Only the part that changed is written again.
                if (header != pageBreak.header)
                    c.writeLine(header);

                if (footer != pageBreak.footer)
                    c.writeLine(footer);
            }
        }
        else
        {
            // With no earlier section, header and footer are both written without a \sect break.
            c.writeLine(header);
            c.writeLine(footer);
        }

        owner.header = this;
        owner.headerFooter = null;
    }
}
