/*
 * Holds the format name, MIME type and property key strings for RTF output, grouped by the
 * prefixes "rtf.styles.", "rtf.text.", "rtf.hypertext.", "rtf.tables.", "rtf.images." and
 * "rtf.misc.".
 */
package com.syrenix.api.generator;

/**
 * This interface contains the property names of the RTF output format.
 */

public interface RtfOutputFormat extends OutputFormat
{
  public final static String FORMAT_NAME = "RTF";
  public final static String MIME_TYPE = "application/rtf";

  //--- RTF styles options -------

  public final static String INCLUDE_PAR_STYLES =
                                     "rtf.styles.include.parStyles";

  public final static String INCLUDE_CHAR_STYLES =
                                     "rtf.styles.include.charStyles";

  public final static String ATTACHED_TEMPLATE =
                                      "rtf.styles.attachedTemplate";

  //--- RTF text options

  public final static String RENDER_EMBEDDED_HTML =
                                     "rtf.text.renderEmbeddedHTML";

  /**
   * These two text keys match the HTML ones apart from the "rtf." prefix, so the key strings
   * differ even though the field names are the same.
   */
  public final static String RENDER_LINE_BREAKS = 
                                     "rtf.text.renderLineBreaks";

  //--- RTF hypertext options

  public final static String HYPERLINKS = "rtf.hypertext.hlinks";
  
  public final static String BOOKMARKS = "rtf.hypertext.bookmarks";
  
  /**
   * Built as the BOOKMARKS key plus ".prefix".
   */
  public final static String BOOKMARK_PREFIX =
                                   "rtf.hypertext.bookmarks.prefix";

  //--- RTF tables options

  public final static String ALLOW_AUTO_FIT = "rtf.tables.allowAutoFit";
  
  public final static String BREAK_LONG_STRINGS =
                                     "rtf.tables.breakLongStrings";
  
  /**
   * This key and the next two extend the BREAK_LONG_STRINGS key, giving names such as
   * "rtf.tables.breakLongStrings.maxNbrLength".
   */
  public final static String MAX_NUMBER_LENGTH = 
                    "rtf.tables.breakLongStrings.maxNbrLength";
  
  public final static String MAX_NUMBER_WIDTH =
                    "rtf.tables.breakLongStrings.maxNbrWidth";
  
  public final static String USE_OPTIONAL_BREAKS =
           "rtf.tables.breakLongStrings.useOptionalBreaks";

  /**
   * Unlike those three, this table key sits directly under "rtf.tables." rather than under the
   * breakLongStrings key.
   */
  public final static String NEVER_KEEP_ROWS_TOGETHER =
                               "rtf.tables.neverKeepRowsTogether";

  //--- RTF images options
  
  public final static String STORE_GRAPHICS_IN_RTF =
                                      "rtf.images.storeGraphicsInRTF";
  
  public final static String SHOW_FAILED_PATHS =
                                      "rtf.images.showFailedPaths";
  
  public final static String ELEMENT_IMAGE_FORMAT =
                                      "rtf.images.elementImageFormat";
  
  public final static String ALLOW_ROTATION =
                                      "rtf.images.allowRotation";
  
  //--- RTF misc options

  public final static String TUNE_FOR_MS_WORD = 
	                                  "rtf.misc.tuneForMSWord";

  /**
   * NO_TIME_STAMP here uses "rtf.misc." whereas the HTML field of the same name uses
   * "html.output.", so the two keys differ beyond their format prefix.
   */
  public final static String NO_TIME_STAMP =
                                      "rtf.misc.noTimeStamp";
  
}
