/*
 * Holds the state for one RTF document (font, color and list tables, the output buffer, a style
 * sheet and object pools) and turns paragraph attributes into RTF control words. The output covers
 * hyperlink fields, bookmarks, style definitions, borders, spacing and list tables. reset() clears
 * that state so the instance can be reused. When the disabled flag is set, most writing methods
 * return without output and the state queries report false. writeListLabel inserts generated label
 * text, spaced by a line counter, using a string table that is decoded lazily into static fields.
 */
package com.syrenix.rtf;

import com.syrenix.dump.FormatConstants;
import com.syrenix.dump.ParagraphFormat;
import com.syrenix.dump.StyleFormat;
import com.syrenix.render.LayoutNode;
import com.syrenix.image.element.BookmarkInfo;
import com.syrenix.image.element.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.image.element.FieldElement;
import com.syrenix.image.element.FileHyperlinkElement;
import com.syrenix.image.element.HyperlinkElement;
import com.syrenix.image.element.ImageContext;
import com.syrenix.image.element.ParagraphStyle;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.ObjectPool;
import com.syrenix.units.Units;

import java.awt.Color;
import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public final class RtfParagraphWriter extends ImageContext {

    /**
     * The inherited format object, cast once in the constructor; it supplies the bookmark prefix,
     * the bookmark and style-reference switches and the border-width spacing rule.
     */
    RtfSettings rtfOptions;

    /**
     * Hands out the numeric font indexes used in \f control words; reset() empties it.
     */
    FontTable fontTable = new FontTable();

    ColorTable colorTable = new ColorTable();

    /**
     * ListDefinition entries, written in insertion order by writeListTables.
     */
    Vector listTable = new Vector();

    RtfOutput output = new RtfOutput(this);
    /**
     * When true, hyperlink, bookmark, nesting, paragraph-state, footer and label methods do
     * nothing or report false.
     */
    boolean disabled = false;

    StyleSheet styleSheet = new StyleSheet(this);
    HashMap nameIndex = new HashMap();


    ObjectPool listLevels = new ObjectPool();
    ObjectPool fieldStack = new ObjectPool();
    ObjectPool bookmarkNames = new ObjectPool();


    ObjectPool borderState = new ObjectPool();
    ObjectPool shadingState = new ObjectPool();
    ObjectPool frameState = new ObjectPool();


    ParagraphStyle defaultStyle = null;

    /**
     * Nesting counter raised by onStart and lowered by onEnd; it never drops below zero.
     */
    private int depth = 0;
    boolean inParagraph = false;

    TextBlock headerBlock = null;
    TextBlock footerBlock = null;

    /**
     * Combined with linePart in currentLine(); linePart counts hundredths of a line.
     */
    int lineBase = 0;


    int linePart = 0;

    /**
     * When above zero, the label template is fixed to entry 16 and label spacing is also checked
     * against output.lastLabelLine.
     */
    int pendingLabels = 0;


    /**
     * Minimum number of lines between two generated labels.
     */
    static private final int MIN_GAP = 50;


    /**
     * Wrap width passed to output.writeWrapped for label text.
     */
    static private final int LINE_LIMIT = 160;


    /**
     * labelCount says whether any label was written yet; labelIndex rotates through
     * RtfCodes.LABEL_TYPES.
     */
    private int labelCount = 0;
    private int labelIndex = 0;

    private int lastLabelPos = 0;


    public RtfParagraphWriter(GeneratorSettings options) {
        super(options);
        // The options must yield an RtfSettings format; any other type fails here with a
        // ClassCastException.
        rtfOptions = (RtfSettings) format;
    }

    /**
     * Clears tables, the name index, line and label counters and all pools so a new document
     * starts from index zero; depth, inParagraph and the header and footer blocks are not reset
     * here.
     */
    protected void reset() {
        super.reset();

        fontTable.clear();
        colorTable.clear();
        listTable.clear();

        output.reset();

        nameIndex.clear();


        lineBase = 0;


        labelCount = labelIndex = pendingLabels = 0;


        linePart = 0;
        lastLabelPos = 0;

        listLevels.clear();
        fieldStack.clear();
        bookmarkNames.clear();
        borderState.clear();
        shadingState.clear();
        frameState.clear();
    }

    protected Color getBackground() {
        // Null when there is no output or no open cell, so callers outside a table cell get no
        // background.
        return (output != null && output.cell != null) ? output.cell.background : null;
    }


    // A name that is not a plain identifier is replaced by the numeric id;
    // names not starting with a letter get the configured prefix.
    String bookmarkName(BookmarkInfo ri) {

        // Example: a name such as "a-b" with id 7 fails the loop at '-', becomes "7", and then
        // gets the prefix because '7' is not a letter. "_x" keeps its text but also gets the
        // prefix.
        String name = ri.name;

        if (name != null && name.length() > 0) {
            int len = name.length();

            for (int i = 0; i < len; ++i) {
                char ch = name.charAt(i);
                if (!Character.isLetterOrDigit(ch) && ch != '_') {
                    name = String.valueOf(ri.id);
                    break;
                }
            }
            if (!Character.isLetter(name.charAt(0)))
                name = rtfOptions.bookmarkPrefix + name;
        } else {
            name = rtfOptions.bookmarkPrefix + String.valueOf(ri.id);
        }

        return name;
    }


    /**
     * Opens a HYPERLINK field and its result group; the caller writes the visible text and then
     * calls appendHyperlinkEnd, which closes both groups with "}}". Only hf[0] is read, so hf must
     * not be empty.
     */
    void appendHyperlinkStart(StringBuffer sb, FieldElement[] hf) {


        if (!disabled) {
            FieldElement ri = hf[0];

            sb.append("{\\field{\\*\\fldinst HYPERLINK");


            // Kind 0 targets a bookmark, possibly in another document; kind 1 targets a file path.
            // Any other kind leaves the instruction as a bare HYPERLINK with no target.
            switch (ri.getKind()) {
                case 0:

                    BookmarkInfo idx = ((HyperlinkElement) ri).target;

                    // The target document's path is emitted with '/' separators when non-empty.
                    String name = getFilePath(idx.document);
                    if (name.length() > 0)
                        sb.append(" \"").append(name.replace(File.separatorChar, '/')).append('"');
                    // A link to a whole document that has a path stops here; otherwise the \l
                    // switch names the bookmark inside the target.
                    if (idx.documentLink && name.length() != 0)
                        break;


                    // The doubled backslash in the Java literal produces a single "\\l" in the
                    // field instruction.
                    sb.append(" \\\\l\"");
                    sb.append(bookmarkName(idx));
                    sb.append('"');

                    break;

                case 1:
                    String file = ((FileHyperlinkElement) ri).path.replace('\\', '/');
                    // Quotes and braces are percent-encoded so they cannot end the quoted target or
                    // unbalance RTF groups.
                    file = file.replace("\"", "%22").replace("{", "%7B").replace("}", "%7D");
                    sb.append(" \"").append(file).append('"');
                    break;
            }

            // The field result group stays open on purpose until appendHyperlinkEnd.
            sb.append("}{\\fldrslt ");
        }
    }


    void appendHyperlinkEnd(StringBuffer sb) {

        if (!disabled) {

            sb.append("}}");
        }
    }


    protected void setCurrentNode(ElementNode node) {

        super.setCurrentNode(node);

        // The node's property object is read as the default ParagraphStyle; with a null node the
        // previous style is kept.
        if (node != null)
            defaultStyle = (ParagraphStyle) node.getProperties().getObject(220266497);
    }


    /**
     * Each bookmark becomes an empty start/end pair at the current position; for names "a" and "b"
     * the buffer holds "{\*\bkmkstart a}{\*\bkmkend a}{\*\bkmkstart b}{\*\bkmkend b}".
     */
    public void writeBookmarks(LayoutNode ri, BookmarkInfo[] indices) {

        if (disabled || !rtfOptions.bookmarksEnabled)
            return;

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < indices.length; i++) {
            StringUtils.substitutePlaceholder(sb, "{\\*\\bkmkstart %1%}{\\*\\bkmkend %1%}", bookmarkName(indices[i]));
        }

        if (sb.length() > 0) {

            // Nodes of type 8 with an open cell get the bookmarks inside the cell text; everything
            // else goes to the main output.
            if (ri.getType() == 8 && output.cell != null)
                output.cell.addText(sb.toString());
            else
                output.append(sb.toString());
        }
    }


    protected void onStart() {

        if (!disabled)
            depth++;
    }


    protected void onEnd() {

        if (!disabled && depth > 0)
            depth--;
    }


    /**
     * True only between matching onStart and onEnd calls while not disabled.
     */
    protected boolean isHandled() {

        return !disabled && depth > 0;
    }


    protected void setTextFlag(boolean something) {

        // Forwarded only when a text state exists; otherwise the flag is dropped.
        if (!disabled && output.textState != null)
            output.textState.setFlag(something);
    }


    protected void onBegin() {

        if (!disabled)
            inParagraph = true;
    }


    protected void onFinish() {

        if (!disabled)
            inParagraph = false;
    }


    /**
     * True only between onBegin and onFinish while not disabled.
     */
    protected boolean isCached() {

        return !disabled && inParagraph;
    }


    void writeFooter(QueryContext wc) {

        if (!disabled && footerBlock != null)
            footerBlock.write(wc);
    }


    String getFontIndex(String name) {

        // The font's table index as a decimal string; getFontCode builds "\f" plus that index, for
        // example "\f3" for index 3.
        return String.valueOf(fontTable.getFont(name).index);
    }


    String getFontCode(String name) {

        FontEntry font = fontTable.getFont(name);

        return new StringBuffer().append("\\f").append(String.valueOf(font.index)).toString(
        );

    }


    String getDefaultFontCode() {

        FontEntry font = fontTable.getDefaultFont();

        return new StringBuffer().append("\\f").append(String.valueOf(font.index)).toString(
        );

    }


    String getColorIndex(Color color) {

        return String.valueOf(colorTable.getColor(color).index);
    }


    /**
     * Category 0 builds a paragraph style "{\sN" plus spacing, paragraph properties, "\itap0",
     * text formatting and "\sbasedon0" when not default. Category 1 builds a character style
     * "{\*\csN" with text formatting and "\sbasedon10" when not default, then "\additive". Both
     * end with " name;}".
     */
    String buildStyleDefinition(ParagraphStyle style) {

        StyleFormat node = style.getFormat();
        StringBuffer sb = new StringBuffer();
        int styleIndex = getStyleIndex(style);

        switch (style.getCategory()) {
            case 0:

                sb.append('{');

                // Index 0 omits the \s word.
                if (styleIndex > 0)
                    sb.append("\\s").append(String.valueOf(styleIndex));


                // initBorders loads ParagraphFormat.SHARED with padding values, so the margin load
                // below must come after it or the spacing would read padding instead.
                BorderSide cells[] = initBorders(null, node);

                ParagraphFormat.SHARED.load(node, FormatConstants.STYLE_MARGINS);

                appendSpacing(sb, ParagraphFormat.SHARED, cells, false);
                appendParagraphProps(sb, node, cells);


                sb.append("\\itap0");
                StyleSheet.appendTextFormat(sb, this, node);

                if (!style.isDefault())
                    StringUtils.substitutePlaceholder(sb, "\\sbasedon%1%", String.valueOf(0));

                break;

            case 1:
                StringUtils.substitutePlaceholder(sb, "{\\*\\cs%1%", String.valueOf(styleIndex));

                if (!style.isDefault()) {
                    StyleSheet.appendTextFormat(sb, this, node);
                    StringUtils.substitutePlaceholder(sb, "\\sbasedon%1%",
                            String.valueOf(10));
                }

                sb.append("\\additive");
                break;
        }


        sb.append(' ').append(style.name).append(";}");


        return sb.toString();
    }


    /**
     * Writes the same list entries twice, so listtable and listoverridetable entries appear in the
     * same order; nothing is written when the table is empty.
     */
    void writeListTables(QueryContext wc) {

        if (listTable.isEmpty())
            return;

        wc.writeLine("{\\*\\listtable");

        for (Enumeration e = listTable.elements(); e.hasMoreElements();) {
            ListDefinition lf = (ListDefinition) e.nextElement();
            wc.writeLine(lf.getListText());
        }

        wc.writeLine("}");
        wc.writeLine("{\\*\\listoverridetable");

        for (Enumeration e = listTable.elements(); e.hasMoreElements();) {
            ListDefinition lf = (ListDefinition) e.nextElement();
            wc.writeLine(lf.getOverrideText());
        }

        wc.writeLine("}");
    }


    /**
     * Allocates one BorderSide per property when cells is null; a supplied array must have at
     * least props.length entries. Each entry is initialised from its own property id.
     */
    BorderSide[] initCells(BorderSide cells[], int props[], com.syrenix.units.attr.AttributeSet plist) {

        if (cells == null) {
            cells = new BorderSide[props.length];

            for (int i = cells.length; --i >= 0; )
                cells[i] = new BorderSide();
        }


        for (int i = props.length; --i >= 0; )
            cells[i].init(this, props[i], plist);

        return cells;
    }


    /**
     * Always fills four sides, passing the side index, the truncated padding value and the shading
     * color. The color is set only when the shading flag is on, else null.
     */
    BorderSide[] initBorders(BorderSide cells[], com.syrenix.units.attr.AttributeSet plist) {

        // Overwrites the shared ParagraphFormat.SHARED, so any earlier values loaded into it must
        // already be used.
        ParagraphFormat.SHARED.load(plist, FormatConstants.BORDER_PADDING);

        float padding[] = ParagraphFormat.SHARED.getValues();
        Color bg = plist.getBoolean(68157441) ? plist.getColor(68157442) : null;

        if (cells == null) {
            cells = new BorderSide[4];

            for (int i = 4; --i >= 0; )
                cells[i] = new BorderSide();
        }


        for (int i = 0; i < 4; i++)
            cells[i].initBorder(this, i, plist, (int) padding[i], bg);

        return cells;
    }


    void appendParagraphProps(StringBuffer sb, com.syrenix.units.attr.AttributeSet plist, BorderSide cells[]) {

        if (plist.getBoolean(73400322))
            sb.append("\\keep");

        if (plist.getBoolean(73400323))
            sb.append("\\keepn");

        // One of the two widow-control words is always emitted.
        sb.append(plist.getBoolean(73400321) ?
                "\\widctlpar" : "\\nowidctlpar");

        if (plist.getBoolean(73400324))
            sb.append("\\pagebb");

        if (rtfOptions.styleRefsEnabled) {
            ParagraphStyle style =
                    (ParagraphStyle) plist.getObject(50331648);

            if (style != null) {
                int styleIndex = getStyleIndex(style);
                if (styleIndex != 0)
                    sb.append("\\s").append(String.valueOf(styleIndex));
            }
        }


        // The stored level is one-based; level 2 emits "\outlinelevel1", and zero or negative
        // levels emit nothing.
        int level = plist.getInt(67108866);
        if (level > 0) {
            sb.append("\\outlinelevel").append(String.valueOf(level - 1));
        }

        int align = plist.getInt(67108867);

        // The alignment value is a direct array index and must lie within RtfCodes.ALIGNMENTS.
        sb.append(RtfCodes.ALIGNMENTS[align]);

        float spacing = plist.getFloat(67108868);
        if (spacing > 0) {
            // A negative \sl value asks RTF for exact line spacing, so only positive spacing is
            // written.
            sb.append("\\sl-").append(String.valueOf(Units.pointsToTwips(spacing)));
        }

        int firstLineIndent = plist.getInt(72351745);
        // Only positive first-line indents are emitted.
        if (firstLineIndent > 0)
            sb.append("\\fi").append(String.valueOf(firstLineIndent));


        BorderSide cell = cells[0];

        // When every side matches the first, one \box word covers all four; otherwise each
        // non-empty side uses its own keyword from BORDER_KEYWORDS.
        if (cell.sameAs(cells)) {
            if (!cell.isEmpty()) {
                sb.append(cell.toRtf("\\box"));
            }
        } else {
            for (int i = 0; i < cells.length; i++) {
                cell = cells[i];

                if (!cell.isEmpty()) {
                    sb.append(cell.toRtf(RtfCodes.BORDER_KEYWORDS[i]));
                }
            }
        }

        // Shading color is written as its color table index.
        if (plist.getBoolean(68157441)) {
            Color bg = plist.getColor(68157442);
            sb.append("\\cbpat").append(getColorIndex(bg));
        }
    }


    /**
     * Each spacing value is truncated to int; zero and negative results are skipped. For the first
     * two entries, with borderWidthsInSpacing on, a positive border width is added plus a gap (24
     * for style 10, else 12) when add_gap is true. Example: 100 + width 15 + gap 12 = 127.
     */
    void appendSpacing(StringBuffer sb, ParagraphFormat fmt, BorderSide cells[],
                       boolean add_gap) {

        float space[] = fmt.getValues();

        for (int i = 0; i < space.length; i++) {
            int value = (int) space[i];

            if (cells != null && i < 2 && ((RtfSettings) format).borderWidthsInSpacing) {
                int v = cells[i].getWidth();
                if (v > 0)
                    value += v + (add_gap ?
                            (cells[i].style == 10 ? 24 : 12) : 0);
            }

            if (value > 0)
                sb.append(RtfCodes.SPACING_KEYWORDS[i]).append(String.valueOf(value));
        }
    }


    int currentLine() {
        return lineBase + (linePart / 100);
    }


    /**
     * Shared by all instances and filled on first use by initStrings.
     */
    private static String[] strings;

    /**
     * Entry 0 gets the product name and version; unless the image block is in short form, entry 1
     * with product info follows after a space.
     */
    String getHeaderText() {

        if (strings == null)
            initStrings();

        StringBuffer sb = new StringBuffer();

        StringUtils.substitutePlaceholders(sb, strings[0], ArrayUtil.getProductName(),
                ArrayUtil.getVersion());


        if (!imageBlock.shortForm) {
            sb.append(' ');
            StringUtils.substitutePlaceholder(sb, strings[1], ArrayUtil.getProductInfo());
        }

        return sb.toString();
    }


    // Inserts a generated label, at most once every MIN_GAP lines.
    void writeListLabel(QueryContext wc) {

        // Nothing is written without items in the image block.
        if (imageBlock.count <= 0 || disabled)
            return;

        int lineno = currentLine();

        if ((labelCount == 0 || (lineno - lastLabelPos) >= MIN_GAP) &&
                (pendingLabels == 0 || (lineno - output.lastLabelLine) > MIN_GAP)) {

            if (strings == null)
                initStrings();

            String format_string;

            // The type chooses the string entry; types 2, 10 and 11 rebuild it from the image
            // block items, and other types use the entry as it is.
            int type = RtfCodes.LABEL_TYPES[labelIndex];
            format_string = strings[type];

            int length = imageBlock.count;


            switch (type) {

                case 2:

                    // Entry 3 replaces the entry when there is more than one item.
                    if (length > 1)
                        format_string = strings[3];

                    StringBuffer sb = new StringBuffer();

                    for (int j = 0; j < length; j++) {

                        int idx = imageBlock.items[j];

                        if (j > 0) {
                            sb.append(',').append(' ');
                        }

                        // Each item is formatted with entry 4 and two texts from the options,
                        // joined by ", ", and the list fills the chosen entry.
                        StringUtils.substitutePlaceholders(sb, strings[4],
                                options.getText(idx, 1567343815),
                                options.getText(idx, 969122858));
                    }

                    format_string = StringUtils.format(format_string, sb.toString());
                    break;


                case 10:

                    sb = new StringBuffer();

                    for (int j = 0; j < length; j++) {

                        int idx = imageBlock.items[j];

                        // Each item fills the entry itself, followed by a space, and the result
                        // ends with entry 12 for one item or 13 for several.
                        StringUtils.substitutePlaceholders(sb, format_string,
                                options.getText(idx, 969122858),
                                options.getText(idx, 562639851));

                        sb.append(' ');
                    }

                    sb.append(strings[length > 1 ? 13 : 12]);

                    format_string = sb.toString();

                    break;


                case 11:

                    sb = new StringBuffer();

                    for (int j = 0; j < length; j++) {

                        int idx = imageBlock.items[j];

                        // Same as type 10 but with a different second text per item.
                        StringUtils.substitutePlaceholders(sb, format_string,
                                options.getText(idx, 969122858),
                                options.getText(idx, -1702149941));

                        sb.append(' ');
                    }

                    sb.append(strings[length > 1 ? 13 : 12]);

                    format_string = sb.toString();

                    break;
            }


            // Newlines become spaces so the label stays one line before wrapping.
            format_string = format_string.replace('\n', ' ');

            // labelIndex wraps to 0 after the last label type.
            if (++labelIndex >= RtfCodes.LABEL_TYPES.length)
                labelIndex = 0;


            // While labels are pending, the template is always entry 16. Otherwise
            // options.randomInt chooses among LABEL_TEMPLATES.
            String template = StringUtils.removeChar(
                    (pendingLabels > 0 ? strings[16] :
                            strings[RtfCodes.LABEL_TEMPLATES[options.randomInt(
                                    RtfCodes.LABEL_TEMPLATES.length)]]), '\n');


            // The template receives the default color's index, the index of the font named by
            // entry 15 and the label text.
            String text = StringUtils.format(template,
                    new String[]{getColorIndex(defaultColor),
                            getFontIndex(strings[15]), format_string}
            );


            output.writeWrapped(wc, text, LINE_LIMIT);
            // After the first label, labelCount enforces the MIN_GAP distance for the following
            // ones.
            ++labelCount;


            // Both positions are recorded: the output's own marker and the writer's last label
            // line.
            output.lastLabelLine = lineno;
            lastLabelPos = lineno;

        }
    }


    // Unpacks the message table and the label color.
    private void initStrings() {

        // The byte table is decoded with the given key and split on '$' into trimmed entries;
        // entry 14 then supplies the label color.
        strings = StringUtils.splitTrimmedToArray(ArrayUtil.decodeString(encodedData,
                1517825425), '$');

        defaultColor = com.syrenix.ui.UiUtils.parseColor(strings[14], null);
    }


    /**
     * Set by initStrings and null until then; it is also null if parseColor cannot read entry 14.
     */
    private static Color defaultColor = null;


    /**
     * Input for ArrayUtil.decodeString in initStrings.
     */
    private static final byte[] encodedData = {
            0, 85, 75, -17, -19, 102, -2, -122, 78, 57, 20, -83,
            -117, 6, 63, -55, 118, -97, -32, -113, 52,
            -80, 51, 51, 14, 36, -61, 77, 125, -9, -27, -117, 120,
            104, -112, 55, 80, -60, -5, 30, 116, -86, -59, 19,
            18, 73, 48, 18, 6, 86, 95, -1, 76, -37, 105,
            111, -54, -50, 71, 81, -126, 119, -85, -26, -9,
            -18, 30, -88, 87, 65, 72, -15, -80, 56, -124,
            89, 85, 122, -38, 0, 6, -110, -51, 38, -53,
            93, -57, -92, 56, -35, 32, -117, -7, 7,
            -58, 44, 35, -101, -64, 31, -11, 58, 28, 80,
            44, 29, -54, 0, 39, -61, 124, 54,
            -67, -77, -29, 119, -29, 95, 108, 104,
            35, -47, -16, 17, -34, -20, -28, 74,
            -105, -75, 37, 87, 41, 52, -110, -5, -38,
            -105, -94, -36, -12, 3, 72, 92, -34,
            -9, -24, -48, 42, 12, 41, 96, -114,
            -25, 98, 115, -3, -125, -3, 50, -77,
            12, 57, 111, 127, -57, -92, -114, -82,
            104, -61, 55, -77, -25, 14, 102, -54,
            -114, 73, 18, 117, 78, -51, -11, -107,
            -73, 51, -115, -110, -97, -25, 34,
            -117, -67, -17, 85, -61, 32, -50, -113,
            -106, 30, -96, -81, -49, -82, -24, 59,
            -120, 30, -83, -91, 99, -24, 39, 48,
            -40, 35, 30, -71, -107, -68, -79,
            14, 14, -115, -57, -93, 48, -125, -73,
            -41, -83, -73, -80, 127, -104, -80,
            -93, -121, -36, -121, 120, -25, 83,
            -30, -100, 5, 36, -101, 5, 119, 70,
            21, -29, 66, -92, 14, -92, -64, 90,
            -119, -57, -72, 120, -117, 120, 47,
            20, 113, 6, -32, -117, -125, 20, 65,
            -23, -38, 82, 19, -45, -11, 41, 15,
            73, 79, -10, -71, 2, 39, -21, -127,
            -30, 73, 27, 125, -80, 38, 82, -127,
            -84, 93, -15, 94, -78, 123, -40, -98,
            82, 69, 37, -33, -114, 103, -12, 43,
            126, 69, 82, -74, -34, 103, -87, -74,
            46, 30, -19, 31, -17, 68, -45, -50,
            22, -106, -23, -32, -8, -105, 86, -45,
            -15, 98, 32, 11, 41, -65, -99, 78,
            101, -72, -1, -111, -72, 29, 50, 5, 85,
            -8, 59, -42, -33, -65, -90, 96, -49,
            -116, -112, 60, 126, -49, -102, 102,
            76, 100, 43, 15, -29, -28, 39, -116, -3,
            -115, 64, -58, 116, -35, 15, 45,
            20, 113, -70, 116, 50, -4, 36, 61, 28, -14,
            -118, -39, -116, 12, -105, 48, 66,
            85, 83, 111, -12, -95, 112, -34, 6,
            74, -12, -95, 62, 54, -88, 19, 44, 90,
            7, 73, 52, -123, 65, 56, 44, -43, 7,
            74, 82, 93, 61, 123, -77, 31, 5, -94, 43,
            113, -48, 81, 70, -104, -64, -41, 125,
            -66, -116, 1, -99, 26, -115, 9, 98, 25,
            -105, -122, 8, -116, 3, 35, -42, -102,
            8, 70, -113, 38, -11, -127, 32, -75, 71,
            -111, -88, 31, -117, -36, 48, -104, 113,
            1, 93, -120, -76, -105, -122, 8, -41,
            -73, 40, 82, -119, -127, 102, -118,
            -94, 70, 93, 92, 99, -55, -3, -74,
            -107, 46, 82, 33, -22, -34, 51, 17, -40, 76, -103, -19, -117, 7, 16,
            -15, -107, -125, 81, 37, 111, 38, 49,
            -32, -118, 27, -24, 7, -92, 94, 74, 113,
            86, 54, -4, -4, 54, -127, -121, 28, -12, 62,
            35, -52, 37, -10, -112, -55, 124, -31,
            22, -107, -24, 43, -87, 78, 78, -83, 33, -128, 28, 4, 3,
            48, -93, 70, -91, 90, 48, -37,
            107, 10, 2, -92, -126, -24, -88, 112,
            7, 83, -17, -92, 107, 83, -127, -25,
            53, -8, 78, 67, 45, 67, 97, -115, -57,
            84, -6, -50, -50, 84, 72, 78, -58, -33, 40, 118, 89,
            -128, 108, -15, 103, -1, 126, -24,
            -18, -58, -86, -12, 77, 87, 92, -79, -56,
            87, -36, -93, -97, -56, 72, 104, -121,
            -47, -72, 63, -16, -13, 100, 79, -82, 82,
            -37, 118, 19, -8, -89, -15, -17,
            -126, -128, -109, -92, -14, -77, 6, 88,
            -69, -35, -85, -58, -63, -22, -37,
            -31, 62, -123, 41, 122, 18, -74, 50,
            118, 40, 58, 97, 124, -106, -14, -40, 66,
            -85, 46, 46, 109, -74, -124, 56, -83, 104, -58, -79, 80,
            -52, 23, -29, -19, -6, 60, -16, 82, 30,
            95, 116, -39, -78, -9, -51, -64, 27, -10,
            -95, -80, -78, -68, -88, 106, -38, 70,
            -71, -109, 122, -37, 98, -101, -32, -71, 106, 11, -81, -13,
            20, -104, -94, -104, -72, -3, -36, 32, 26,
            8, 24, -13, -109, -66, 113, 109, 34,
            94, 30, 113, 89, 33, -56, -87, 7, 21,
            78, -16, 28, 24, 59, -58, 106, -12, 93,
            1, 90, 89, 86, -29, -118, 8, -80, 26, 113,
            92, 63, -80, -91, 69, 58, 111, -109,
            -104, -63, 119, -30, 64, 39, 95, 87, 110,
            35, -40, -29, 127, -83, -22, 58,
            1, 17, -122, 21, 67, -37, -56, -24, -58,
            -69, 26, -77, 3, 12, 14, -48, -1, 93,
            32, 29, 90, 12, -29, 77, 111, 78,
            47, -13, -67, 42, -114, -128, -37,
            -19, 40, -23, -68, -63, 102, -72, 80, 116, -126, 86,
            127, 85, 77, -72, -102, -46,
            107, 4, 108, -38, -34, 44, -29, -90, -86,
            95, 55, -56, -13, -34, 122, 89, -35, 6,
            -92, -47, -122, 40, -11, -90, -66, 74, 46,
            -62, 97
    };
}
