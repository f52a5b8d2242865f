/*
 * Holds the per-document RTF state that RtfDocumentGenerator and the run-level helpers share: the
 * font and color tables, list definitions, the current paragraph context, the header/footer set in
 * effect and the style stacks, which reset empties. Layout callbacks arrive here and become RTF:
 * zero-width bookmarks for targets, HYPERLINK fields, a depth count of open keep-together blocks
 * and a pending page-break flag. While inHeaderFooter is set, these callbacks write nothing and
 * change no counters, so header and footer content generated into strings leaves body state alone.
 * The class also builds stylesheet entries and paragraph property, border and spacing control
 * words from attribute values.
 */
package com.syrenix.rtf;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.LengthUnit;
import com.syrenix.ui.ObjectStack;
import com.syrenix.ui.StringUtils;
import com.syrenix.option.settings.Attributes;
import com.syrenix.element.DocProperties;
import com.syrenix.element.Margins;
import com.syrenix.element.ValueResolver;
import com.syrenix.render.AbstractGenerator;
import com.syrenix.render.ElementImageGenerator;
import com.syrenix.render.GeneratorTarget;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.PrioritizedItem;
import com.syrenix.render.QueryContext;
import com.syrenix.render.SectionWrapper;
import com.syrenix.render.Target;
import com.syrenix.render.TextNode;

import java.awt.Color;
import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Low-level RTF output writer that tracks font/color tables.
 */
public final class RtfWriter extends ElementImageGenerator {
    /**
     * The format object cast to RtfGenerator; its flags, such as bookmarks, includeParStyles and
     * tuneForMSWord, steer the output.
     */
    RtfGenerator options;
    RtfFontTable fontTable = new RtfFontTable();
    ColorTable colorTable = new ColorTable();
    Vector lists = new Vector();
    /**
     * RtfDocumentGenerator replaces this while headers and footers are built and restores it
     * before the body.
     */
    ParagraphContext state = new ParagraphContext(this);
    boolean inHeaderFooter = false;
    RtfRunState propertyWriter = new RtfRunState(this);

    HashMap styleCache = new HashMap();
    ObjectStack charStyles = new ObjectStack();
    ObjectStack paraStyles = new ObjectStack();
    ObjectStack tableStyles = new ObjectStack();
    ObjectStack sectionStyles = new ObjectStack();
    ObjectStack listStyles = new ObjectStack();
    ObjectStack fieldCodes = new ObjectStack();

    PrioritizedItem defaultStyle = null;
    /**
     * Number of onBegin calls not yet matched by onEnd; onEnd never lowers it below zero.
     */
    private int fieldDepth = 0;
    /**
     * Set by onFinish and cleared by onClose or clearPageBreak; isSkipped and isPageBreakPending
     * report it.
     */
    boolean inTable = false;
    SectionBreak header = null;
    SectionBreak headerFooter = null;

    public RtfWriter(RtfDocumentGenerator gen) {
        super(gen);
        options = (RtfGenerator) format;
    }

    protected void reset() {
        super.reset();
        fontTable.clear();
        colorTable.clear();
        lists.clear();
        state.reset();
        styleCache.clear();
        charStyles.clear();
        paraStyles.clear();
        tableStyles.clear();
        sectionStyles.clear();
        listStyles.clear();
        fieldCodes.clear();
    }

    protected Color getBackgroundColor() {
        // Null when no block is open, so the background follows only the shading of the current
        // block.
        return state != null && state.currentBlock != null ? state.currentBlock.shading
                : null;
    }

    /**
     * A name made only of letters, digits and underscores is kept; any other character replaces
     * the whole name with the decimal order number. A result that does not start with a letter
     * gets bookmarkPrefix in front. For example, name Intro 2 with order 7 becomes prefix+7, and
     * _a becomes prefix+_a. A null or empty name gives the prefix plus the order.
     */
    String bookmarkName(GeneratorTarget file) {
        String name = file.name;
        if (name != null && name.length() > 0) {
            int nameSize = name.length();
            for (int i = 0; i < nameSize; i++) {
                char ch = name.charAt(i);
                if (!Character.isLetterOrDigit(ch) && ch != '_') {
                    name = String.valueOf(file.order);
                    break;
                }
            }

            if (!Character.isLetter(name.charAt(0)))
                name = options.bookmarkPrefix + name;
            return name;
        } else {
            return options.bookmarkPrefix + file.order;
        }
    }

