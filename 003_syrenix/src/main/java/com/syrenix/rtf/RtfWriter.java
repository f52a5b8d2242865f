/*
 * Generates RTF markup for a document's elements on top of ElementImageWriter. It registers fonts,
 * colors and list templates, and builds stylesheet entries, paragraph, border and spacing control
 * words, hyperlink fields and bookmarks. It also writes labels composed from a decoded template
 * table, spaced by the current output position. Most entry points return at once while disabled is
 * set, so that one flag mutes output. The methods share output, handler and settings; reset clears
 * the registers, border lists and label counters, while the decoded table and default color are
 * static and decoded once on first use.
 */
package com.syrenix.rtf;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.UiUtils;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.engine.ItemList;
import com.syrenix.engine.StringUtil;
import com.syrenix.element.FormatConstants;
import com.syrenix.element.SectionProperties;
import com.syrenix.element.Spacing;
import com.syrenix.generator.ByteSource;
import com.syrenix.generator.ChainLink;
import com.syrenix.generator.ElementImageWriter;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.OrderedItem;
import com.syrenix.generator.StepNode;
import com.syrenix.generator.TemplateGenerator;
import com.syrenix.generator.TextTarget;
import com.syrenix.generator.Target;
import com.syrenix.option.PropertyView;

import java.awt.Color;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

// RTF output writer
public final class RtfWriter extends ElementImageWriter {

    // generator configuration
    RtfGenerator settings;

    // register of font definitions
    RtfStyleTable styles  = new RtfStyleTable();

    // register of color definitions
    RtfColorTable     colors  = new RtfColorTable();

    // list definitions, written into the list and list override tables
    Vector            lists   = new Vector();

    // output stream
    RtfOutput  output;

    // true when instructed to ignore output
    boolean  disabled;

    // helper object
    RtfHelper  helper = new RtfHelper(this);

    /**
     * Emptied in reset together with cellBorders, rowBorders and tableBorders.
     */
    ItemList paragraphBorders = new ItemList();

    ItemList  cellBorders   = new ItemList();

    ItemList  rowBorders    = new ItemList();

    ItemList  tableBorders  = new ItemList();

    // style object taken from the current section
    OrderedItem listStyle   = null;

    // nesting depth counted by onBegin/onEnd
    private int groupDepth = 0;

    // set between onPrepare and onFinish
    private boolean inDisabledBlock = false;

    /**
     * Left null here; writeTo forwards to handler only once it has been assigned.
     */
    RtfState  fieldState    = null;

    // handler that receives writeTo calls
    RtfState          handler = null;

    // counters making up the current position
    int       sectionCount  = 0;

    /**
     * Counted in hundredths on top of sectionCount: currentPosition divides it by 100, so 250 adds
     * 2 and 99 adds nothing.
     */
    int       sectionOffset = 0;

    // non-zero: labels also keep a distance from the output's last label
    int     labelMode     = 0;

    // minimal distance between labels
    private static final int maxLabelGap  = 50;

    // gap passed to the output along with each label
    private static final int minLabelGap  = 200;

    // label counter
    private int pendingLabels = 0;

    // index of next label kind to produce
    private int labelIndex = 0;

    // position of the last written label
    private int lastLabelPos  = 0;

    //--------------------------------------------------------------------------
    // GENERATOR RUNTIME
    //--------------------------------------------------------------------------

    // constructor
    public RtfWriter(RtfDocument document) {
        // format comes from the base class and is cast to RtfGenerator, so a document whose format
        // is another type makes this constructor throw ClassCastException.
        super(document);
        settings = (RtfGenerator) format;
    }

    // initialize
    protected void reset() {
        // The base state is cleared first. output is dropped, so a stream has to be assigned again
        // before anything is written. groupDepth, inDisabledBlock, disabled and the two RtfState
        // references are not touched here.
        super.reset();
        styles.clear();
        colors.clear();
        lists.clear();
        output = null;
        labelMode = 0;
        pendingLabels = 0;
        labelIndex = 0;
        sectionCount = 0;
        sectionOffset = 0;
        lastLabelPos  = 0;
        paragraphBorders.clear();
        cellBorders.clear();
        rowBorders.clear();
        tableBorders.clear();
    }

