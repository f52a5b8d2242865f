/*
 * A bordered element that holds a text string. Its constructor removes two items from the
 * inherited format, and the text is read under its own attribute key and written as TEXT.
 */
package com.syrenix.template;

import com.syrenix.api.template.TemplateException;

import java.io.IOException;

public class TextItem extends BorderedElement {
    private String text = com.syrenix.ui.StringUtils.EMPTY;

    public TextItem() {
        format.removeItemByCode(84934657);
        format.removeItemByCode(84934658);
    }

    private TextItem(TextItem otr) {
        super(otr);
        text = otr.text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getComponentType() {
        return 9;
    }

    public TemplateComponent copy() {
        return new TextItem(this);
    }

    public boolean readAttribute(int pos, TemplateTokenizer tk)
            throws TemplateException, IOException {
        //pos is the attribute key code
        switch (pos) {
            case 2571565:
                text = tk.readStringValue();
                return true;
        }
        // Keys other than the text key are left to the parent, whose result is returned as is.
        return super.readAttribute(pos, tk);
    }

    public void writeAttributes(AttributeWriter at) {
        super.writeAttributes(at);
        // The text is written even when it is empty, so it appears in every output of this
        // element.
        at.writeString(text, "TEXT");
    }

}