    /**
     * Opens a field whose instruction is HYPERLINK; the caller fills its result group with link
     * text, and appendHyperlinkEnd then closes both groups. In header/footer mode both methods
     * write nothing, so the braces stay balanced. Only the first target is used.
     */
    void appendHyperlinkStart(StringBuffer buf, Target[] targets) {
        if (inHeaderFooter)
            return;

        Target target = targets[0];
        buf.append("{\\field{\\*\\fldinst HYPERLINK");

        switch (target.getKind()) {
            case 0: {
                // link to a generated target
                GeneratorTarget targetFile = ((SectionWrapper) target).generator;
                // Separators become forward slashes, so out\b.rtf is written as out/b.rtf on a
                // platform whose separator is a backslash.
                String fileName = getImageFilePath(targetFile.file);
                if (fileName.length() > 0) {
                    buf.append(" \"");
                    buf.append(fileName.replace(File.separatorChar, '/'));
                    buf.append('"');
                }
                // An unnamed target with a file path links to the file alone. Otherwise the \l
                // switch adds its bookmark, and with an empty path that bookmark points inside
                // this document.
                if (targetFile.unnamed && fileName.length() != 0)
                    break;
                buf.append(" \\\\l\"");
                buf.append(bookmarkName(targetFile));
                buf.append('"');
                break;
            }
            case 1: {
                // external URL
                String url = ((TextNode) target).text;
                url = url.replace('\\', '/');
                // Quotes and braces are percent-encoded so they cannot end the quoted target or
                // unbalance RTF groups.
                url = url.replace("\"", "%22").replace("{", "%7B").replace("}", "%7D");
                buf.append(" \"");
                buf.append(url);
                buf.append('"');
                break;
            }
        }
        // Any other target kind leaves HYPERLINK with no argument before the result group opens.
        buf.append("}{\\fldrslt ");
    }

    void appendHyperlinkEnd(StringBuffer buf) {
        if (!inHeaderFooter)
            buf.append("}}");
    }

    protected void setCurrentElement(AbstractGenerator gen) {
        super.setCurrentElement(gen);
        if (gen != null)
            defaultStyle = (PrioritizedItem) gen.getTemplateImpl().getValueAt(
                    220266497);
    }

    public void onElement(LayoutNode element, GeneratorTarget[] targets) {
        if (inHeaderFooter)
            return;

        // If bookmarks generation is enabled, write out the target bookmarks
        if (options.bookmarks) {
            StringBuffer buf = new StringBuffer();
            // Each bookmark starts and ends at the same point, so it marks a position rather than
            // a range.
            for (int i = 0; i < targets.length; i++)
                StringUtils.substitutePlaceholder(buf,
                        "{\\*\\bkmkstart %1%}{\\*\\bkmkend %1%}",
                        bookmarkName(targets[i]));

            if (buf.length() > 0) {
                // For element type 8 with an open block, the marks go into the block's raw text;
                // otherwise they are added as paragraph text.
                if (element.getType() == 8 && state.currentBlock != null)
                    state.currentBlock.appendRaw(buf.toString());
                else
                    state.appendText(buf.toString());
            }
        }
    }

    protected void onBegin() {
        if (inHeaderFooter)
            return;
        fieldDepth++;
    }

    protected void onEnd() {
        if (inHeaderFooter || fieldDepth <= 0)
            return;
        fieldDepth--;
    }

    /**
     * True while at least one keep block is open; header/footer mode always reports false.
     */
    protected boolean isEnabled() {
        return !inHeaderFooter && fieldDepth > 0;
    }

    protected void onFlagChanged(boolean enabled) {
        // Passes the flag on to the paragraph's pending task, if there is one.
        if (inHeaderFooter || state.pendingTask == null)
            return;
        state.pendingTask.setPending(enabled);
    }

    protected void onFinish() {
        if (inHeaderFooter)
            return;
        inTable = true;
    }

    protected void onClose() {
        if (inHeaderFooter)
            return;
        inTable = false;
    }

    protected boolean isSkipped() {
        return !inHeaderFooter && inTable;
    }

    /**
     * True while a page break requested through onFinish waits for the next paragraph or section.
     */
    boolean isPageBreakPending() {
        return isSkipped();
    }

    /**
     * Marks the pending page break as taken, by a paragraph (\pagebb) or by a new section, whose
     * default break already starts a page.
     */
    void clearPageBreak() {
        inTable = false;
    }

    /**
     * True while some keep-together block opened by onBegin is unclosed.
     */
    boolean isInField() {
        return isEnabled();
    }

    void writeHeaderFooter(QueryContext ctx) {
        if (!inHeaderFooter && headerFooter != null)
            headerFooter.write(ctx);
    }

    String fontIndex(String name) {
        RtfFontEntry entry = fontTable.findFont(name);
        // Both this method and fontControl use the index of the entry that findFont returns: an
        // entry at index 3 gives 3 here and \f3 from fontControl.
        return String.valueOf(entry.index);
    }

    String fontControl(String name) {
        RtfFontEntry entry = fontTable.findFont(name);
        return "\\f" + String.valueOf(entry.index);
    }