    // background color of the current output state
    protected Color getBackgroundColor() {
        // Gives null when there is no output or no output state, so callers must accept a missing
        // background.
        return  (output != null && output.state != null)
              ? output.state.backgroundColor : null;
    }

    //--------------------------------------------------------------------------
    // LABEL ELEMENT HANDLING
    //--------------------------------------------------------------------------

    // generate a prefixed representation of a chain label to be used as an
    // RTF bookmark identifier
    String bookmarkName(ChainLink  label) {
        // Keeps the name when it holds only letters, digits and underscores, otherwise uses the
        // decimal index, then adds the prefix if the result does not start with a letter. Example:
        // "a-b" with index 7 gives prefix+"7", "x_1" stays as it is, and "2nd" gives prefix+"2nd".
        String  s = label.name;
        if (s != null && s.length() > 0) {
            // a non-null label, looks like a valid identifier ?
            int len = s.length();
            // On the first character outside the allowed set the whole name is replaced by the
            // index and the scan stops.
            for (int i = 0; i < len; i++) {
                char c = s.charAt(i);
                if (!(Character.isLetterOrDigit(c)) && c != '_') {
                    s = String.valueOf(label.index);
                    break;
                }
            }
            // add a prefix if it does not start with a letter
            if (!Character.isLetter(s.charAt(0)))
                s = settings.bookmarkPrefix + s;
        } else {
            // a numeric index
            s = settings.bookmarkPrefix + String.valueOf(label.index);
        }
        return  s;
    }

    // begin field markup
    void beginHyperlink(StringBuffer buffer, Target[] targets) {
        // Opens a HYPERLINK field up to its result text; the caller appends the visible text and
        // then calls endHyperlink, which closes the three groups left open here. Only the first
        // target is read, so targets must hold at least one element.
        if (disabled)
            return;

        Target  target = targets[0];
        buffer.append("{\\field{\\*\\fldinst{HYPERLINK");
        // Kind 0 links to a chain label through ByteSource, and kind 1 writes the text of a
        // TextTarget. Any other kind gives a field instruction with no target.
        switch (target.getKind()) {
            case 0 :
                ChainLink link = ((ByteSource) target).operand;
                // The platform separator character is turned into '/' in the quoted path.
                String  name = resolvePath(link.path);
                if (name.length() > 0)
                    buffer.append(" \"").append(
                        name.replace(File.separatorChar, '/')).append('"');

                // add the bookmark unless an external file is linked as a whole
                if (!link.external || name.length() == 0) {
                    // The \\l switch names a bookmark built by bookmarkName, the same naming
                    // onElement uses. It is written for internal links and for external links
                    // whose resolved path is empty.
                    buffer.append(" \\\\l\"");
                    buffer.append(bookmarkName(link)).append('"');
                }
                break;
            case 1 :
                // Backslashes become forward slashes before the percent-encoding below.
                name = ((TextTarget) target).text.replace('\\', '/');
                // Quotes and braces are percent-encoded so they cannot end the quoted target or
                // unbalance RTF groups.
                name = name.replace("\"", "%22").replace("{", "%7B").replace("}", "%7D");
                buffer.append(" \"").append(name).append('"');
                break;
            default :
                break;
        }
        // Two of the three groups opened above are closed; fldrslt and an inner group stay open
        // for the link text.
        buffer.append("}}{\\fldrslt{");
    }

    // end field markup
    void endHyperlink(StringBuffer buffer) {
        // Closes the inner result group, fldrslt and the field. Like beginHyperlink it writes
        // nothing while disabled, so the pair stays balanced only if disabled does not change
        // between the two calls.
        if (!disabled)
            buffer.append("}}}");
    }

    // associate current section with a style
    protected void setSection(TemplateGenerator section) {
        // The base state is updated first; a null section keeps the previous listStyle.
        super.setSection(section);
        if (section != null) {
            // The object stored under this key in the section instance must be an OrderedItem, or
            // the cast throws.
            listStyle = (OrderedItem) section.getInstance().getObject(
                220266497);
        }
    }

