/*
 * HTML output format: declares the options users edit, copies the chosen values into fields before
 * generation, and builds the documents and element handlers that write the markup. createWriter
 * defines the options, configure and onBeforeWrite keep dependent rows enabled or cleared,
 * finishOutput reads them back under the same keys, and createGenerator loads the pattern files
 * those fields name before returning the root HtmlDocument. Factory hooks give the base class its
 * HTML handlers, while escapeText and the static helpers build escaped text, CSS declarations and
 * tag fragments shared by those handlers.
 */
package com.syrenix.html;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.generator.HtmlOutputFormat;
import com.syrenix.element.Margins;
import com.syrenix.render.AbstractElementGenerator;
import com.syrenix.render.AbstractGenerator;
import com.syrenix.render.BaseOutputFormat;
import com.syrenix.render.ConditionalNode;
import com.syrenix.render.ExpressionAction;
import com.syrenix.render.GenerationSession;
import com.syrenix.render.GroupLayoutNode;
import com.syrenix.ui.StringUtils;
import com.syrenix.ui.UiUtils;
import com.syrenix.inspector.ParamRow;
import com.syrenix.inspector.PropertyEvent;
import com.syrenix.inspector.PropertyTable;
import com.syrenix.option.settings.Attribute;
import com.syrenix.option.settings.Form;
import com.syrenix.option.settings.Option;
import com.syrenix.settings.ConfigEntry;

import java.awt.Color;
import java.io.IOException;

public final class HtmlGenerator extends BaseOutputFormat implements HtmlOutputFormat {

    /**
     * Group prefixes passed to addNamedEntries in createWriter.
     */
    private static final String[] optionKeys = {"html.output", "html.text"};

    boolean addCharset = false;
    boolean addMarkOfTheWeb = false;
    private String documentPatternFile = null;
    /**
     * Loaded in createGenerator when a path is set, cleared otherwise.
     */
    PatternFile documentPattern = new PatternFile(0);
    boolean generateCSSFile = true;
    private String cssPatternFile = null;
    /**
     * Loaded only when a CSS file is generated and its pattern path is set.
     */
    PatternFile cssPattern = new PatternFile(1);
    boolean fixedFontSizes = false;
    float baseFontSize;
    /**
     * Set back to 0 by reset.
     */
    int sequenceNumber = 0;

    public HtmlGenerator(SyreNixEngine reportEngine) {
        super(reportEngine);

        pageRefsEnabled = true;
        stockSectionsLoaded = true;
        closed = true;
        paginated = true;
        pageCount = 0;
        outputName = "GIF";
    }

    protected void reset() {
        super.reset();
        sequenceNumber = 0;
    }

    public String getName() {
        return "HTML";
    }

    public String getFileExtension() {
        return "text/html";
    }

    /**
     * The MIME type, the same string getFileExtension gives.
     */
    public String getMimeType() {
        return getFileExtension();
    }

    /**
     * The option keys here must match those read in finishOutput and checked in
     * applyCssFileOptions, applyFontSizeOptions and onBeforeWrite; renaming one side alone breaks
     * the link.
     */
    protected Form createWriter() {
        Form w = new Form();

        // Output Options
        Option e = new Option("html.output.encoding", 1);
        // Choices come from getSupportedEncodings, with detectDefaultEncoding as the preset value.
        e.applyOption(new Attribute(3, getSupportedEncodings()));
        e.setValue(detectDefaultEncoding());
        w.addItem(e);
        w.addItem(new Option("html.output.addCharset", 5));
        w.addItem(new Option("html.output.addMarkOfTheWeb", 5));
        w.addItem(new Option("html.output.noTimeStamp", 5));

        // Document template
        Option b = new Option("html.output.documentPatternFile", 9);
        b.setFlag(8192, true);
        // The file filter entries limit the pattern chooser to .html and .htm files.
        b.applyOption(new Attribute(5, new ConfigEntry[]{
                new ConfigEntry("file_filter_exts", "html;htm"),
                new ConfigEntry("file_filter_description", "HTML Files (*.htm;*.html)")
        }));
        w.addItem(b);

        // CSS file
        b = new Option("html.output.generateCSSFile", 5);
        // Preset to true, matching the generateCSSFile field default.
        b.setBooleanValue(true);
        b.setEnabled(true);
        b.setDisplayType(0);
        w.addItem(b);

        b = new Option("html.output.generateCSSFile.patternFile", 9);
        b.setFlag(8192, true);
        b.applyOption(new Attribute(5, new ConfigEntry[]{
                new ConfigEntry("file_filter_exts", "css"),
                new ConfigEntry("file_filter_description", "Style Sheet Files (*.css)")
        }));
        w.addItem(b);

        b = new Option("html.output.fixedFontSizes", 5);
        b.setEnabled(true);
        b.setDisplayType(0);
        w.addItem(b);

        b = new Option("html.output.fixedFontSizes.baseSize", 3, 1);
        // Base font size preset to 10.
        b.setIntValue(10);
        w.addItem(b);


        // Allow arbitrary HTML in Text objects
        w.addItem(new Option("html.text.renderEmbeddedHTML", 5, Option.VALUE_TRUE));
        // finishOutput stores this option in debugMode.
        w.addItem(new Option("html.text.renderLineBreaks", 5));

        // Option groups
        w.addNamedEntries(optionKeys);

        return w;
    }

