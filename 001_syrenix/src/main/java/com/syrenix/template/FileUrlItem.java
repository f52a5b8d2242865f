/*
 * A bordered template element that carries one URL expression string. It reads the string from the
 * template tokenizer under its own attribute key and writes it back as FILE_URL_EXPR. Every other
 * attribute is handled by the parent class. Copies go through the private copy constructor, so the
 * parent's state and the URL are copied together.
 */
package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

/**
 * Template item holding a file URL expression.
 */
public class FileUrlItem extends BorderedElement {
    private String url = StringUtils.EMPTY;

    public FileUrlItem() {
    }

    private FileUrlItem(FileUrlItem otr) {
        super(otr);
        this.url = otr.url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String link) {
        this.url = link;
    }

    public int getComponentType() {
        return 16;
    }

    public TemplateComponent copy() {
        return new FileUrlItem(this);
    }

    public boolean readAttribute(int pos, TemplateTokenizer tk)
            throws TemplateException, IOException {
        //pos is the attribute key code
        switch (pos) {
            case 1897941576:
                url = tk.readStringValue();
                return true;
        }
        // Unmatched keys fall through to the parent, so the return value reports whether any level
        // of the hierarchy consumed the attribute.
        return super.readAttribute(pos, tk);
    }

    public void writeAttributes(AttributeWriter at) {
        super.writeAttributes(at);
        // An empty URL is left out of the output, so reading the template back leaves the field at
        // its empty default.
        if (url.length() > 0) {
            at.writeString(url, "FILE_URL_EXPR");
        }
    }

}
