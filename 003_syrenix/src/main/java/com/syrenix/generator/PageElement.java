/*
 * A label control that also serves as a value source whose value is its own text. It creates and
 * owns a PageBody bound to the generator and to itself, exposed through getSection. validate
 * initializes that body, after the inherited checks, only while the element is not disabled.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.LabelControl;
import com.syrenix.element.ListMarker;

public final class PageElement extends LabelControl implements ValueSource {
    private PageBody pageBody;

    public PageElement(TemplateGenerator generator) {
        pageBody = new PageBody(generator, this);
    }

    public AttributeItem getSection() {
        return pageBody;
    }

    @Override
    public void validate() throws SyreNixException {
        if (!isDisabled()) {
            super.validate();
            pageBody.initialize();
        }

    }

    public final boolean isScalar() {
        return true;
    }

    public final boolean isMultiValued() {
        return true;
    }

    public final boolean matches(GeneratorContext c) {
        return false;
    }

    public final ListMarker getOutput() {
        return null;
    }

    /**
     * An empty text yields null, not an empty string.
     */
    public String evaluateString(GeneratorContext env) {
        String s = getText();
        if (s.length() > 0)
            return s;
        return null;
    }

    public String[] evaluateStrings(GeneratorContext env) {
        return null;
    }

}
