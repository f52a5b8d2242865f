/*
 * Pairs the inherited control behaviour with a SectionSelector that is created with it, copied
 * with it and kept in step through its life. Most overrides run the inherited step first and then
 * forward the same call to the selector: type matching, event handling, resolving, the display
 * name and dumping. Parsing reverses that order, so a field the selector accepts is never offered
 * to the superclass.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.dsmtype.ElementType;

import java.io.IOException;

public class ControlElement extends BaseControl {

    private SectionSelector selector;

    public ControlElement() {
        selector = new SectionSelector(this);
    }

    private ControlElement(ControlElement p) {
        super(p);
        // The copy gets its own SectionSelector object, built from the source's and bound to the
        // new instance.
        selector = new SectionSelector(this, p.selector);
    }

    public SectionSelector getControlModel() { return selector; }


    public int getTypeId() {
        return 11;
    }

    protected String getKindName() {
        // Appends the selector's text after one space. For example, a base name N and a selector
        // printing S give "N S".
        return new StringBuffer(super.getKindName()).append(' ').append(selector.toString()).toString();
    }

    // ---------------------------------------------------------------------

    public int getKind() { return KIND_CALL_STOCK_SECTION; }

    public TemplateComponent copy() {
        return new ControlElement(this);
    }

    public boolean acceptsMatch(ElementType elementType) {
        if(!super.acceptsMatch(elementType))
            return false;
        // The selector is consulted only after the inherited check passes, so it can only narrow
        // what the base accepts.
        return selector.matchesElement(elementType);
    }

    public boolean hasMatchingEt() {
        // Needs both a known type and a selector that reports itself set; if either is missing the
        // result is false.
        return getType() != null && selector.isSet();
    }

    // ---------------------------------------------------------------------

    private static final int[][] CONTROL_TYPES = {com.syrenix.element.ElementType.ROOT_TYPES, com.syrenix.element.ElementType.PROC_TYPES, com.syrenix.element.ElementType.TEXT_PAR_TYPES,
        com.syrenix.element.ElementType.ROOT_TYPES, com.syrenix.element.ElementType.ROOT_TYPES, com.syrenix.element.ElementType.ROOT_TYPES, com.syrenix.element.ElementType.ROOT_TYPES,
        com.syrenix.element.ElementType.ROOT_TYPES, com.syrenix.element.ElementType.TEXT_TYPES, com.syrenix.element.ElementType.TEXT_PAR_TYPES, com.syrenix.element.ElementType.TEXT_PAR_TYPES,
        com.syrenix.element.ElementType.ROOT_TYPES, com.syrenix.element.ElementType.ROOT_TYPES, com.syrenix.element.ElementType.ROOT_TYPES, com.syrenix.element.ElementType.ROOT_TYPES,
        com.syrenix.element.ElementType.LIST_ITEM_TYPES, com.syrenix.element.ElementType.ROOT_TYPES, com.syrenix.element.ElementType.LIST_ITEM_DELIM_TYPES,
        com.syrenix.element.ElementType.ROOT_TYPES, com.syrenix.element.ElementType.ROOT_TYPES, com.syrenix.element.ElementType.ROOT_TYPES};


    /**
     * The table is indexed directly by kind. It holds 21 rows, so indexes 0 to 20 work and any
     * other throws ArrayIndexOutOfBoundsException. It spells out com.syrenix.element.ElementType
     * because the imported com.syrenix.dsmtype.ElementType has the same simple name.
     */
    public int[] getTypes(int kind) { return CONTROL_TYPES[kind]; }

    // ---------------------------------------------------------------------


    public void handleEvent(int eventType, Object[] value) {
        // The inherited handling runs first, so the attributes see the event before the selector
        // does.
        super.handleEvent(eventType, value);
        selector.onEvent(eventType, value);
    }

    public void resolve() throws SyreNixException {
        super.resolve();
        selector.resolve();
    }

    // ---------------------------------------------------------------------
    // Serialization

    public boolean readProperty(int field, TemplateTokenizer in)
            throws TemplateException, IOException {

        // The selector sees each field id first, and only ids it rejects go on to the inherited
        // parsing.
        if(selector.readField(field, in))
            return true;

        return super.readProperty(field, in);
    }

    protected void writeBody(TemplateDumpWriter out) {
        super.writeBody(out);
        // Selector fields are written after the inherited body, so they follow the base fields in
        // the dump.
        selector.writeFields(out);
    }
}
