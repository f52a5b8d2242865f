/*
 * Sets up a fixed group of attribute items when built, then reads them back. getLayout turns the
 * two boolean items into a ListMarker, and getWidth and getTitle read an int item and a string
 * item. Its kind code is KIND_DELIMITER_CONTROL.
 */
package com.syrenix.element;

public class AreaSection extends BaseElement {

    public AreaSection() {
        ((ValueElement) attributes.getItem(84934657)).setFlag(32, true);
        ((ValueElement) attributes.getItem(84934658)).setFlag(32, true);
        ValueElement v1 = (ValueElement) attributes.getItem(84934659);
        v1.setValue(Boolean.TRUE);
        v1.setFlag(1024, true);
        v1.setFlag(256, false);
        ValueElement v2 = (ValueElement) attributes.getItem(84934660);
        v2.setFlag(1024, true);
        v2.setFlag(256, false);
        attributes.removeItemByKey(84934656);
    }

    /**
     * Only copy() calls this constructor. It skips the flag setup above and keeps whatever
     * super(source) carries over.
     */
    private AreaSection(AreaSection source) {
        super(source);
    }

    public final ListMarker getLayout() {
        ListMarker lmi = new ListMarker(this);
        lmi.isFirst = attributes.getBooleanAt(84934659);
        lmi.isLast = attributes.getBooleanAt(84934660);
        return lmi;
    }

    public final int getWidth() { return attributes.getIntAt(84934657); }

    public final String getTitle() { return attributes.getStringAt(84934658); }

    public final int getKind() { return KIND_DELIMITER_CONTROL; }

    public TemplateComponent copy() {
        return new AreaSection(this);
    }
}
