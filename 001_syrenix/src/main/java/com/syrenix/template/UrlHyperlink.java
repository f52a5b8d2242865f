package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

/**
 * A hyperlink of kind 1 whose target is a URL expression, streamed inside a URL_HLINK tag. The URL
 * is trimmed both when set and when parsed. It is written as URL_EXPR only when non-blank, after
 * the base class conditions.
 */
public class UrlHyperlink extends HyperlinkBase {
    // URL expression
    private String url = StringUtils.EMPTY;

    public UrlHyperlink() {
    }

    // Cloning
    private UrlHyperlink(UrlHyperlink original) {
        super(original);
        url = original.url;
    }

    public Object clone() { return new UrlHyperlink(this); }

    // Metadata
    public int getKind() { return 1; }

    // URL
    public String getUrl() { return url; }

    /**
     * A null argument is stored as an empty string.
     */
    public void setUrl(String url) { this.url = url != null ? url.trim() : StringUtils.EMPTY; }

    // Streaming
    protected String getStartTag() { return "<URL_HLINK>"; }

    protected String getEndTag() { return "</URL_HLINK>"; }

    protected int getEndTokenId() { return -1251654433; }

    protected boolean parseAttribute(int id, TemplateTokenizer source) throws TemplateException, IOException {
        // This id fills the URL; any other id goes to the base class parser.
        if (id == -158426395) {
            url = source.readStringValue().trim();
            return true;
        } else
            return super.parseAttribute(id, source);
    }

    protected void writeConditions(AttributeWriter output) {
        super.writeConditions(output);
        if (StringUtils.isNotBlank(url))
            output.writeString(url, "URL_EXPR");
    }
}
