package com.syrenix.rtf;

import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.LevelItem;
import com.syrenix.generator.core.LinkTarget;
import com.syrenix.template.PropertyGroups;
import com.syrenix.template.StyleConstants;
import com.syrenix.settings.TypedSettings;
import com.syrenix.ui.MeasureUnit;

import java.awt.Color;

/**
 * Paragraph writes the prolog and caches all the text runs until the whole paragraph is written at the final step.
 */
class RtfParagraph extends RtfBaseElement
{
    /**
     * Paragraph properties - they are computed at the end.
     */
    protected PropertyGroups props = new PropertyGroups();

    /**
     * Output preceding the paragraph.
     */
    private StringBuffer header;
    /**
     * Text run format.
     */
    protected RtfCharFormat charFormat;
    /**
     * Paragraph properties.
     */
    protected StringBuffer body;
    /**
     * Text runs.
     */
    private StringBuffer text;

    /**
     * The parent's width values at attach time are applied to this paragraph in handle.
     */
    private int savedMaxWidth;
    private int savedPendingWidth;

    private RtfBorder[] borders = null;
    private RtfGroup listInfo;
    Color color;

    boolean inTable;
    boolean suppressPar;

    private boolean wrapLong;
    private float maxWidth;

    private RtfCell cell;

    private boolean pageBreakBefore;

    // nesting level for hyperlinks
    private int depth;

    // user-defined inline link style
    private LevelItem levelItem;

    /**
     * Clears the paragraph state.
     */
    private void resetState()
    {
        // New buffers are created because reset nulls them after a direct write.
        header = new StringBuffer();
        body = new StringBuffer();
        text = new StringBuffer();

        listInfo = null;
        color = null;

        inTable = false;
        pageBreakBefore = false;
        suppressPar = false;
        wrapLong = false;

        depth = 0;
        levelItem = null;
    }

    /**
     * Prepares the paragraph for the given write state.
     */
    protected void attach(RtfWriteState file)
    {
        // Fresh buffers must exist before the header output is appended below.
        resetState();
        super.attach(file);

        if ((cell = file.cell) != null)
        {
            inTable = true;
            // Long runs are wrapped only in autofit rows and only for cells that are not already
            // wrapped.
            wrapLong = file.row.autofit && !cell.wrapped;

            if (wrapLong)
            {
                maxWidth = this.info.formatSettings.longStringWrapFactor;
                // A factor of 0 turns wrapping off for this paragraph.
                if (maxWidth == 0)
                {
                    wrapLong = false;
                }
            }
        }
        else
        {
            inTable = false;
            wrapLong = false;
        }

        // attach to document
        header.append(file.takeOutput());
        // charFormat is shared through info, so list and run formats are copied into it rather
        // than into a private copy.
        charFormat = this.info.runWriter;
        props.copyFrom(parent.metrics);

        // load "real" width parameters, passed from previous
        savedMaxWidth = parent.maxWidth;
        savedPendingWidth = parent.pendingWidth;

        // The parent values are consumed once here and set again in handle for the next paragraph.
        parent.maxWidth = 0;
        parent.pendingWidth = 0;

        // process page breaks
        if (this.info.isSupportedOutput())
        {
            // When info reports supported output, this paragraph starts a new page and onFinish is
            // called immediately.
            pageBreakBefore = true;
            this.info.onFinish();
        }
    }

    /**
     * Attaches the paragraph with the given settings.
     *
     * @param settings paragraph properties defined in template.
     * @param listInfo list data if list paragraph (null otherwise).
     */
    void attachWithSettings(RtfWriteState file, TypedSettings settings, RtfGroup listInfo)
    {
        attach(file);

        if (listInfo != null)
        {
            this.listInfo = listInfo;
            // The list's character format is copied over the shared run format before any text is
            // written.
            charFormat.copyFrom(listInfo.getCharFormat());
        }

        if (settings != null)
        {
            // The previous borders array is handed back for reuse.
            borders = this.info.initCellBorders(borders, settings);
            this.info.writeCommonProps(body, settings, borders);

            props.applyTo(settings, StyleConstants.parMarginIds);

            if (settings.getBoolean(68157441))
            {
                this.color = settings.getColor(68157442);
            }

            if (settings.getBoolean(73400324))
            {
                pageBreakBefore = true;
            }
        }
        else
        {
            // Borders are not cleared by resetState, so without settings they are reset here.
            // Otherwise borders from an earlier paragraph would be written again.
            RtfBorder.resetAll(borders);
        }
    }

    /**
     * Attaches a cell
     */
    void attachCell(RtfWriteState file, RtfCell cell)
    {
        attach(file);

        // The header tag is chosen by the cell's tagIndex.
        body.append(RtfConstants.headerTags[cell.tagIndex]);
        color = cell.backgroundColor;
        RtfBorder.resetAll(borders);
    }

