package com.syrenix.rtf;

import com.syrenix.generator.core.GeneratorContextImpl;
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
     * The owner when the section is written through an RtfStyleWriter and a GeneratorContextImpl;
     * its sink is the last written section, its appendSink the pending one.
     */
    private RtfStyleWriter styleOwner;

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

    SectionBreak(RtfStyleWriter r)
    {
        styleOwner = r;
    }
    SectionBreak(SectionBreak other)
    {
        owner = other.owner;
        styleOwner = other.styleOwner;
        header = other.header;
        footer = other.footer;
    }

    /**
     * Headers and footers are compared by reference, so equal text in a different String counts as
     * a change.
     */
    void write(QueryContext c)
    {
    	SectionBreak pageBreak = owner.header;
        if (pageBreak != null)
        {
            // A new section starts only when the header or footer differs from the last written
            // one.
            if (header != pageBreak.header ||
                    footer != pageBreak.footer)
            {
                c.writeText("\\sect\\sectd");
                // Without a pending page break, \sbknone makes the section continuous.
                if (owner.isPageBreakPending())
                	owner.clearPageBreak();
                else
                	c.writeText("\\sbknone");

                if (header != pageBreak.header)
                    c.writeLine(header);

                if (footer != pageBreak.footer)
                    c.writeLine(footer);
            }
        }
        else
        {
            // The first section writes both header and footer.
            c.writeLine(header);
            c.writeLine(footer);
        }

        // This becomes the last written section, and any pending header or footer is cleared.
        owner.header = this;
        owner.headerFooter = null;
    }

    /**
     * write(QueryContext) for a section owned by an RtfStyleWriter: a new section starts only when
     * the header or footer differs from the last written one; the first writes both.
     */
    void write(GeneratorContextImpl c)
    {
        SectionBreak pageBreak = styleOwner.sink;
        if (pageBreak != null)
        {
            if (header != pageBreak.header ||
                    footer != pageBreak.footer)
            {
                c.writeText("\\sect\\sectd");
                if (styleOwner.isSupportedOutput())
                    styleOwner.clearPageBreak();
                else
                    c.writeText("\\sbknone");
                if (header != pageBreak.header)
                    c.writeRaw(header);
                if (footer != pageBreak.footer)
                    c.writeRaw(footer);
            }
        }
        else
        {
            c.writeRaw(header);
            c.writeRaw(footer);
        }
        styleOwner.sink = this;
        styleOwner.appendSink = null;
    }
}
