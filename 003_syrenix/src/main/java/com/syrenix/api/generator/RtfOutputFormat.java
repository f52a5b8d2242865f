/*
 * Fixes the RTF format's name and MIME type and the property keys its settings are stored under.
 * Each key begins with "rtf." followed by a group: styles, text, hypertext, tables, images or
 * misc.
 */
package com.syrenix.api.generator;

/**
 * This interface defines the values for properties that apply to generation of RTF output.
 */

public interface RtfOutputFormat extends OutputFormat
{
	// Constants
	public static final String FORMAT_NAME = "RTF";
	/**
	 * The registered MIME type for RTF content.
	 */
	public static final String MIME_TYPE = "application/rtf";


	// Property names
	public static final String INCLUDE_PAR_STYLES_PROPERTY = "rtf.styles.include.parStyles";
	/**
	 * The two include keys and the attached-template key share the "rtf.styles." group.
	 */
	public static final String INCLUDE_CHAR_STYLES_PROPERTY = "rtf.styles.include.charStyles";
	public static final String ATTACHED_TEMPLATE_PROPERTY = "rtf.styles.attachedTemplate";
	public static final String RENDER_EMBEDDED_HTML_PROPERTY = "rtf.text.renderEmbeddedHTML";
	public static final String RENDER_LINE_BREAKS_PROPERTY = "rtf.text.renderLineBreaks";
	public static final String HYPERTEXT_LINKS_PROPERTY = "rtf.hypertext.hlinks";
	public static final String HYPERTEXT_BOOKMARKS_PROPERTY = "rtf.hypertext.bookmarks";
	/**
	 * Adds one segment to the HYPERTEXT_BOOKMARKS_PROPERTY key, so both names share the
	 * "rtf.hypertext.bookmarks" stem.
	 */
	public static final String BOOKMARK_PREFIX_PROPERTY = "rtf.hypertext.bookmarks.prefix";
	/**
	 * Keys under "rtf.tables." cover auto-fit, the long-string wrap factor and keeping rows
	 * together.
	 */
	public static final String ALLOW_AUTO_FIT_PROPERTY = "rtf.tables.allowAutoFit";
	public static final String LONG_STRING_WRAP_FACTOR_PROPERTY = "rtf.tables.longStringWrapFactor";
	public static final String NEVER_KEEP_ROWS_TOGETHER_PROPERTY = "rtf.tables.neverKeepRowsTogether";
	/**
	 * Keys under "rtf.images." cover storing graphics in the RTF, showing failed paths, the
	 * element image format and rotation.
	 */
	public static final String STORE_GRAPHICS_IN_RTF_PROPERTY = "rtf.images.storeGraphicsInRTF";
	public static final String SHOW_FAILED_PATHS_PROPERTY = "rtf.images.showFailedPaths";
	public static final String ELEMENT_IMAGE_FORMAT_PROPERTY = "rtf.images.elementImageFormat";
	public static final String ALLOW_ROTATION_PROPERTY = "rtf.images.allowRotation";
	/**
	 * The only key in the "rtf.misc." group.
	 */
	public static final String TUNE_FOR_MS_WORD_PROPERTY = "rtf.misc.tuneForMSWord";
}