    // add bookmarks for used labels
    public void onElement(StepNode node, ChainLink[] labels) {
        // Nothing is written when disabled or when bookmarks are switched off in the settings.
        if (disabled || !settings.useBookmarks)
            return;
        StringBuffer  buffer = new StringBuffer();

        // output as interleaving bookmark starts and ends
        for (int i = 0; i < labels.length; i++) {
            // Each label gets a start and an end written side by side with the same name in both
            // %1% slots, so the bookmark marks a point rather than a range.
            String s  = bookmarkName(labels[i]);
            StringUtil.appendFormat(buffer,
                "{\\*\\bkmkstart %1%}{\\*\\bkmkend %1%}", s);
        }

        // An empty labels array leaves the buffer empty, so nothing is written.
        if (buffer.length() > 0) {
            // For node type 8 with an active output state the markup joins that state's text;
            // otherwise it goes straight to the stream. output must be set here.
            if (node.getType() == 8 && output.state != null)
                output.state.addText(buffer.toString());
            else
                output.write(buffer.toString());
        }
    }

    // enter a nested group
    protected void onBegin() {
        // Paired with onEnd; while disabled neither call changes the depth.
        if (!disabled)
            ++groupDepth;
    }

    // leave a nested group
    protected void onEnd() {
        // The depth never drops below zero, so an unmatched onEnd is ignored.
        if (!disabled && groupDepth > 0)
            --groupDepth;
    }

    // true while inside a nested group
    protected boolean isSkipped() {
        // Gives false whenever disabled, whatever the depth.
        return !disabled && groupDepth > 0;
    }

    // forward flag to base tag handler
    protected void onFlagChanged( boolean set) {
        // output must be non-null whenever this runs with disabled unset; the flag is dropped if
        // there is no base handler.
        if (!disabled && output.baseHandler != null)
            output.baseHandler.setPendingFlag(set);
    }

    /**
     * Sets the flag read by isSpecialOutput and cleared by onFinish. Calls do not nest: one
     * onFinish ends any number of onPrepare calls.
     */
    protected void onPrepare() {
        if (!disabled) {
            inDisabledBlock = true;
        }
    }

    protected void onFinish() {
        if (!disabled) {
            inDisabledBlock = false;
        }
    }

    // true between onPrepare and onFinish
    protected boolean isSpecialOutput() {
        // Also false while disabled, even if the flag was set before disabling.
        return !disabled && inDisabledBlock;
    }

    // pass the context to the current handler
    void writeTo(GeneratorContext context) {
        // Nothing happens until a handler has been assigned.
        if (!disabled && handler != null)
            handler.write(context);
    }

    //--------------------------------------------------------------------------
    // OUTPUT UTILITIES
    //--------------------------------------------------------------------------

    // return an index that represents a font in registers
    String fontIndex(String name) {
        // Looks the font up in styles and returns its family number as text, for use in templates
        // and after \\f.
        return String.valueOf(styles.getFont(name).family);
    }

    // return a RTF control sequence that sets to active a font
    String fontCode(String fontName) {
        // Same lookup as fontIndex with \\f in front; family 3, for example, gives \\f3.
        FontEntry entry = styles.getFont(fontName);
        return "\\f" + String.valueOf(entry.family);
    }

    // return a RTF control sequence that sets current style to default font
    String defaultFontCode() {
        // Uses the style table's default font entry instead of a named one.
        FontEntry entry = styles.getDefaultFont();
        return "\\f" + String.valueOf(entry.family);
    }

    /**
     * The color's table index as text, as used after \\cbpat and as the first label frame
     * argument.
     */
    String colorIndex(Color color) {
        return String.valueOf(colors.getEntry(color).index);
    }