    String defaultFontControl() {
        RtfFontEntry entry = fontTable.getDefaultFont();
        return "\\f" + String.valueOf(entry.index);
    }

    String colorIndex(Color color) {
        return String.valueOf(colorTable.getEntry(color).order);
    }

    /**
     * Builds the stylesheet entry for the given style
     */
    String styleDefinition(final PrioritizedItem p) {
        ValueResolver data = p.getProps();
        StringBuffer buf = new StringBuffer();
        int styleId = getPartId(p);

        switch (p.getKind()) {
            case 0:
                // paragraph style
                buf.append('{');

                // A style id of 0 writes no \s number.
                if (styleId > 0)
                    buf.append("\\s").append(String.valueOf(styleId));

                // Borders are prepared first because appendSpacing may widen the left and right
                // spacing by their widths.
                BorderBuilder[] borders = prepareCellBorders(null, data);
                // Must come after prepareCellBorders, which loads padding into this same shared
                // Margins.defaults; the paragraph margins loaded here are what appendSpacing then
                // reads.
                Margins.defaults.loadFrom(data, DocProperties.paragraphMarginIds);

                appendSpacing(buf, Margins.defaults, borders, false);
                appendParagraphProps(buf, data, borders);
                buf.append("\\itap0");
                RtfRunState.appendRunProperties(buf, this, data);

                // Unlocked paragraph styles are based on style 0. Unlocked character styles below
                // get their run properties and are based on style 10, while locked ones carry only
                // \additive.
                if (!p.isLocked())
                    StringUtils.substitutePlaceholder(buf, "\\sbasedon%1%",
                            String.valueOf(0));
                break;

            case 1:
                // character style
                StringUtils.substitutePlaceholder(buf, "{\\*\\cs%1%",
                        String.valueOf(styleId));
                if (!p.isLocked()) {
                    RtfRunState.appendRunProperties(buf, this, data);
                    StringUtils.substitutePlaceholder(buf, "\\sbasedon%1%",
                        String.valueOf(10));
                }
                buf.append("\\additive");
                break;
        }
        // The label and ;} close the group opened for either kind.
        buf.append(' ').append(p.label).append(";}");
        return buf.toString();
    }

    /* ------ list support ------ */
    void writeLists(QueryContext context) {
        // Writes nothing when no lists are defined; otherwise writes the list table and then the
        // override table, both in the order of lists.
        if (lists.isEmpty())
            return;

        context.writeText("{\\*\\listtable");
        for (Enumeration en = lists.elements(); en.hasMoreElements();)
            context.writeText(((ListLevel) en.nextElement()).toRtf());
        context.writeText("}");

        context.writeText("{\\*\\listoverridetable");
        for (Enumeration en = lists.elements(); en.hasMoreElements();)
            context.writeText(((ListLevel) en.nextElement()).buildOverride());
        context.writeText("}");
    }

    /* ------ borders support ------ */
    BorderBuilder[] prepareBorders(BorderBuilder[] borders, int sides[],
                                   Attributes attr) {
        // A null array gets one new builder per side. A supplied array must hold at least
        // sides.length builders, and the border for side i is appended to builder i.
        if (borders == null) {
            borders = new BorderBuilder[sides.length];
            for (int i = borders.length; --i >= 0;)
                borders[i] = new BorderBuilder();
        }

        for (int i = sides.length; --i >= 0;)
            borders[i].appendBorder(this, sides[i], attr);
        return borders;
    }

    BorderBuilder[] prepareCellBorders(BorderBuilder[] borders,
                                       Attributes data) {
        // Loads padding into the shared Margins.defaults, overwriting what it held; each side's
        // padding is truncated to int.
        Margins.defaults.loadFrom(data, DocProperties.paragraphPaddingIds);
        float[] margins = Margins.defaults.toArray();
        // A color goes to the builders only when the boolean attribute is true; otherwise they get
        // null.
        Color bgColor = data.getBooleanAt(68157441)
                ? data.getColorAt(68157442) : null;

        if (borders == null) {
            borders = new BorderBuilder[4];
            for (int i = 4; --i >= 0;)
                borders[i] = new BorderBuilder();
        }

        for (int i = 0; i < 4; i++)
            borders[i].appendBorderWithColor(this, i, data, (int) margins[i], bgColor);
        return borders;
    }

