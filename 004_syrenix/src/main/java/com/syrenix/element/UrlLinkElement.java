/*
 * Represents a hyperlink to a URL held as a string, with hyperlink kind 1. The URL is read from
 * the template in readAttribute and written back in writeAttributes.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

/**
 * A hyperlink to a given URL.
 */
public class UrlLinkElement extends Hyperlink
{
    private String url = StringUtils.EMPTY;

    public UrlLinkElement()
    {
    }

    private UrlLinkElement(UrlLinkElement copiedFrom)
    {
        super(copiedFrom);

        this.url = copiedFrom.url;
    }

    public Object clone()
    {
        return new UrlLinkElement(this);
    }

    public int getHyperlinkKind()
    {
        return 1;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url_)
    {
        // Null becomes empty and the text is trimmed, so " a " is stored as "a".
        url = (url_ != null) ? url_.trim() : StringUtils.EMPTY;
    }

    protected String getOpenTag()
    {
        return "<URL_HLINK>";
    }

    protected String getCloseTag()
    {
        return "</URL_HLINK>";
    }

    protected int getEndToken()
    {
        return -1251654433;
    }

    protected boolean readAttribute(int attr_, TemplateTokenizer tk_)
        throws TemplateException, IOException
    {
        switch (attr_)
        {
        case -158426395:
            // The expression is stored as read, without the trimming that setUrl applies.
            url = tk_.readExpression();
            return true;

        default:
            return super.readAttribute(attr_, tk_);
        }
    }

    protected void writeAttributes(TemplateDumpWriter writer_)
    {
        super.writeAttributes(writer_);

        // A blank URL is not written, so reading the output back leaves the empty default.
        if (StringUtils.isNotBlank(url))
            writer_.writeQuoted(url, "URL_EXPR");
    }
}
