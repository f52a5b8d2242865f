/*
 * Writes inline text and references as plain text through the shared TextWriter. Text runs are
 * escaped and written on an open indented line, and each embedded newline starts a new indented
 * line. renderLink writes the element name, adding ": " and the title only when a title exists.
 * renderPending closes the current line.
 */
package com.syrenix.txt;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.generator.core.ElementRenderer;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.LayoutBox;

/**
 * Prints out the inline reference.
 */
public final class LinkRun extends ElementRenderer
{
    private TextWriter writer;

    public LinkRun(TxtGenerator coder)
    {
        super(coder);
    }

    protected void attach(GeneratorContextImpl file, LayoutBox context)
    {
        super.attach(file, context);
        this.writer = (TextWriter) style;
    }

    public int renderTextRun(String text, boolean continuation, boolean normalize)
    {
        // An empty run writes nothing and returns 0, so no indented line is opened for it.
        if (text.length() > 0)
        {
            // lines of text with no formatting
            text = writer.escape(text);
            writer.ensureIndent(state);
            writer.writeLines(state, text);

            return 1;
        }

        return 0;
    }

    public int renderPending()
    {
        writer.endLine(state);
        return 1;
    }

    protected int renderLink()
            throws GeneratorException
    {
        // 1. make sure the line is open
        writer.ensureIndent(state);

        // Both values come from currentSource for the current state and are written unescaped.
        String name = currentSource.getElementName(state);
        String title = currentSource.getElementTitle(state);

        // 2. the text of the hyperlink
        if (title != null)
        {
            state.writeFormatted("%1%: %2%", name, title);
        }
        else
        {
            state.writeFormatted("%1%", name);
        }

        // 3. just continue
        return 1;
    }
}
