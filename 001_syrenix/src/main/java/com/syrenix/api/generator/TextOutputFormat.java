/*
 * Names the plain-text format, its MIME type and two "txt." property keys. The HTML key's string
 * reads renderEmbeddedHTML.
 */
package com.syrenix.api.generator;

public interface TextOutputFormat extends OutputFormat
{
	public static final String TXT_FORMAT_ID = "TXT";
	public static final String TXT_MIME_TYPE = "text/plain";

	public static final String TXT_ENCODING_PROPERTY = "txt.encoding";
	public static final String TXT_RENDER_HTML_PROPERTY = "txt.renderEmbeddedHTML";
}
