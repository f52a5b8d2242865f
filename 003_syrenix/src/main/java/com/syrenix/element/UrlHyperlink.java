/*
 * A hyperlink of link type 1 whose target is a URL expression, read and written between
 * <URL_HLINK> and </URL_HLINK> tags on top of the Hyperlink fields.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.engine.StringUtil;

import java.io.IOException;

public class UrlHyperlink extends Hyperlink {

    private String url = StringUtil.EMPTY;
    public UrlHyperlink() {

    }

    private UrlHyperlink(UrlHyperlink src) {
        super(src);
        this.url = src.url;
    }
    public Object clone() {
        return new UrlHyperlink(this);
    }

    public int getLinkType() {
        return 1;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String s) {
        // Null becomes the empty string and other values are trimmed, so this setter never stores
        // null.
        this.url = (s != null) ? s.trim() : StringUtil.EMPTY;
    }

    protected String getOpenTag() {
        return "<URL_HLINK>";
    }

    protected String getCloseTag() {
        return "</URL_HLINK>";
    }

    protected int getTypeId() {
        return -1251654433;
    }

    protected boolean readField(int id, ElementReader reader) throws TemplateException, IOException {
        // Only field id -158426395 is handled here; any other id goes to Hyperlink.readField.
        if (id == -158426395) {
            url = reader.readText();
            return true;
        }
        return super.readField(id, reader);
    }

    protected void writeFields(ConfigWriter writer) {
        super.writeFields(writer);
        // An empty URL is not written, so reading back keeps the empty default.
        if (StringUtil.hasText(url))
            writer.writeRefAttr(url, "URL_EXPR");
    }
}