    // return definition string for a stylesheet entry (paragraph or character)
    String styleDefinition(OrderedItem style) {
        // Builds one stylesheet group. Paragraph styles open with { and an optional \\sN,
        // character styles with {\\*\\csN, and both end with a space, the display name and ;}.
        SectionProperties properties = style.getProperties();
        StringBuffer buffer = new StringBuffer();
        switch (style.getType()) {

            case RtfConstants.TYPE_PARAGRAPH :
                buffer.append('{');
                // Order 0 writes no \\s number.
                if (style.order > 0)
                    buffer.append("\\s").append(String.valueOf(style.order));

                // paragraph borders, spacing and properties
                RtfBorder[]  borders =
                    cellBorderArray(null, properties);
                // Spacing.INSTANCE is shared, so this load replaces the border-group values that
                // cellBorderArray loaded just before. Those values were already passed to the
                // borders as ints, and that order keeps both sets correct.
                Spacing.INSTANCE.load(properties, FormatConstants.paragraphGroup);
                // obtain is false here, so the border space is added to the indents without the
                // extra 12 or 24 twips.
                writeSpacing(buffer, Spacing.INSTANCE, borders,
                    false);
                writeParagraphProperties(buffer, properties, borders);

                // \\itap0 sets the style's table nesting level to zero.
                buffer.append("\\itap0");
                RtfHelper.writeProperties(buffer, this, properties);
                // Unlinked paragraph styles are based on style 0; linked ones write no \\sbasedon.
                if (!style.isLinked()) {
                    StringUtil.appendFormat(buffer,
                        "\\sbasedon%1%", String.valueOf(0));
                }
                break;

            case RtfConstants.TYPE_CHARACTER :
                StringUtil.appendFormat(buffer,
                    "{\\*\\cs%1%", String.valueOf(style.order));
                // A linked character style writes neither its properties nor \\sbasedon; unlinked
                // ones are based on style 10.
                if (!style.isLinked()) {
                    RtfHelper.writeProperties(buffer, this, properties);
                    StringUtil.appendFormat(buffer,
                        "\\sbasedon%1%", String.valueOf(10));
                }
                // \\additive marks the character style as applied on top of the paragraph's
                // formatting.
                buffer.append("\\additive");
                break;
        }
        buffer.append(' ').append(style.displayName);
        buffer.append(";}");
        return  buffer.toString();
    }

    // write list and override tables
    void writeListTables(GeneratorContext context) {
        // With no registered lists neither table is written, so documents without lists carry no
        // empty tables.
        if (lists.isEmpty())
            return;

        // list table
        context.writeRaw("{\\*\\listtable");
        Enumeration en = lists.elements();
        while (en.hasMoreElements()) {
            context.writeRaw(
                ((RtfListTemplate) en.nextElement()).toListTable());
        }
        context.writeRaw("}");

        // override table
        context.writeRaw("{\\*\\listoverridetable");
        // The second pass walks the same vector in the same order, so the override entries follow
        // the order of the list table.
        en = lists.elements();
        while (en.hasMoreElements()) {
            context.writeRaw(
                ((RtfListTemplate) en.nextElement()).toOverrideTable());
        }
        context.writeRaw("}");
    }


    // fill border array with data from style
    RtfBorder[]  borderArray(RtfBorder[] borders,
            int[] sides, PropertyView view) {

        // initialize
        if (borders == null) {
            // Without an array one RtfBorder is created per side. A passed array is reused and
            // must be at least sides.length long.
            borders = new RtfBorder[sides.length];
            for (int i = borders.length; --i >= 0; )
                borders[i] = new RtfBorder();
        }

        // Border i is set up for side sides[i]; sides {2, 3}, for example, fills borders[0] with
        // side 2 and borders[1] with side 3.
        for (int i = sides.length; --i >= 0; )
            borders[i].init(this, sides[i], view);
        return  borders;
    }

    // fill border array with data from style
    RtfBorder[]  cellBorderArray(RtfBorder[] borders, PropertyView view) {

        // spacing values of the four sides
        Spacing.INSTANCE.load(view, FormatConstants.borderGroup);
        // The four side values are read right after the load, before anything else reloads the
        // shared Spacing.INSTANCE.
        float[] spacing = Spacing.INSTANCE.getValues();

        // background color for object
        Color color   = (!view.has(68157441))
                        ? null
                        : view.getColor(68157442);

        // initialize
        if (borders == null) {
            // A passed array must hold at least four borders, since sides 0 to 3 are filled in
            // left, right, top, bottom order to match BORDER_SIDE_TAGS. All four sides get the
            // same color, which is null unless the view has key 68157441.
            borders = new RtfBorder[4];
            for (int i = 4; --i >= 0; )
                borders[i] = new RtfBorder();
        }

        // fill data
        for (int i = 0; i < 4; i++)
            borders[i].init(this, i, view, (int) spacing[i], color);
        return  borders;
    }

