/*
 * Adds one file URL expression to the inherited state. It is parsed from FILE_URL_EXPR_ID, written
 * back under FILE_URL_EXPR and reported with kind KIND_INCLUDE_TEXT_CONTROL.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public class FileLinkElement extends BaseElement {
    private String fileUrl = StringUtils.EMPTY;

    public FileLinkElement() {
    }

    private FileLinkElement(FileLinkElement source) {
        super(source);
        this.fileUrl = source.fileUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        // The value is stored as given, with no trimming.
        this.fileUrl = fileUrl;
    }

    public int getKind() { return BaseElement.KIND_INCLUDE_TEXT_CONTROL; }

    public TemplateComponent copy() { return new FileLinkElement(this); }

    public boolean readProperty(int propertyId, TemplateTokenizer in) throws TemplateException, IOException {
        if(propertyId == AttributeIds.FILE_URL_EXPR_ID) {
            fileUrl = in.readExpression();
            return true;
        }
        return super.readProperty(propertyId, in);
    }

    protected void writeBody(TemplateDumpWriter out) {
        super.writeBody(out);

        // An empty URL writes nothing, and a dump read back without it keeps the empty default.
        if(fileUrl.length() > 0)
            out.writeQuoted(fileUrl, "FILE_URL_EXPR");
    }
}