    /**
     * Must run before createGenerator, which relies on these fields; trimToNull turns a blank path
     * into null, so the matching pattern is cleared.
     */
    protected void finishOutput() {
        setEncoding(writer.getString("html.output.encoding"));
        addCharset = writer.getBoolean("html.output.addCharset");
        addMarkOfTheWeb = writer.getBoolean("html.output.addMarkOfTheWeb");
        skipHeader = writer.getBoolean("html.output.noTimeStamp");

        documentPatternFile = StringUtils.trimToNull(writer.getString("html.output.documentPatternFile"));
        generateCSSFile = writer.getBoolean("html.output.generateCSSFile");
        cssPatternFile = StringUtils.trimToNull(writer.getString("html.output.generateCSSFile.patternFile"));
        fixedFontSizes = writer.getBoolean("html.output.fixedFontSizes");
        baseFontSize = writer.getFloat("html.output.fixedFontSizes.baseSize");

        renderEmbeddedHtml = writer.getBoolean("html.text.renderEmbeddedHTML");
        debugMode = writer.getBoolean("html.text.renderLineBreaks");
    }

    private void applyCssFileOptions(PropertyTable box) {
        ParamRow row = box.getPropertyByName("html.output.generateCSSFile.patternFile");
        // The CSS pattern path is editable only while CSS file generation is on.
        row.setEnabled(box.getBooleanValue("html.output.generateCSSFile"));
        row.notifyRowChanged();
    }

    private void applyFontSizeOptions(PropertyTable box) {
        ParamRow row = box.getPropertyByName("html.output.fixedFontSizes.baseSize");
        // A base size of zero or less is cleared to null, and the row is editable only with fixed
        // font sizes on.
        if (row.getFloat() <= 0) {
            row.setValueInternal(null);
        }
        row.setEnabled(box.getBooleanValue("html.output.fixedFontSizes"));
        row.notifyRowChanged();
    }

    /**
     * Applies both dependency rules once when the option table is set up.
     */
    protected void configure(PropertyTable box) {
        applyCssFileOptions(box);
        applyFontSizeOptions(box);
    }

    public void onBeforeWrite(PropertyEvent event) {
        String key = event.getName();
        // Only the controlling options and the base size trigger re-evaluation; other names pass
        // through.
        if (key == "html.output.generateCSSFile") {
            applyCssFileOptions(event.getOwner());
        } else if (key == "html.output.fixedFontSizes" || key == "html.output.fixedFontSizes.baseSize") {
            applyFontSizeOptions(event.getOwner());
        }
    }

    public Generator createGenerator() throws GeneratorException, IOException {
        // Patterns are loaded or cleared on every call, so no state remains from an earlier run.
        if (documentPatternFile != null) {
            documentPattern.loadFile(documentPatternFile);
        } else {
            documentPattern.clear();
        }

        if (generateCSSFile && cssPatternFile != null) {
            cssPattern.loadFile(cssPatternFile);
        } else {
            cssPattern.clear();
        }

        // The root document gets a null GenerationSession and key 0. Nested documents come from
        // createSection.
        return new HtmlDocument(null, this, 0);
    }

    protected AbstractGenerator createSection(GenerationSession r, int _key) {
        return new HtmlDocument(r, this, _key);
    }