    // output paragraph properties (incl. border/shading)
    void writeParagraphProperties(StringBuffer buffer,
            PropertyView properties, RtfBorder[] borders) {
        // Each of these property keys adds its control word only when present. Widow control
        // always writes one of its two words.
        if (properties.has(73400322))
            buffer.append(RtfConstants.KEEP_TAG);

        if (properties.has(73400323))
            buffer.append(RtfConstants.KEEP_NEXT_TAG);

        buffer.append(properties.has(73400321)
            ? "\\widctlpar" : "\\nowidctlpar");

        if (properties.has(73400324))
            buffer.append(RtfConstants.PAGE_BREAK_BEFORE_TAG);

        // paragraph style index
        if (settings.includeParStyles) {
            // A style number is written only when the settings include paragraph styles and the
            // style's order is non-zero.
            OrderedItem style = (OrderedItem)
                properties.getObject(50331648);
            if (style != null && style.order != 0)
                buffer.append("\\s").append(String.valueOf(style.order));
        }

        // outline level (0 = none)
        int level = properties.getInt(67108866);
        // The stored level is one-based with 0 for none, while \\outlinelevel counts from zero, so
        // a stored 1 writes \\outlinelevel0.
        if (level > 0)
            buffer.append("\\outlinelevel").append(String.valueOf(level - 1));

        int alignment = properties.getInt(67108867);
        // The alignment indexes ALIGNMENTS, so only 0, 1 and 2 (left, centre, right) are valid;
        // any other value throws ArrayIndexOutOfBoundsException.
        buffer.append(RtfConstants.ALIGNMENTS[alignment]);
        // A positive height is converted to twips and written after \\sl with a minus sign, which
        // RTF reads as exact line spacing; zero or negative heights write nothing.
        float lineHeight = properties.getFloat(67108868);

        // exact line height
        if (lineHeight > 0)
            buffer.append("\\sl-").append(
                String.valueOf(MeasureUnit.pointsToTwips(lineHeight)));

        // first-line indent
        int firstIndent = properties.getInt(72351745);
        // Only non-zero indents are written; a negative value gives a hanging indent.
        if (firstIndent != 0)
            buffer.append("\\fi").append(String.valueOf(firstIndent));

        // put border sides on
        RtfBorder first  = borders[0];
        // When all sides match, one \\box border replaces four side borders, and a uniform empty
        // border writes nothing. Otherwise each non-empty side gets its own tag. borders must hold
        // at least one entry.
        if (first.isUniform(borders)) {
            if (!first.isNone()) { // skip no-border
                buffer.append(first.toRtf("\\box"));
            }
        } else {
            for (int i = 0; i < borders.length; i++) {
                RtfBorder  border = borders[i];
                if (!border.isNone()) { // skip no-border
                    buffer.append(border.toRtf(
                        RtfConstants.BORDER_SIDE_TAGS[i]));
                }
            }
        }

        // put paragraph shading on
        if (properties.has(68157441)) {
            // The shading color is looked up through colorIndex and referenced by \\cbpat.
            Color color   = properties.getColor(68157442);
            buffer.append("\\cbpat").append(colorIndex(color));
        }
    }

    // put spacing, widened by the left/right border space when configured
    void writeSpacing(StringBuffer buffer,
            Spacing spacing, RtfBorder[]  borders, boolean obtain) {

        // The values map in order to \\li, \\ri, \\sb and \\sa, and results of zero or less are
        // skipped. Values beyond the fourth have no tag.
        float[] offsets = spacing.getValues();
        for (int i = 0; i < offsets.length; i++) {
            int n = (int) offsets[i];
            // Only the first two values, the left and right indents, are widened, and only when
            // borders exist and the settings ask for Word tuning.
            if (borders != null && i < 2 && ((RtfGenerator) format).tuneForMsWord)
            {
                // Example: indent 100 with border space 40 gives 140. With obtain set it gives
                // 152, or 164 when the border type is 10.
                int space = borders[i].getSpace();
                if (space > 0)
                    n += (space) + (obtain ?
                        ((borders[i].type == 10)
                            ? 24 : 12) : 0);
            }
            if (n > 0)
                buffer.append(RtfConstants.SPACING_TAGS[i]).append(String.valueOf(n));
        }
    }

    // return the current output position
    int currentPosition() {
        // Integer division drops the remainder, so sectionCount 3 with sectionOffset 250 gives
        // position 5.
        return  sectionCount + sectionOffset / 100;
    }

