/*
 * A template element that holds one text string: the public constructor starts it empty, the
 * private copy constructor backs copy(), readProperty fills the text from a tokenizer by property
 * id, and writeBody appends the quoted text after the inherited output.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public class TextElement extends BaseElement
{
    private String text;
    
    public TextElement() {
        this.text = StringUtils.EMPTY;
        // Drops two keyed entries from the inherited attributes, so a fresh text element starts
        // without them.
        this.attributes.removeItemByKey(84934657);
        this.attributes.removeItemByKey(84934658);
    }
    
    private TextElement(final TextElement textElement) {
        super(textElement);
        this.text = StringUtils.EMPTY;
        this.text = textElement.text;
    }
    
    public final String getText() {
        return this.text;
    }
    
    public final void setText(final String text) {
        this.text = text;
    }
    
    @Override
    public final int getKind() {
        return 10;
    }
    
    @Override
    public TemplateComponent copy() {
        return new TextElement(this);
    }
    
    @Override
    public boolean readProperty(final int n, final TemplateTokenizer attributeReader) throws TemplateException, IOException {
        // Only one property id sets the text and returns true; every other id is passed unchanged
        // to the base class.
        switch (n) {
            case 2571565: {
                this.text = attributeReader.readString();
                return true;
            }
            default: {
                return super.readProperty(n, attributeReader);
            }
        }
    }
    
    @Override
    protected void writeBody(final TemplateDumpWriter indentWriter) {
        // The base body is written first, so the TEXT line follows the inherited output.
        super.writeBody(indentWriter);
        indentWriter.writeQuoted(this.text, "TEXT");
    }
}