    /**
     * Each hook returns this format's handler for the base class; the horizontal-rule handler
     * serves as the page style.
     */
    protected ExpressionAction createPageStyle() {
        return new HorizontalRuleHandler(this);
    }

    protected AbstractElementGenerator createSectionFactory() {
        return new HtmlContentWriter(this);
    }

    protected ConditionalNode createLinkSet() {
        return new HtmlTableWriter(this);
    }

    protected GroupLayoutNode createFontSet() {
        return new ListElement(this);
    }

    protected AbstractElementGenerator createNestedElementGenerator() {
        return new EscapingHtmlWriter(this);
    }

    // Conversion routines

    String escapeText(String s, int flags) {
        // Flag bits: 1 escapes & < > " as entities, 2 turns spaces into &nbsp;, 4 turns line
        // breaks into <BR>. For example, escapeText("a <b>\r\n", 5) gives "a &lt;b&gt;<BR>".
        boolean escapeMarkup = ((flags & 1) != 0);
        // Each flag bit is tested on its own, so any combination works.
        boolean escapeSpaces = ((flags & 2) != 0);
        boolean nl2br = ((flags & 4) != 0);

        StringBuffer buf = new StringBuffer();
        int n = s.length();
        char ch;
        for (int i = 0; i < n; ++i) {
            ch = s.charAt(i);
            switch (ch) {
                case '&' -> {
                    if (escapeMarkup) buf.append("&amp;");
                    else buf.append(ch);
                }
                case '<' -> {
                    if (escapeMarkup) buf.append("&lt;");
                    else buf.append(ch);
                }
                case '>' -> {
                    if (escapeMarkup) buf.append("&gt;");
                    else buf.append(ch);
                }
                case '"' -> {
                    if (escapeMarkup) buf.append("&quot;");
                    else buf.append(ch);
                }
                case ' ' -> {
                    if (escapeSpaces) buf.append("&nbsp;");
                    else buf.append(ch);
                }
                // Char 160 always becomes &nbsp;, whatever the flags.
                case (char) 160 -> buf.append("&nbsp;"); // non-breakable space
                case '\r' -> {
                    if (nl2br) {
                        // Each "\r\n", lone "\r" or lone "\n" gives one <BR>: "\r\r\n" gives two.
                        if (i + 1 >= n || s.charAt(i + 1) != '\n') {
                            buf.append("<BR>");
                        } else {
                            // consume both "\r" and "\n"
                            buf.append("<BR>");
                            ++i;
                        }
                    } else {
                        buf.append(ch);
                    }
                }
                case '\n' -> {
                    if (nl2br) buf.append("<BR>");
                    else buf.append(ch);
                }
                default -> {
                    // A non-ASCII character that canEncode rejects becomes a decimal reference,
                    // e.g. char 233 becomes "&#233;".
                    if (ch < 128 || canEncode(ch)) {
                        buf.append(ch);
                    } else {
                        buf.append("&#").append(Integer.toString(ch)).append(';');
                    }
                }
            }
        }

        return buf.toString();
    }

    // HTML building blocks

    static String colorToCss(Color color) {
        // Null maps to "black" as well as Color.black; any other color becomes a hex string.
        return (color == null || color.equals(Color.black))
                ? "black" : UiUtils.toHashHexString(color);
    }

    /**
     * Puts "; " between CSS declarations: only when the buffer already holds one.
     */
    static void appendSeparator(StringBuffer buffer) {
        if (buffer.length() > 0)
            buffer.append("; ");
    }

    static String topMarginSpacer(float marginSize) {
        // Builds an empty DIV whose only effect is its top margin in points.
        return StringUtils.format("<DIV STYLE=\"margin-top:%1%%2%\"></DIV>",
                StringUtils.floatToString(marginSize), "pt");
    }

    /**
     * These side helpers write the value in pt followed by "; ", keeping the trailing separator
     * that renderContent strips.
     */
    private static void appendMarginLeft(StringBuffer buf, float margin) {
        buf.append("margin-left: ");
        buf.append(StringUtils.floatToString(margin));
        buf.append("pt").append("; ");
    }

    private static void appendMarginRight(StringBuffer buf, float margin) {
        buf.append("margin-right: ");
        buf.append(StringUtils.floatToString(margin));
        buf.append("pt").append("; ");
    }

    static void appendMarginTop(StringBuffer buf, float margin) {
        buf.append("margin-top: ");
        buf.append(StringUtils.floatToString(margin));
        buf.append("pt").append("; ");
    }