    /**
     * Decoded once by initTables and shared by all instances; defaultColor is parsed from the
     * COLOR_TEMPLATE entry.
     */
    private static String[] labelNames;
    static private Color    defaultColor;

    // format the first decoded template with runtime values
    String buildHeader() {
        // Fills the HEADER_TEMPLATE entry with the product name, version and build from ArrayUtil,
        // decoding the table on first use.
        if (labelNames == null)
            initTables();
        return  StringUtil.format(
            labelNames[RtfConstants.HEADER_TEMPLATE], ArrayUtil.getProductName(),
            ArrayUtil.getVersion(), ArrayUtil.getBuild());
    }

    // compose and write a label into text stream
    void  writePendingLabel(GeneratorContext context) {
        // Returns early when part.count is zero or less, or when output is disabled.
        if (part.count <= 0 || disabled)
            return;
        // Once a label has been written, the next is skipped until the position is at least 50
        // past the last one. Example: last label at 120, so 160 is skipped and 170 is written.
        // With labelMode set, the position must also be more than 50 past the output's lastPos.
        int pos = currentPosition();

        // keep a distance from the previous label
        if (pendingLabels != 0 && pos - lastLabelPos < maxLabelGap)
            return;

        // keep a distance from the output's last label position
        if (labelMode != 0 && pos - output.lastPos <= maxLabelGap)
            return;

        if (labelNames == null)
            initTables();

        // t starts as the template for the current kind. Kinds 1, 9 and 10 rebuild it from part's
        // indices below, and the other kinds use it unchanged.
        String t = labelNames[RtfConstants.LABEL_KINDS[labelIndex]];

        // compose label with current kind
        int numb  = part.count;
        switch (RtfConstants.LABEL_KINDS[labelIndex]) {
            case 1 :
                // More than one index switches to the PAIR_TEMPLATE entry.
                if (numb > 1)
                    t = labelNames[RtfConstants.PAIR_TEMPLATE];
                StringBuffer  items = new StringBuffer();
                for (int i = 0; i < numb; i++) {
                    int index = part.indices[i];
                    if (i > 0) { // write a comma-space delimiter
                        items.append(',').append(' ');
                    }
                    // Each index is formatted through RtfRandom.encode with two different keys.
                    // The pieces are joined with ", " and the joined list fills the template's
                    // placeholder.
                    StringUtil.appendFormat(items,
                        labelNames[RtfConstants.ITEM_TEMPLATE],
                        RtfRandom.encode(index, 1567343815),
                        RtfRandom.encode(index, 969122858));
                }
                t = StringUtil.fillPlaceholder(t, items.toString());
                break;

            // Formats the template once per index, each followed by a space, then appends the
            // footer entry chosen by whether there is more than one index.
            case 9 :
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < numb; i++) {
                    int index = part.indices[i];
                    StringUtil.appendFormat(buffer, t,
                        RtfRandom.encode(index, 969122858),
                        RtfRandom.encode(index, 562639851));
                    buffer.append(' ');
                }
                buffer.append(labelNames[
                    (numb > 1) ? RtfConstants.MULTI_FOOTER_TEMPLATE : RtfConstants.FOOTER_TEMPLATE]);
                t = buffer.toString();
                break;

            // Same as kind 9 but with a different key for the second encoding.
            case 10 :
                buffer = new StringBuffer();
                for (int i = 0; i < numb; i++) {
                    int index = part.indices[i];
                    StringUtil.appendFormat(buffer, t,
                        RtfRandom.encode(index, 969122858),
                        RtfRandom.encode(index, -1702149941));
                    buffer.append(' ');
                }
                buffer.append(labelNames[
                    (numb > 1) ? RtfConstants.MULTI_FOOTER_TEMPLATE : RtfConstants.FOOTER_TEMPLATE]);
                t = buffer.toString();
                break;
        }

        // replace line feeds with spaces
        t = t.replace('\n', ' ');

        // move to next label kind for future labels
        ++labelIndex;
        // labelIndex cycles through the eight LABEL_KINDS entries, so the ninth label uses the
        // first kind again.
        if (labelIndex >= RtfConstants.LABEL_KINDS.length)
            labelIndex = 0;

