/*
 * Fixes the name and MIME type of the RTF format and the keys of its options. All of them are
 * "rtf." names, grouped by styles, text, hypertext, tables, images and miscellaneous settings.
 */
package com.syrenix.api.generator;

public interface RtfOutputFormat extends OutputFormat {
    // RTF major output format properties
    public final static String FORMAT_NAME = "RTF";
    public final static String MIME_TYPE = "application/rtf";
    // style processing related properties
    public final static String STYLES_PAR_STYLES_PROPERTY = "rtf.styles.include.parStyles";
    /**
     * The paragraph and character style keys share the prefix "rtf.styles.include.", while the
     * attached-template key does not.
     */
    public final static String STYLES_CHAR_STYLES_PROPERTY = "rtf.styles.include.charStyles";
    public final static String STYLES_ATTACHED_TEMPLATE_PROPERTY = "rtf.styles.attachedTemplate";
    // text properties
    public final static String TEXT_RENDER_EMBEDDED_HTML_PROPERTY = "rtf.text.renderEmbeddedHTML";
    /**
     * Same key endings as the HTML format's text keys, with the "rtf." prefix.
     */
    public final static String TEXT_RENDER_LINE_BREAKS_PROPERTY = "rtf.text.renderLineBreaks";
    // hypertext properties
    public final static String HYPERTEXT_HLINKS_PROPERTY = "rtf.hypertext.hlinks";
    public final static String HYPERTEXT_BOOKMARKS_PROPERTY = "rtf.hypertext.bookmarks";
    /**
     * A dotted suffix marks a sub-option: this prefix belongs to the bookmarks option.
     */
    public final static String HYPERTEXT_BOOKMARKS_PREFIX_PROPERTY = "rtf.hypertext.bookmarks.prefix";
    // table rendering properties
    public final static String TABLES_ALLOW_AUTO_FIT_PROPERTY = "rtf.tables.allowAutoFit";
    public final static String TABLES_BREAK_LONG_STRINGS_PROPERTY = "rtf.tables.breakLongStrings";
    /**
     * This key and the next two extend breakLongStrings with the suffixes maxNbrLength,
     * maxNbrWidth and useOptionalBreaks.
     */
    public final static String TABLES_BREAK_LONG_STRINGS_MAX_NBR_LENGTH_PROPERTY = "rtf.tables.breakLongStrings.maxNbrLength";
    public final static String TABLES_BREAK_LONG_STRINGS_MAX_NBR_WIDTH_PROPERTY = "rtf.tables.breakLongStrings.maxNbrWidth";
    public final static String TABLES_BREAK_LONG_STRINGS_USE_OPTIONAL_BREAKS_PROPERTY = "rtf.tables.breakLongStrings.useOptionalBreaks";
    public final static String TABLES_NEVER_KEEP_ROWS_TOGETHER_PROPERTY = "rtf.tables.neverKeepRowsTogether";
    // images properties
    public final static String IMAGES_STORE_GRAPHICS_PROPERTY = "rtf.images.storeGraphicsInRTF";
    public final static String IMAGES_SHOW_FAILED_PATHS_PROPERTY = "rtf.images.showFailedPaths";
    public final static String IMAGES_ELEMENT_FORMAT_PROPERTY = "rtf.images.elementImageFormat";
    public final static String IMAGES_ALLOW_ROTATION_PROPERTY = "rtf.images.allowRotation";
    // miscellaneous properties
    public final static String MISC_TUNE_FOR_MS_WORD_PROPERTY = "rtf.misc.tuneForMSWord";
    /**
     * Same last part as the HTML format's noTimeStamp key, though there it sits under "output" and
     * here under "misc".
     */
    public final static String MISC_NO_TIME_STAMP_PROPERTY = "rtf.misc.noTimeStamp";
}