    static void appendMarginBottom(StringBuffer buf, float margin) {
        buf.append("margin-bottom: ");
        buf.append(StringUtils.floatToString(margin));
        buf.append("pt").append("; ");
    }

    static void appendMargin(StringBuffer buf, Margins m) {
        // Margins.top is written as margin-right and Margins.right as margin-top.
        switch (m.countNonZero()) {
            case 0 -> {
            }
            case 1 -> {
                // With one counted side, that side is written only when above zero.
                if (m.left > 0) appendMarginLeft(buf, m.left);
                if (m.top > 0) appendMarginRight(buf, m.top);
                if (m.right > 0) appendMarginTop(buf, m.right);
                if (m.bottom > 0) appendMarginBottom(buf, m.bottom);
            }
            default -> {
                buf.append("margin: ");
                if (m.isUniform()) {
                    // A uniform set writes the left value once.
                    buf.append(StringUtils.floatToString(m.left));
                    buf.append("pt");
                } else {
                    // The shorthand order right, top, bottom, left gives CSS top, right, bottom,
                    // left under this mapping.
                    buf.append(StringUtils.floatToString(m.right));
                    buf.append("pt").append(' ');
                    buf.append(StringUtils.floatToString(m.top));
                    buf.append("pt").append(' ');
                    buf.append(StringUtils.floatToString(m.bottom));
                    buf.append("pt").append(' ');
                    buf.append(StringUtils.floatToString(m.left));
                    buf.append("pt");
                }
                buf.append("; ");
            }
        }
    }

    private static void appendPaddingSide(StringBuffer buf, String side, float padding) {
        if (padding > 0) {
            buf.append("padding-").append(side).append(": ");
            buf.append(StringUtils.floatToString(padding));
            buf.append("pt").append("; ");
        }
    }

    static void appendPadding(StringBuffer y, Margins x) {
        // Same layout and field mapping as appendMargin, with padding properties.
        switch (x.countNonZero()) {
            case 0 -> {
            }
            case 1 -> {
                appendPaddingSide(y, "left", x.left);
                appendPaddingSide(y, "right", x.top);
                appendPaddingSide(y, "top", x.right);
                appendPaddingSide(y, "bottom", x.bottom);
            }
            default -> {
                y.append("padding: ");
                if (x.isUniform()) {
                    y.append(StringUtils.floatToString(x.left));
                    y.append("pt");
                } else {
                    y.append(StringUtils.floatToString(x.right));
                    y.append("pt").append(' ');
                    y.append(StringUtils.floatToString(x.top));
                    y.append("pt").append(' ');
                    y.append(StringUtils.floatToString(x.bottom));
                    y.append("pt").append(' ');
                    y.append(StringUtils.floatToString(x.left));
                    y.append("pt");
                }
                y.append("; ");
            }
        }
    }

    static void appendCssClass(StringBuffer buf, String className) {
        // Starts with a space so it follows a tag name or attribute directly.
        buf.append(" CLASS=\"").append(className).append('"');
    }

    static String spanOpen(String className) {
        StringBuffer buf = new StringBuffer();
        // The class name is inserted as given.
        buf.append("<SPAN CLASS=\"").append(className).append("\">");
        return buf.toString();
    }

    static String divOpen(String className) {
        StringBuffer buf = new StringBuffer();
        buf.append("<DIV CLASS=\"").append(className).append("\">");
        return buf.toString();
    }

    static String anchorOpen(String rest) {
        StringBuffer buf = new StringBuffer();
        // rest is inserted verbatim between "<A " and ">".
        buf.append("<A ").append(rest).append('>');
        return buf.toString();
    }

    static String anchorOpenWithClass(String rest, String className) {
        StringBuffer buf = new StringBuffer();
        buf.append("<A ").append(rest);
        appendCssClass(buf, className);
        buf.append('>');
        return buf.toString();
    }

    static String htmlComment(String s) {
        StringBuffer buf = new StringBuffer();
        // Wraps the text in HTML comment markers; cssComment below does the same with CSS markers.
        buf.append("<!-- ").append(s).append(" -->");
        return buf.toString();
    }

    static String cssComment(String s) {
        StringBuffer buf = new StringBuffer();
        buf.append("/* ").append(s).append(" */");
        return buf.toString();
    }
}
