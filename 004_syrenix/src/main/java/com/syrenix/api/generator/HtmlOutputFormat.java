/*
 * Fixes the name and MIME type of the HTML format and the keys of its options. All of them are
 * "html." names, grouped into output, CSS and text settings.
 */
package com.syrenix.api.generator;

/**
 * An interface for output formats that are using HTML as output
 * representation for the document.
 */

public interface HtmlOutputFormat extends OutputFormat {
    public final static String FORMAT_NAME = "HTML";
    public final static String MIME_TYPE = "text/html";

    // output properties
    public final static String OUTPUT_ENCODING_PROPERTY = "html.output.encoding";
    public final static String OUTPUT_ADD_CHARSET_PROPERTY = "html.output.addCharset";
    public final static String OUTPUT_ADD_MARK_OF_THE_WEB_PROPERTY = "html.output.addMarkOfTheWeb";
    public final static String OUTPUT_NO_TIME_STAMP_PROPERTY = "html.output.noTimeStamp";

    public final static String OUTPUT_DOCUMENT_PATTERN_FILE_PROPERTY = "html.output.documentPatternFile";

    // css options
    public final static String OUTPUT_GENERATE_CSS_FILE_PROPERTY = "html.output.generateCSSFile";
    /**
     * A dotted suffix marks a sub-option: the pattern file belongs to generateCSSFile, just as
     * baseSize below belongs to fixedFontSizes.
     */
    public final static String OUTPUT_GENERATE_CSS_FILE_PATTERN_FILE_PROPERTY = "html.output.generateCSSFile.patternFile";
    public final static String OUTPUT_FIXED_FONT_SIZES_PROPERTY = "html.output.fixedFontSizes";
    public final static String OUTPUT_FIXED_FONT_SIZES_BASE_SIZE_PROPERTY = "html.output.fixedFontSizes.baseSize";

    // text properties
    public final static String TEXT_RENDER_EMBEDDED_HTML_PROPERTY = "html.text.renderEmbeddedHTML";
    /**
     * The text keys end in the same names as the RTF format's text keys and differ only in the
     * prefix.
     */
    public final static String TEXT_RENDER_LINE_BREAKS_PROPERTY = "html.text.renderLineBreaks";

}
