/*
 * Describes the RTF output format: createEngine declares the rtf.* options, finish reads them back
 * by the same names into the package-visible fields, and the create* factories build the RTF
 * document, content, image, expression and selection objects, each handed this generator. Those
 * fields keep their initial values until finish has run. The two static helpers turn plain text
 * into RTF-escaped text, and stripControlEscapes lets ESC-marked characters through unchanged.
 */
package com.syrenix.rtf;

import com.syrenix.api.SyrenixContext;
import com.syrenix.api.generator.Generator;
import com.syrenix.api.generator.GeneratorInfo;
import com.syrenix.engine.StringUtil;
import com.syrenix.generator.AbstractFlowContainer;
import com.syrenix.generator.AbstractSelectionNode;
import com.syrenix.generator.ExprState;
import com.syrenix.generator.GenerationContext;
import com.syrenix.generator.ImageNode;
import com.syrenix.generator.OutputFormatBase;
import com.syrenix.generator.TemplateGenerator;
import com.syrenix.option.Option;
import com.syrenix.option.OptionFlag;
import com.syrenix.option.OptionHost;
import com.syrenix.option.OptionPair;

/***
 * Output format for Rich Text Format (RTF).
 */
public final class RtfGenerator extends OutputFormatBase implements GeneratorInfo {

    /**
     * Group names given to setGroups at the end of createEngine; the four non-empty ones match
     * prefixes of option names declared there.
     */
    private static final String[] OPTION_NAMES =
        {"rtf.styles", "", "rtf.hypertext", "rtf.tables", "rtf.images", ""};

    boolean includeParStyles;
    boolean includeCharStyles;
    boolean useHyperlinks;
    boolean useBookmarks;
    String bookmarkPrefix;
    /**
     * These start with explicit defaults, but finish replaces them, like every field here, with
     * the option values.
     */
    boolean allowAutoFit = false;
    boolean neverKeepRowsTogether = false;
    float longStringWrapFactor = 0;
    String attachedTemplate;
    boolean storeGraphicsInRtf;
    boolean showFailedPaths;
    boolean allowRotation;
    boolean tuneForMsWord;

    /***
     * Create an instance of RTF format.
     */
    public RtfGenerator(SyrenixContext context) {
        super(context);

        ready = true;
        suppressOutput = true;
        escapeText = true;
        // compact starts true here, but finish overwrites it with the rtf.text.renderEmbeddedHTML
        // option.
        compact = true;
        index = 3;
        inline = true;
    }

    public String getName() {
        return "";
    }

    public String getMimeType() {
        return "application/rtf";
    }

    public boolean supportsPagination() {
        return true;
    }

    public boolean isCharacterFormat() {
        return useBookmarks;
    }

    protected OptionHost createEngine() {
        // Each option is registered under the full dotted name that finish later passes to
        // engine.getBoolean, getString or getFloat, so renaming one means changing both places.
        OptionHost options = new OptionHost();

        options.addOption(new Option("rtf.styles.include.parStyles", 5, Option.DEFAULT_TRUE));
        options.addOption(new Option("rtf.styles.include.charStyles", 5, Option.DEFAULT_TRUE));

        // The template option also carries file-filter name/value pairs for the dot extension.
        Option templateOption = new Option("rtf.styles.attachedTemplate",
            9);
        templateOption.setFlag(4096, true);
        templateOption.applyProperty(new OptionFlag(
            5,
            new OptionPair[] { new OptionPair("file_filter_exts", "dot"),
                new OptionPair("file_filter_description", "Document Templates (*.dot)")}));
        options.addOption(templateOption);

        options.addOption(new Option("rtf.text.renderEmbeddedHTML", 5, Option.DEFAULT_TRUE));

        options.addOption(new Option("rtf.text.renderLineBreaks",
                                   5));

        options.addOption(new Option("rtf.hypertext.hlinks",
                                   5, Option.DEFAULT_TRUE));
        options.addOption(new Option("rtf.hypertext.bookmarks",
                                   5, Option.DEFAULT_TRUE));
        options.addOption(new Option("rtf.hypertext.bookmarks.prefix",
                                   1, new OptionFlag(196608)));

        options.addOption(new Option("rtf.tables.allowAutoFit",
                                   5, Option.DEFAULT_TRUE));
        // The wrap factor is the only option finish reads with getFloat, into
        // longStringWrapFactor.
        Option option =
            new Option("rtf.tables.longStringWrapFactor", 3);
        option.setCode(-1);
        options.addOption(option);

        options.addOption(new Option("rtf.tables.neverKeepRowsTogether",
                                   5));

        options.addOption(new Option("rtf.images.storeGraphicsInRTF",
                                   5, Option.DEFAULT_TRUE));
        options.addOption(new Option("rtf.images.showFailedPaths",
                                   5));

        switch (1362957253) {
        case -1155734698:
        case -941189947:
            Option imageFormatOption = new Option(
                "rtf.images.elementImageFormat",
                new String[] {
                    "GIF",
                    "" });
            imageFormatOption.setFlag(128, true);
            options.addOption(imageFormatOption);
            break;
        default:
            break;
        }

        Option rotationOption =
            new Option("rtf.images.allowRotation", 5, Option.DEFAULT_TRUE);
        rotationOption.setFlag(128, true);
        options.addOption(rotationOption);

        options.addOption(new Option("rtf.misc.tuneForMSWord", 5, Option.DEFAULT_TRUE));

        options.setGroups(OPTION_NAMES);

        return options;
    }

