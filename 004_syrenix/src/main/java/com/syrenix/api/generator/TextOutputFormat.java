package com.syrenix.api.generator;

/**
 * An interface for output formats that are using text as output
 * representation for the document.
 */

public interface TextOutputFormat extends OutputFormat {
    public final static String FORMAT_NAME = "TXT";
    public final static String MIME_TYPE = "text/plain";

    /**
     * Keys here start with "txt.", the way the RTF and HTML keys start with "rtf." and "html.".
     */
    public final static String ENCODING_PROPERTY = "txt.encoding";

    public final static String RENDER_EMBEDDED_HTML_PROPERTY = "txt.renderEmbeddedHTML";
}
