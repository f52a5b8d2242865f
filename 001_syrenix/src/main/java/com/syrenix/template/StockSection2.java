package com.syrenix.template;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.elements.ElementType;

import java.io.IOException;

/**
 * Call Stock-Section control: the control form of GridItem, placed in a paragraph. It owns its
 * stock-section reference; a copy builds a new one bound to the copy, starting from the
 * original's.
 */
public class StockSection2 extends BorderedElement {
    private StockSectionRef control;

    public StockSection2() {
        control = new StockSectionRef(this);
    }

    protected StockSection2(StockSection2 otr) {
        super(otr);
        control = new StockSectionRef(this, otr.control);
    }

    public StockSectionRef getSectionControl() {
        return control;
    }

    public int getComponentType() {
        return CALL_STOCK_SECTION_CONTROL;
    }

    public Component2 copy() {
        return new StockSection2(this);
    }

    protected String typeName() {
        return new StringBuffer().append(super.typeName()).append(' ')
                .append(control.toString()).toString();
    }

    /**
     * Both the superclass test and the reference must match.
     */
    public boolean isMatching(ElementType type) {
        return super.isMatching(type) && control.matches(type);
    }

    /**
     * Unresolved until parameters are present; then it depends on whether the reference is valid.
     */
    public boolean isResolved() {
        return getParams2() != null && control.isValid();
    }

    public void handleEvent(int reason, Object[] values) {
        super.handleEvent(reason, values);
        control.handleEvent(reason, values);
    }

    /**
     * The control initializes first; if that throws, the referred section is not initialized.
     */
    public void initialize() throws SyreNixException {
        super.initialize();
        control.resolve();
    }

    public boolean readAttribute(int pos, TemplateTokenizer tk)
            throws TemplateException, IOException {
        // The reference gets the first chance at each key.
        if (control.readAttribute(pos, tk)) {
            return true;
        }
        return super.readAttribute(pos, tk);
    }

    public void writeAttributes(AttributeWriter at) {
        super.writeAttributes(at);
        control.writeAttributes(at);
    }
}
