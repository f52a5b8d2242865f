/*
 * Describes a conditional template element that stores an array of flagged names and a name
 * expression, in addition to the conditions it inherits. When reading, parseAttribute handles the
 * codes for the names and the name, then delegates any other code to the superclass.
 * writeConditions writes the inherited conditions first and then the two local values, skipping
 * any that are empty. The copy constructor behind clone copies the array deeply.
 */
package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public class HtmlTarget extends ConditionalElement {

    /**
     * Null means there are no elements, and elementCount reports 0 in that case.
     */
    protected FlaggedName[] elements;
    private String name;

    public HtmlTarget() {
        this.elements = null;
        this.name = StringUtils.EMPTY;
    }

    private HtmlTarget(HtmlTarget other) {
        super(other);
        // Each FlaggedName is cloned one by one, counting down from the last index, so edits to
        // the copy's entries don't reach the original. A null array in the source stays null in
        // the copy.
        if (other.elements != null) {
            this.elements = new FlaggedName[other.elements.length];
            int length = this.elements.length;
            while (--length >= 0)
                this.elements[length] = (FlaggedName)other.elements[length].clone();
        }
        this.name = other.name;
    }

    public Object clone() {
        return new HtmlTarget(this);
    }

    public FlaggedName[] getElements() {
        return elements;
    }

    public void setElements(FlaggedName[] newElements) {
        // Stores the caller's array as it is, with no copy.
        elements = newElements;
    }

    public int elementCount() {
        return (elements != null) ? elements.length : 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        // Trims surrounding whitespace, so a name made only of blanks becomes empty and
        // writeConditions omits it; a null argument throws NullPointerException.
        name = newName.trim();
    }

    protected String getStartTag() {
        return "<HTARGET>";
    }

    protected String getEndTag() {
        return "</HTARGET>";
    }

    protected int getEndTokenId() {
        return -2143891464;
    }

    protected boolean parseAttribute(int code, TemplateTokenizer tokenizer)
        throws TemplateException, IOException
    {
        switch (code) {
            // Both codes read the same variable list, and each one replaces any array read
            // earlier.
            case 68796988:
            case 97668066:
                elements = tokenizer.readVariables();
                return true;
            case -245377239:
                // Trimmed the same way as setName, so parsed and assigned names follow one rule.
                name = tokenizer.readStringValue().trim();
                return true;
        }
        return super.parseAttribute(code, tokenizer);
    }

    protected void writeConditions(AttributeWriter writer) {
        super.writeConditions(writer);
        // Empty arrays and blank names are not written, so a target left at its defaults adds
        // nothing beyond the inherited conditions.
        if (elements != null && elements.length > 0)
            writer.writeHotKeys(elements);
        if (StringUtils.isNotBlank(name))
            writer.writeString(name, "NAME_EXPR");
    }

}