    /**
     * Process the paragraph - write the image to file and release
     */
    protected void handle(GeneratorContextImpl file)
    {
        // add closing modifiers
        charFormat.reset(text);

        // Example: with a firstIndent of 100, savedMaxWidth 300 and savedPendingWidth 120, the
        // result is 300 - 120 = 180.
        if (props.firstIndent < savedMaxWidth)
            props.firstIndent = savedMaxWidth;

        props.firstIndent -= savedPendingWidth;

        // A page break, or a first paragraph outside a table, always starts at indent 0.
        if (pageBreakBefore
                || (this.parent.cellCount == 0 && !inTable))
            props.firstIndent = 0;

        // minWidth is raised to the width collected in the parent while this paragraph ran, and it
        // is never negative.
        if (props.minWidth < parent.maxWidth)
            props.minWidth = parent.maxWidth;

        if (props.minWidth < 0)
            props.minWidth = 0;

        parent.maxWidth = 0;
        // The final minWidth becomes the pending width subtracted from the next paragraph's first
        // indent.
        parent.pendingWidth = (int) props.minWidth;

        if (cell != null)
        {
            // A paragraph in a cell is handed to the cell and is not reset here.
            cell.addParagraph(this);
        }
        else
        {
            // A paragraph outside a table is written at once and then released.
            file.writeText(toString());

            // release resources last
            reset();
        }
    }

    /**
     * Releases resources.
     */
    protected void reset()
    {
        // After reset the buffers are null, so the paragraph must be attached again before it is
        // used.
        header = null;
        body = null;
        text = null;

        this.info.borderItems.release(this);
    }


    /**
     * Inserts line breaks into long runs of non-whitespace characters.
     *
     * @param s text.
     * @return edited text.
     */
    private String wrapText(String s)
    {
        StringBuffer buf = new StringBuffer();


        // length of the current non-whitespace run
        int capitsCount = 0;
        // maximal run length (computed from the cell width)
        int subStrLim = 0;

        int end = s.length();
        for (int i = 0; i < end; i++)
        {
            char c = s.charAt(i);
            if (Character.isWhitespace(c))
            {
                capitsCount = 0;

            }
            else
            {
                // long run
                if (capitsCount >= 20)
                {
                    // compute the limit once
                    if (subStrLim == 0)
                    {
                        // Example: for 2880 twips and a 10 pt font, one character is estimated at
                        // 6 pt, which is 120 twips, giving a limit of 24.
                        float airOfset;
                        // width relative to the row
                        if (maxWidth > 0)
                        {
                            // A positive factor is taken as a fraction of the row's preferred
                            // width.
                            airOfset = parent.row.preferredWidth * maxWidth;

                            // cell width without indents
                        }
                        else
                        {
                            // Otherwise the cell width minus the paragraph indents is used, but
                            // never less than half the row width.
                            airOfset = (cell.width - props.leftIndent - props.rightIndent);
                            float limOfset = parent.row.preferredWidth * .5f;
                            if (airOfset < limOfset)
                            {
                                airOfset = limOfset;
                            }
                        }
                        // limit string length
                        subStrLim = (int) (airOfset
                                / MeasureUnit.pointsToTwips(charFormat.fontSizePt * 0.6f));
                    }
                    // add line wrapper at fixed intervals
                    if (capitsCount >= subStrLim)
                    {
                        // add line wrap tag, marked to be written unescaped
                        buf.append("\u001b\\line ");
                        // reset symbols counter
                        capitsCount = 0;
                    }
                }
                // The character after a break starts the next run, so the count restarts at 1.
                // Breaks are never closer than 20 characters, even when the limit is smaller.
                capitsCount++;
            }
            buf.append(c);
        }
        return buf.toString();
    }


    /**
     * Writes a text run to this paragraph, escaping the text where necessary.
     *
     * @param style   text run style defined in template.
     * @param str     chunk of text to add to this paragraph.
     * @param nbsp    if all spaces in text should be preserved.
     * @param newLine if line ends are written as line breaks.
     */
    void startRun(TypedSettings style, String str, boolean nbsp, boolean newLine)
    {
        applyRunStyle(style, true);

        // Wrapping runs before escaping, so the ESC marker in front of each inserted break keeps
        // its backslash raw.
        if (wrapLong) str = wrapText(str);
        boolean isFirst = false;

        boolean seenEscape = false;
        // write all text portions
        int end = str.length();
        for (int i = 0; i < end; i++)
        {
            char c = str.charAt(i);

            switch (c)
            {
                // Example: a lone "\r" between two letters becomes one space, while "\r\n" gives a
                // single line end or a single space.
                case '\r':
                    // don't write anything and track line-end to force whitespace to be written
                    isFirst = true;
                    continue;
                // Only the next non-whitespace character is written unescaped. Whitespace in
                // between leaves the flag set.
                case '\033':
                    // don't escape the following char
                    seenEscape = true;
                    continue;
                case '\n':
                    isFirst = false;

                    // write a line-end
                    if (newLine)
                    {
                        text.append("\\line ");
                        break;
                    }
                    // The line end falls through and is handled as ordinary whitespace.
                    c = ' ';
                default:
                    // handle spaces
                    if (Character.isWhitespace(c))
                    {
                        // write non-breaking space
                        if (nbsp)
                            text.append("\\~");
                        else
                            text.append(' ');
                        isFirst = false;
                    }
                    else
                    {
                        // This inserts the space that a dropped "\r" stood for.
                        if (isFirst)
                        {
                            isFirst = false;

                            // write non-breaking space
                            if (nbsp)
                                text.append("\\~");
                            else
                                text.append(' ');
                        }

                        // marked char is written as is
                        if (seenEscape)
                        {
                            text.append(c);
                            seenEscape = false;
                        }
                        else
                        {
                            // it's the actual char to write
                            RtfGenerator.appendEscaped(text, c);
                        }
                    }
            }
        }
    }