        // frame the label text
        String frameType = (labelMode > 0)
            ? labelNames[RtfConstants.NUMBER_TEMPLATE] : labelNames[RtfConstants.LABEL_INDEXES[
                RtfRandom.nextIndex(RtfConstants.LABEL_INDEXES.length)]];
        // With labelMode positive the NUMBER_TEMPLATE frame is used; otherwise one of the three
        // LABEL_INDEXES frames is picked at random. The frame, with line feeds stripped, gets the
        // default color index, the label font index and the label text as its three arguments.
        String txt = StringUtil.fillArgs(StringUtil.stripChar(frameType, '\n'),
                        new String[] {
                        colorIndex(defaultColor),
                        fontIndex(labelNames[RtfConstants.LABEL_FONT]),
                        t});

        // minLabelGap, 200, is passed along with the label text.
        output.write(context, txt, minLabelGap);

        // pendingLabels only needs to be non-zero to turn on the distance check above. Both
        // position fields record this label's position for the next check.
        ++pendingLabels;
        output.lastPos  = pos;
        lastLabelPos    = pos;
    }

    // decode the label string table
    private void initTables() {
        // The byte table is decoded with a fixed key and split on '$' into the entries that the
        // template constants index; the COLOR_TEMPLATE entry is then parsed into defaultColor.
        labelNames = StringUtil.split(
            ArrayUtil.decodeString(encodedLabels, 1517825425), '$');
        defaultColor = UiUtils.parseColor(
            labelNames[RtfConstants.COLOR_TEMPLATE], null);
    }


    //--------------------------------------------------------------------------
    // LABEL COMPOSITION TEMPLATES
    //--------------------------------------------------------------------------

    private static final byte[]  encodedLabels = {0, -23, -128, -51, 120, -36, 53, -101, 27, -127, -25, -125, 122, -35, -20, 77, 87,
            -40, -113, 53, -1, 51, -73, -90, -105, 73, -4, 80, -3, 30, 25, 111, 5, -101, -78, 58, 100, -78, -47, 72,
            104, 59, 126, 29, 104, -71, 44, 7, 86, 78, 10, 10, -49, -19, 3, -79, -117, 100, -37, 102, 102, 30, 105, 23,
            -13, -83, -120, 71, -100, -12, -11, 90, 122, -59, -42, -52, 19, -54, -119, -126, 81, -36, -108, -86, -41,
            -13, -25, -126, 81, 100, -28, -87, -84, -69, 13, -114, 0, 74, -14, -38, -21, 26, 28, 125, 7, 9, 119, 21,
            -125, -26, -84, -50, 79, -34, -29, -18, -48, 40, 36, -27, -128, -17, -19, 93, -2, 121, 32, -8, 90, -35,
            -128, -2, -123, 29, 91, 40, 124, 76, 65, 59, 107, 6, 54, 123, 126, 124, 102, 61, -124, -127, 6, 101, 42,
            116, -93, -20, 111, -50, 108, -84, 95, -103, 48, -69, -84, -105, 87, -52, 88, 0, 14, -81, -100, 99, 125,
            -73, 73, -123, 65, -47, 76, 29, 65, -52, -16, -63, -82, 34, 112, 70, 84, 23, -77, 83, -83, -24, 64, 105,
            126, -62, -126, -43, -120, 39, 35, 107, -33, -60, -126, 97, -90, 87, 57, -6, -113, 48, 16, -113, -99, -125,
            0, -112, -14, -108, 101, 12, -88, -23, 113, -36, 64, -45, 24, -14, 16, -72, 22, -12, -96, 97, 120, 66, 97,
            47, 115, -117, -28, -62, -117, 5, -9, 6, 94, 117, -118, -64, 106, -5, -54, 90, -119, -57, -8, 120, -105,
            -120, 46, 20, 113, 14, -126, 1, -6, -48, -41, -80, -42, 119, -34, 82, 27, 39, 112, 62, -63, -3, -122, 56,
            108, 38, -57, 49, -113, -23, 88, -60, 29, 77, 124, -70, -84, -128, 114, 35, 8, -127, -15, -40, 108, -102,
            -82, 50, 72, -96, 89, -88, 29, 42, -29, 106, -85, 76, 51, -2, -125, -15, -61, 66, 105, 120, -12, -9, -118,
            -70, -6, 127, 97, -35, 46, -14, -96, 27, -56, 28, -119, 121, -14, 12, 0, 82, -34, 97, -48, -3, -13, 46, 72,
            -83, -49, -60, -4, 40, 119, -11, 61, -94, 74, 39, -52, 48, 19, -88, 123, -4, 61, -95, 23, -122, -40, 126,
            20, -8, -70, 101, -62, 73, -30, 54, 121, 5, -8, 99, -30, 89, -28, 111, 43, 120, 25, 116, -7, 101, -118, -4,
            70, -103, 67, -69, 36, 108, -112, -78, 35, 28, 108, 74, 100, -59, 45, -18, -66, 8, 10, -39, 110, 58, -118,
            85, 116, 57, -102, 32, 110, 7, 63, 80, -36, 22, -14, 122, 39, -81, -117, -48, -117, 19, 19, -10, 123, 104,
            119, -65, -71, -105, -98, 24, 26, -115, -3, 92, -77, -118, 54, 62, 31, 127, -66, -10, -128, 20, 54, 90, -80,
            31, 5, -80, -3, -64, 11, 14, 34, -77, 94, -94, 104, 22, 103, -78, -93, -126, -127, -47, 4, 82, 11, -118, 8,
            -120, 3, -108, -65, -19, -58, -110, 108, -124, -21, 91, -77, -75, 63, 72, -118, -41, 77, 98, 42, -47, 44,
            -14, -34, -17, -26, 78, -26, 10, 46, -56, 6, -92, 92, 74, 113, 86, 54, -118, -115, -34, 29, -122, 80, 91,
            -110, -50, 39, 120, -66, -25, -126, 116, -73, -93, 83, 45, 33, 38, -20, -32, 66, -2, -127, 71, 28, 23, -111,
            -97, 67, 94, -37, -60, 50, 88, -19, 88, -42, -57, 80, -49, -44, -70, 18, 42, -26, -124, 51, -114, 30, 71,
            -119, 123, 53, -11, 7, 38, -94, -115, 98, 79, 67, -35, 64, -49, 108, -3, -126, -19, 116, 51, 101, 122, -86,
            -115, 26, 120, -31, -44, -56, 69, 20, 19, 32, 63, 35, 101, -29, 94, 115, -121, -91, -102, 113, -121, -43,
            -80, 63, -16, -13, -100, 79, -82, -110, -38, 118, 99, -8, -92, 61, -41, -110, -46, 126, 5, 82, 24, 42, -3,
            117, -93, -97, -65, -97, 126, 91, 30, 36, -63, 118, 121, -47, -125, -6, 65, 41, 13, 103, 120, -11, -116, 89,
            -84, 28, 109, -13, -45, -11, 13, 123, 46, 80, -27, -17, -10, 63, -1, -61, 67, 84, 76, -13, -46, 31, -62,
            -75, 106, -41, 40, 45, -15, 70, -30, -21, -9, -47, 84, 112, 87, 92, -3, 103, 86, -112, -61, -104, 125, 64,
            -73, -38, 33, 47, -123, 17, 120, 82, -99, 74, -41, -95, 30, 95, -6, -74, -121, 17, 78, -53, 123, -127, 115,
            -60, -112, -83, 26, -72, -14, -32, -94, -21, 83, 22, -2, 116, 76, -62, 25, 31, 22, -90, -5, -120, -84, 99,
            -92, 93, 74, 77, 79, -69, -39, 84, -127, -62, -20, -69, 39, 65, 13, -121, -22, 2, 31, 64, -97, -93, -122,
            84, -27, -33, 25, 91, 102, 28, 90, -87, 5, -36, 35, -21, 87, 23, 122, 9, 5, 28, 78, 77, 10, 120, -83, -97,
            111, 86, -38, 126, -13, 17, 117, -47, 81, -14, -35, -85, -79, 110, -22, -52, 9, 51, -67, -21, 0, 114, -115,
            47, -82, 65, 23, 89, 3, -15, 98, -97, -121, 88, -50, 78, -9, 90, -25, -123, 111, 34, -109, 4, -110, -90, 88,
            78, 8, -22, 125, -47, -61, 82, -80, -19, 4, -36, -66, -89, -34, -63, 86};

}
