/*
 * Holds the format name, MIME type and property key strings for HTML output; output option keys
 * share the "html.output." prefix and text keys the "html.text." prefix.
 */
package com.syrenix.api.generator;

/**
 * This interface contains the property names of the HTML output format.
 */

public interface HtmlOutputFormat extends OutputFormat
{
  public final static String FORMAT_NAME = "HTML";
  public final static String MIME_TYPE = "text/html";

  //-- HTML output options ----

  public final static String OUTPUT_ENCODING =
                                     "html.output.encoding";

  public final static String ADD_CHARSET =
                                     "html.output.addCharset";

  public final static String ADD_MARK_OF_THE_WEB =
                                     "html.output.addMarkOfTheWeb";

  public final static String NO_TIME_STAMP =
                                     "html.output.noTimeStamp";

  public final static String DOCUMENT_PATTERN_FILE =
                                     "html.output.documentPatternFile";

  public final static String GENERATE_CSS_FILE =
                                     "html.output.generateCSSFile";

  /**
   * This key extends the GENERATE_CSS_FILE key with ".patternFile", placing it under that option's
   * name.
   */
  public final static String CSS_PATTERN_FILE =
                                     "html.output.generateCSSFile.patternFile";

  public final static String FIXED_FONT_SIZES =
                                     "html.output.fixedFontSizes";

  /**
   * Likewise built as the FIXED_FONT_SIZES key plus ".baseSize".
   */
  public final static String FIXED_FONT_BASE_SIZE =
                                     "html.output.fixedFontSizes.baseSize";

  //-- HTML text options --------------------

  public final static String RENDER_EMBEDDED_HTML =
                                     "html.text.renderEmbeddedHTML";

  /**
   * RtfOutputFormat declares fields of the same name, so a type implementing both interfaces must
   * qualify references to this field, RENDER_EMBEDDED_HTML and NO_TIME_STAMP, or Java reports them
   * as ambiguous.
   */
  public final static String RENDER_LINE_BREAKS =
                                     "html.text.renderLineBreaks";
}
