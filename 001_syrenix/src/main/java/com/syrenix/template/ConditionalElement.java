package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

/**
 * Serves as a base class for template elements that are capable of being
 * conditionally included in or excluded from the document
 */
public abstract class ConditionalElement
implements Cloneable, OptionHolder {

    /**
     * Indicates whether this element is disabled
     */
    private boolean disabled = false;

    /**
     * Boolean expression on which this element depends
     */
    private String condition = StringUtils.EMPTY;

    /**
     * Constructs a new ConditionalElement
     */
    public ConditionalElement() {}

    /**
     * Constructs a new ConditionalElement and copies its attributes from
     * another ConditionalElement being cloned
     * @param clonable the source object
     */
    protected ConditionalElement(ConditionalElement clonable) {
        // Strings are immutable, so sharing the condition with the source still gives the copy its
        // own value.
        disabled = clonable.disabled;
        condition = clonable.condition;
    }

    /**
     * Clones this object
     * @see Object#clone()
     */
    @Override
    public abstract Object clone();

    @Override
	public boolean isEnabledFlag() { return disabled; }

    @Override
	public void setEnabledFlag(boolean enabled) { disabled = enabled; }

    /**
     * Returns the condition expression on which this element depends
     * @return condition expression on which this element depends, if any;
     *         otherwise, an empty string
     */
    public String getLabel() { return condition; }

    /**
     * Sets the condition expression on which this element depends
     * @param condition condition expression on which this element depends, if any;
     *        otherwise, an empty string
     */
    public void setLabel(String condition) {
        // Null becomes the empty string and the text is trimmed, so condition is never null here
        // and "  a  " is stored as "a". isHidden and writeConditions call it without null checks.
        this.condition = condition != null ? condition.trim() : StringUtils.EMPTY;
    }

    /**
     * Indicates whether a condition expression is specified for this element
     * @return boolean value
     */
    public boolean isHidden() { return StringUtils.isNotBlank(condition); }

    /**
     * Parses children of this object and its attributes.
     * Returns when it encounters the "closing" keyword of this element's own
     * declaration.
     * @param in the tokenizer
     * @throws TemplateException if a syntax error is encountered
     * @throws IOException if an I/O error occurs
     */
    void parseChildren(TemplateTokenizer in)
    throws TemplateException, IOException {
        // Leaves only when this element's end keyword is read; any other exit is an exception from
        // the tokenizer or from parseAttribute.
        for (;;) {
            int id = ArrayUtil.hashKey(in.readToken());
            if (id == getEndTokenId()) return;

            // A keyword recognised neither here nor by an override of parseAttribute goes to
            // syntaxError.
            if (!parseAttribute(id, in)) in.syntaxError();
        }
    }

    /**
     * Writes this template element to the supplied AttributeWriter
     * @param out AttributeWriter to which the element should be written
     */
    void writeElement(AttributeWriter out) {
        // indent and outdent must stay paired so the end tag lines up with the start tag.
        out.println(getStartTag());
        out.indent();

        writeConditions(out);

        out.outdent();
        out.println(getEndTag());
    }

    /**
     * Returns the token id of this element's "closing" keyword
     * @return the token id of this element's "closing" keyword
     */
    protected abstract int getEndTokenId();

    /**
     * Parses an attribute of this element
     * @param id id of the token representing the attribute to parse
     * @param in the tokenizer
     * @return true if the supplied token id was recognized; otherwise, false
     * @throws TemplateException if a syntax error is encountered
     * @throws IOException if an I/O error occurs
     */
    protected boolean parseAttribute(int id, TemplateTokenizer in)
    throws TemplateException, IOException {
        switch (id) {
            // The labels are compared with ArrayUtil.hashKey of the token, so each must equal the
            // hash of its keyword, as getEndTokenId must.
            case 2074402: // COND
                // Trimmed like setLabel, so a parsed condition and a set one are stored the same
                // way.
                condition = in.readStringValue().trim();
                break;
            case 1053567612: // DISABLED
                disabled = in.readOptionalBoolean();
                break;
            default: return false;
        }

        return true;
    }

    /**
     * Returns the start tag for a declaration of this element
     * @return the start tag for a declaration of this element
     */
    protected abstract String getStartTag();

    /**
     * Returns the end tag for a declaration of this element
     * @return the end tag for a declaration of this element
     */
    protected abstract String getEndTag();

    /**
     * Writes the conditions for this element to the
     * supplied AttributeWriter
     * @param out AttributeWriter to which the conditions
     *        should be written
     */
    protected void writeConditions(AttributeWriter out) {
        // Only non-default values are written: DISABLED when true, COND when non-empty. A missing
        // attribute leaves the field at its initial value when the element is parsed back.
        if (disabled) {
            out.writeFlag(disabled, "DISABLED");
        }
        if (condition.length() > 0) {
            out.writeString(condition, "COND");
        }
    }

}
