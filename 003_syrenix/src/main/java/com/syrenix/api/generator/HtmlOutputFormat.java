package com.syrenix.api.generator;

/**
 * This interface defines the values for properties that apply to generation of HTML output.
 */

public interface HtmlOutputFormat extends OutputFormat
{
	// Constants
	public static final String FORMAT_NAME = "HTML";
	/**
	 * Every property key below starts with "html.". MIME_TYPE is the standard HTML media type.
	 */
	public static final String MIME_TYPE = "text/html";


	// Property names
	public static final String DOCUMENT_PATTERN_FILE_PROPERTY = "html.documentPatternFile";
	public static final String ADD_MARK_OF_THE_WEB_PROPERTY = "html.addMarkOfTheWeb";
	public static final String RENDER_EMBEDDED_HTML_PROPERTY = "html.renderEmbeddedHTML";
	public static final String RENDER_LINE_BREAKS_PROPERTY = "html.renderLineBreaks";
	public static final String USE_FIXED_FONT_SIZES_PROPERTY = "html.useFixedFontSizes";
	public static final String BASE_FONT_SIZE_PROPERTY = "html.baseFontSize";
}