    /**
     * Appends a tag to the text
     */
    void appendRaw(String str)
    {
        // The string is appended without escaping, so it must already be valid RTF.
        text.append(str);
    }

    /**
     * Writes a line breaker with correct image
     */
    void appendLineRun(TypedSettings attrs)
    {
        // A line break passes false for extended, unlike a text run.
        applyRunStyle(attrs, false);
        text.append("\\line ");
    }

    /**
     * Returns the paragraph image.
     *
     * @return paragraph string.
     */
    public String toString()
    {
        StringBuffer output = new StringBuffer();

        // paragraph parameters
        output.append(header.toString());
        output.append("\\pard");
        if (inTable)
            output.append("\\intbl");
        // The nesting level comes from the parent's depth.
        output.append("\\itap").append(String.valueOf(this.parent.depth));
        output.append("\\plain");
        if (listInfo != null)
            output.append(listInfo.toRtf());
        this.info.writeSpacing(output, props, borders, inTable);

        // additional settings
        String conts = body.toString();
        // A control word is added only if body does not already contain it. "\keepn" is ignored
        // when searching for "\keep".
        if (pageBreakBefore && conts.indexOf("\\pagebb") < 0)
            output.append("\\pagebb");
        if (styled && conts.replace("\\keepn", "").indexOf("\\keep") < 0)
            output.append("\\keep");
        if (suppressed && conts.indexOf("\\keepn") < 0)
            output.append("\\keepn");

        // load attrs
        output.append(conts);

        // separate the text from a preceding control word unless it starts with a tag or group
        if (text.length() > 0)
        {
            switch (text.charAt(0))
            {
                case '\\':
                case '{':
                    break;
                default:
                    output.append(' ');
                    break;
            }

            // text
            output.append(text.toString());
        }

        // paragraph end
        if (!suppressPar)
            output.append("\\par");

        return output.toString();
    }

    // ---------- Hyperlinks support ----------

    /**
     * Writes the text run style modifiers, using the link style when inside a hyperlink.
     */
    void applyRunStyle(TypedSettings style, boolean extended)
    {
        if (levelItem != null)
        {
            // Inside a hyperlink, property lookups on the style are routed through this paragraph
            // and then switched back to the saved source.
            settings2 = style.save();
            style.setSource(this);

            // apply modifiers
            charFormat.writeDiff(text, style, extended);

            style.setSource(settings2);
        }
        else
        {
            // only modifiers
            charFormat.writeDiff(text, style, extended);
        }
    }

    /**
     * Adds modifiers and hyperlink for the text run.
     *
     * @param style   modifiers for this anchor.
     * @param targets hyperlink specification for this anchor.
     */
    void beginHyperlink(TypedSettings style, LinkTarget[] targets)
    {
        // this may be an embedded link - process only if the first link encountered
        if (depth++ == 0)
        {
            // Nested links only count depth. The hyperlink and its style are written once, for the
            // outermost link.
            charFormat.writeDiff(text, style, false);
            this.info.writeHyperlink(text, targets);

            // Value 0 uses the paragraph style, and 2 uses the user-defined style. Any other value
            // leaves levelItem null, so runs keep their own style.
            switch (style.getInt(38797313))
            {
                case 0:
                    // paragraph style
                    levelItem = this.info.paragraphStyle;
                    break;

                case 2:
                    // save user-defined format
                    levelItem = (LevelItem) style.getObject(38797314);

                    break;
            }
        }
    }

    /**
     * Closes the hyperlink.
     *
     * @param targets hyperlink specification (should be the same specification that was
     *                the argument of the start method).
     */
    void endHyperlink(LinkTarget[] targets)
    {
        // levelItem is cleared only when the outermost link closes. Each call must match one
        // beginHyperlink.
        if (--depth == 0)
        {
            this.info.closeHyperlink(text);
            this.levelItem = null;
        }
    }

    // ---------- Property lookup ----------

    public boolean hasLocalProperty(int code)
    {
        // The top byte of the code selects the group. Group 0x01000000 is always local, and group
        // 0x02000000 prefers levelItem.
        switch (code & 0x7f000000)
        {
            case 16777216:
                return true;

            case 33554432:
                if (levelItem.hasLocalProperty(code))
                    return true;
        }

        return settings2.hasLocalProperty(code);
    }

    public Object getProperty(int code)
    {
        switch (code & 0x7f000000)
        {
            // This returns the current link style itself, or null outside a link.
            case 16777216:
                // structure property
                return levelItem;

            case 33554432:
                if (levelItem.hasLocalProperty(code))
                    return levelItem.getProperty(code);
                break;
        }

        // delegate to current style
        return settings2.getProperty(code);
    }

}
