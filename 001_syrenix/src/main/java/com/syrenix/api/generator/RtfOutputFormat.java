/*
 * Names the RTF output format and its MIME type, and gives the property keys for RTF generation
 * settings. The keys are grouped by a second segment after "rtf.": styles, text, tables, images
 * and misc.
 */
package com.syrenix.api.generator;

public interface RtfOutputFormat extends OutputFormat
{
	public static final String RTF_FORMAT_ID = "RTF";
	public static final String RTF_MIME_TYPE = "application/rtf";

	public static final String RTF_INCLUDE_PAR_STYLES = "rtf.styles.include.parStyles";
	public static final String RTF_INCLUDE_CHAR_STYLES = "rtf.styles.include.charStyles";
	public static final String RTF_ATTACHED_TEMPLATE = "rtf.styles.attachedTemplate";
	
	public static final String RTF_RENDER_EMBEDDED_HTML = "rtf.text.renderEmbeddedHTML";
	public static final String RTF_RENDER_LINE_BREAKS = "rtf.text.renderLineBreaks";
	
	public static final String RTF_TABLES_ALLOW_AUTO_FIT = "rtf.tables.allowAutoFit";
	public static final String RTF_TABLES_LONG_STRING_WRAP_FACTOR = "rtf.tables.longStringWrapFactor";
	public static final String RTF_TABLES_NEVER_KEEP_ROWS_TOGETHER = "rtf.tables.neverKeepRowsTogether";
	
	/**
	 * The constant's name differs from the last segment of its key string, storeGraphicsInRTF;
	 * lookups go by the string.
	 */
	public static final String RTF_IMAGES_STORE_IN_RTF = "rtf.images.storeGraphicsInRTF";
	public static final String RTF_IMAGES_SHOW_FAILED_PATHS = "rtf.images.showFailedPaths";
	public static final String RTF_IMAGES_ELEMENT_FORMAT = "rtf.images.elementImageFormat";
	public static final String RTF_IMAGES_ALLOW_ROTATION = "rtf.images.allowRotation";
	
	public static final String RTF_MISC_TUNE_FOR_MS_WORD = "rtf.misc.tuneForMSWord";
}
