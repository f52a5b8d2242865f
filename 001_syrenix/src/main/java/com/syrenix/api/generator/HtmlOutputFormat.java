/*
 * Names the HTML output format and its MIME type, and gives the property keys for HTML generation
 * settings, each under the "html." prefix.
 */
package com.syrenix.api.generator;

public interface HtmlOutputFormat extends OutputFormat
{
	public static final String HTML_FORMAT_ID = "HTML";
	public static final String HTML_MIME_TYPE = "text/html";

	public static final String HTML_DOCUMENT_PATTERN_FILE = "html.documentPatternFile";
	public static final String HTML_ADD_MARK_OF_THE_WEB = "html.addMarkOfTheWeb";
	public static final String HTML_RENDER_EMBEDDED_HTML = "html.renderEmbeddedHTML";
	public static final String HTML_RENDER_LINE_BREAKS = "html.renderLineBreaks";
	public static final String HTML_USE_RELATIVE_FONT_SIZES = "html.useRelativeFontSizes";
}
