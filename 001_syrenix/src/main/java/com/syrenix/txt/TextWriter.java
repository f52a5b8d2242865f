/*
 * Holds the plain-text output state that the txt renderers share: the pending vertical break, the
 * indent width, the extra spaces and whether the current line has been started. Renderers call
 * ensureIndent or writeIndent before writing text so each line begins with indentColumns() spaces.
 * They call endLine to close it, and reserveBreak with flushBreak to turn vertical spacing into
 * blank lines. When the format is not Unicode, escape replaces typographic characters with ASCII
 * sequences.
 */
package com.syrenix.txt;

import com.syrenix.generator.core.ElementWriter;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.ui.StringUtils;

/**
 * Writes the plain text output.
 */
public final class TextWriter extends ElementWriter
{
    static final int RULE_WIDTH = 80;
    static final int INDENT_WIDTH = 8;
    static final int LINE_HEIGHT = 10;

    /**
     * Read from format when the object is built; when true, escape returns text unchanged.
     */
    private boolean passThrough = format.isUnicode();

    float pendingBreak;

    private float indentWidth;
    private int extraSpaces;
    private boolean lineOpen;

    public TextWriter(TxtDocument doc)
    {
        super(doc);
    }

    protected void reset()
    {
        super.reset();

        pendingBreak = 0;

        indentWidth = 0;
        extraSpaces = 0;
        lineOpen = false;
    }

    // ---------- Writing methods ----------

    String escape(String s)
    {
        if (passThrough)
        {
            return s;
        }

        int length = s.length();
        StringBuffer sb = new StringBuffer(length + 10);

        for (int i = 0; i < length; i++)
        {
            char ch = s.charAt(i);

            switch (ch)
            {
                // Each group maps several input characters, including values in the 0x80 to 0x9F
                // range, to one ASCII replacement. Characters not listed are copied as they are,
                // so the result can still hold non-ASCII characters.
                case 0x82:
                case 0x91:
                case 0x92:
                case 0x2018:
                case 0x2019:
                case 0x201A:
                    sb.append('\'');
                    break;
                case 0x84:
                case 0x93:
                case 0x94:
                case 0x201C:
                case 0x201D:
                case 0x201E:
                    sb.append('"');
                    break;
                case 0x85:
                case 0x2026:
                    sb.append("...");
                    break;
                case 0x95:
                case 0x2022:
                    sb.append('*');
                    break;
                case 0xA0:
                    sb.append(' ');
                    break;
                case 0xA9:
                    sb.append("(C)");
                    break;
                case 0xAE:
                    sb.append("(R)");
                    break;
                case 0x99:
                case 0x2122:
                    sb.append("(TM)");
                    break;
                default:
                    sb.append(ch);
                    break;
            }
        }

        return sb.toString();
    }

    /**
     * Keeps the largest value, not the sum: reserving 10 and then 20 leaves 20.
     */
    void reserveBreak(float offset)
    {
        if (pendingBreak < offset)
            pendingBreak = offset;
    }

    void flushBreak(GeneratorContextImpl file)
    {
        if (pendingBreak > 0)
        {
            // Integer division by LINE_HEIGHT: a break of 25 writes two line ends and one below 10
            // writes none, while pendingBreak is cleared either way.
            int times = (int) (pendingBreak / LINE_HEIGHT);
            while (--times >= 0)
                file.writeBoolean(true);
        }

        pendingBreak = 0;
    }

    void adjustIndent(float delta)
    {
        indentWidth += delta;
        // Clamping at zero means an unbalanced negative delta cannot give a negative indent, but
        // the lost amount is not restored by the matching positive delta.
        if (indentWidth < 0)
            indentWidth = 0;
    }

    void adjustSpaces(int delta)
    {
        extraSpaces += delta;
        if (extraSpaces < 0)
            extraSpaces = 0;
    }

    private int indentColumns()
    {
        // Example: indentWidth 20 and extraSpaces 6 give 20 / 8 = 2 columns plus 6, so 8 columns.
        return (int) (indentWidth / INDENT_WIDTH) + extraSpaces;
    }

    private String indentString()
    {
        int columns = indentColumns();
        StringBuffer sb = new StringBuffer(columns);
        while (--columns >= 0)
            sb.append(' ');
        return sb.toString();
    }

    void writeIndent(GeneratorContextImpl file)
    {
        // Any open line is closed first, so the indent always starts a new line.
        endLine(file);
        file.writeText(indentString());
        lineOpen = true;
    }

    void ensureIndent(GeneratorContextImpl file)
    {
        if (!lineOpen)
            writeIndent(file);
    }

    void endLine(GeneratorContextImpl file)
    {
        if (lineOpen)
        {
            file.writeBoolean(true);
            lineOpen = false;
        }
    }

    void writeLines(GeneratorContextImpl file, String text)
    {
        // every following line is indented
        String indent = null;
        // The first segment has no indent because the caller already opened the line. The indent
        // string is built only once, at the first newline.
        int scan = 0;
        int pos;

        while ((pos = text.indexOf('\n', scan)) >= 0)
        {
            file.writeText(text.substring(scan, pos));
            file.writeBoolean(true);

            if (indent == null)
                indent = indentString();

            file.writeText(indent);

            scan = pos + 1;
        }

        file.writeText(text.substring(scan));
    }


    /**
     * The dashes fill up to RULE_WIDTH columns, so an indent of 8 columns gives 72 dashes. No line
     * end is written and lineOpen is unchanged.
     */
    void writeRule(GeneratorContextImpl file)
    {
        int col = indentColumns();
        if (col < RULE_WIDTH)
        {
            StringBuffer sb = new StringBuffer(RULE_WIDTH);
            sb.append(indentString());
            sb.append(StringUtils.repeat('-', RULE_WIDTH - col));
            file.writeRaw(sb.toString());
        }
        else
        {
            // When the indent already reaches RULE_WIDTH, only a line end is written.
            file.writeBoolean(true);
        }
    }
}