    protected void finish() {
        includeParStyles = engine.getBoolean("rtf.styles.include.parStyles");
        includeCharStyles = engine.getBoolean("rtf.styles.include.charStyles");

        compact = engine.getBoolean("rtf.text.renderEmbeddedHTML");
        dirty = engine.getBoolean("rtf.text.renderLineBreaks");

        useHyperlinks = engine.getBoolean("rtf.hypertext.hlinks");
        useBookmarks = engine.getBoolean("rtf.hypertext.bookmarks");
        // The prefix is sanitized before it is stored, so bookmarkPrefix starts with a letter even
        // when the option is blank or starts with a digit; a blank prefix becomes "b".
        bookmarkPrefix = toBookmarkName(engine.getString("rtf.hypertext.bookmarks.prefix"));

        allowAutoFit = engine.getBoolean("rtf.tables.allowAutoFit");
        neverKeepRowsTogether = engine.getBoolean("rtf.tables.neverKeepRowsTogether");
        longStringWrapFactor = engine.getFloat("rtf.tables.longStringWrapFactor");

        attachedTemplate = StringUtil.normalize(engine.getString("rtf.styles.attachedTemplate"));

        storeGraphicsInRtf = engine.getBoolean("rtf.images.storeGraphicsInRTF");
        showFailedPaths = engine.getBoolean("rtf.images.showFailedPaths");
        title = engine.getString("rtf.images.elementImageFormat");
        allowRotation = engine.getBoolean("rtf.images.allowRotation");

        tuneForMsWord = engine.getBoolean("rtf.misc.tuneForMSWord");
    }

    // keeps only letters, digits and '_'; the result always starts with a letter
    private String toBookmarkName(String prefix) {
        StringBuffer sb = new StringBuffer();
        int length = prefix.length();
        for (int i = 0; i < length; i++) {
            char c = prefix.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_') {
                sb.append(c);
            }
        }

        // Example: prefix "9 x-y" keeps "9xy", whose first character is a digit, so 'b' is
        // prepended to give "b9xy"; an all-punctuation prefix leaves the buffer empty and also
        // yields "b".
        if (sb.length() == 0 || !Character.isLetter(sb.charAt(0))) {
            sb.insert(0, 'b');
        }

        return sb.toString();
    }

    public Generator createGenerator() {
        // With no generation context the document gets null and flags 0; createResource below
        // passes both through instead.
        return new RtfDocument(null, this, 0);
    }

    protected TemplateGenerator createResource(GenerationContext context, int flags) {
        return new RtfDocument(context, this, flags);
    }

    protected AbstractFlowContainer createContent() {
        return new RtfContent(this);
    }

    protected ImageNode createRenderer() {
        return new RtfImageNode(this);
    }

    protected ExprState createDocument() {
        return new RtfExprState(this);
    }

    protected AbstractSelectionNode createFormatter() {
        return new RtfSelectionNode(this);
    }

    /**
     * Appends one character in RTF form: backslash and both braces are backslash-escaped, a
     * no-break space becomes the RTF non-breaking-space control, plain ASCII passes unchanged, and
     * any other character is written as its code followed by '?'.
     */
    static void appendEscaped(StringBuffer sb, char c) {
        switch (c) {
        case '\\':
            sb.append("\\\\"); // output backslash
            break;
        case '{':
            sb.append("\\{"); // output opening bracket
            break;
        case '}':
            sb.append("\\}"); // output closing bracket
            break;
        case '\u00A0': // unicode hard space
            sb.append("\\~");
            break;
        default:
            // Codes from 0x80 up take the else branch; the cast to short makes codes above 0x7FFF
            // negative, so U+00E9 gives 233 and U+FFFD gives -3, each followed by '?'.
            if (c < 0x80) {
                sb.append(c);
            } else {
                sb.append("");
                sb.append(Integer.toString((short) c)); // character code as a signed 16-bit number
                sb.append('?'); // a secondary, ASCII version
            }
        }
    }

    /***
     * RTF-escapes the provided string. A character preceded by the ESC character
     * (0x1B) is not subject to the normal RTF escaping but is appended as-is;
     * the ESC characters themselves are dropped.
     * 
     * @param value  the value that may contain the escape characters. 
     * @return  the escaped value without the ESC characters.
     */
    static String stripControlEscapes(String value) {
        StringBuffer resultBuffer = new StringBuffer();
        boolean withinEscape = false;
        int len = value.length();
        // Example: "a", ESC, "{b{" yields a, the raw {, b, then the escaped \{, giving a{b\{.
        for (int i = 0; i < len; i++) {
            char c = value.charAt(i);
            if (withinEscape) {
                // Just put the character as-is
                resultBuffer.append(c);
                withinEscape = false;
                continue;
            }
            // An ESC as the last character sets the flag with nothing left to follow, so it is
            // simply dropped; of two ESCs in a row, the second is emitted raw.
            if (c == '\u001b') {
                withinEscape = true;
                continue;
            }

            appendEscaped(resultBuffer, c);
        }

        return resultBuffer.toString();
    }
}
