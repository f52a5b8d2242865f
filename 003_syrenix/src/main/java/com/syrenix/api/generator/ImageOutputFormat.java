package com.syrenix.api.generator;

/**
 * This interface defines the values for properties that apply to generation of plain text output.
 */

public interface ImageOutputFormat extends OutputFormat
{
	// Constants
	public static final String FORMAT_NAME		= "TXT";
	/**
	 * Both property keys below use the "txt." prefix, matching FORMAT_NAME.
	 */
	public static final String MIME_TYPE		= "text/plain";

	// Property names
	public static final String ENCODING_PROPERTY = "txt.encoding";
	public static final String RENDER_EMBEDDED_HTML_PROPERTY = "txt.renderEmbeddedHTML";
}