    void appendParagraphProps(StringBuffer buf, Attributes attr,
                              final BorderBuilder[] borders) {
        if (attr.getBooleanAt(73400322))
            buf.append(RtfConstants.KEEP_CODE);
        if (attr.getBooleanAt(73400323))
            buf.append(RtfConstants.KEEP_NEXT_CODE);

        buf.append(attr.getBooleanAt(73400321) ?
            "\\widctlpar" : "\\nowidctlpar");

        if (attr.getBooleanAt(73400324))
            buf.append(RtfConstants.PAGE_BREAK_BEFORE_CODE);

        if (options.includeParStyles) {
            PrioritizedItem parStyle = (PrioritizedItem) attr.getValueAt(
                50331648);
            if (parStyle != null) {
                int code = getPartId(parStyle);
                if (code != 0)
                    buf.append("\\s").append(String.valueOf(code));
            }
        }

        // Stored one-based and written zero-based: a stored 2 gives \outlinelevel1, and 0 or less
        // writes nothing.
        int outlineLevel = attr.getIntAt(67108866);
        if (outlineLevel > 0)
            buf.append("\\outlinelevel").append(String.valueOf(outlineLevel - 1));

        int alignmentCode = attr.getIntAt(67108867);
        // The alignment code must be 0, 1 or 2 to index ALIGNMENTS.
        buf.append(RtfConstants.ALIGNMENTS[alignmentCode]);

        float lineSpacing = attr.getFloatAt(67108868);
        // In RTF a negative \sl value means exact line spacing, so a positive stored spacing is
        // written with a minus sign.
        if (lineSpacing > 0f)
            buf.append("\\sl-").append(String.valueOf(LengthUnit.pointsToTwips(lineSpacing)));

        int indentation = attr.getIntAt(72351745);
        if (indentation != 0)
            buf.append("\\fi").append(String.valueOf(indentation));

        BorderBuilder previous = borders[0];
        // When all four sides match, one \box replaces the four side codes, and a none border then
        // writes nothing.
        if (previous.matchesAll(borders)) {
            if (!previous.isNone())
                buf.append(previous.wrapBorder("\\box"));
        } else {
            for (int i = 0; i < borders.length; i++) {
                BorderBuilder border = borders[i];
                if (!border.isNone())
                    buf.append(border.wrapBorder(RtfConstants.PARA_BORDER_CODES[i]));
            }
        }

        if (attr.getBooleanAt(68157441)) {
            Color background = attr.getColorAt(68157442);
            // The background is written as an index into the color table.
            buf.append("\\cbpat").append(colorIndex(background));
        }
    }

    /* ------ miscellaneous ------ */

    void appendSpacing(StringBuffer buf, Margins margins,
                       BorderBuilder[] borders, boolean addGap) {
        // Value i is written with SPACING_CODES[i], so the margin array is read as left, right,
        // space before, space after. Fractions are truncated.
        float[] allSpacings = margins.toArray();
        for (int i = 0; i < allSpacings.length; i++) {
            int associatedSpacing = (int) allSpacings[i];

            // In tuneForMSWord mode, left and right spacing also covers the border width. If
            // addGap is set, it adds a further gap of 24 when the last border width is 10, and 12
            // otherwise. Example: spacing 100, width 15, lastWidth 10 and addGap true give \li139.
            if (borders != null && i < 2 && ((RtfGenerator) format).tuneForMSWord) {
                int totalWidth = borders[i].getWidth();
                if (totalWidth > 0)
                    associatedSpacing += totalWidth + (addGap ?
                            (borders[i].lastWidth == 10 ? 24 : 12) : 0);
            }
            // Totals of zero or less are left out.
            if (associatedSpacing > 0)
                buf.append(RtfConstants.SPACING_CODES[i]).append(String.valueOf(associatedSpacing));
        }
    }

    /**
     * Filled on first use by buildComment and shared by all instances.
     */
    private static String[] templates;

    private static final byte[] ENCODED_TEMPLATES = {0, 85, 75, 41, 55, -32, -38, 119, 50, 1, -40, 23, 41, 101, 59,
            14, 40, 24, -59, 15, 40, 24, -61, -65, 42, -52, 91, -107, 123, 92, -111, -39, 103, 42, -29};

    /**
     * Text for the \comment entry of the info block. The first template gets the product name and
     * version; unless lastFlag is set, a space and the second template with the build follow.
     */
    String buildComment() {
        if (templates == null)
            decodeTemplates();

        StringBuffer buf = new StringBuffer();
        StringUtils.substitutePlaceholders(buf, templates[0], ArrayUtil.getProductName(), ArrayUtil.getVersion());
        if (!lastFlag) {
            buf.append(' ');
            StringUtils.substitutePlaceholder(buf, templates[1], ArrayUtil.getBuild());
        }
        return buf.toString();
    }

    private void decodeTemplates() {
        // Splits at '$' into trimmed pieces; buildComment needs at least two of them.
        templates = StringUtils.splitTrimmedToArray(ArrayUtil.decodeString(
                ENCODED_TEMPLATES, 1517825425), '$');
    }
}
