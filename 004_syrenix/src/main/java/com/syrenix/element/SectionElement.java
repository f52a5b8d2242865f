/*
 * A component carrying a CallTemplateSettings model alongside the inherited state. Copying, event
 * handling and dumping run the inherited step first and then the model's, while parsing tries the
 * model first. Once the element has a parent, its display name adds the model's resolved file. Its
 * child types come from a table indexed by kind.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public class SectionElement extends BaseControl {

    private CallTemplateSettings model;

    public SectionElement() {
        model = new CallTemplateSettings(this);
    }

    private SectionElement(SectionElement p) {
        super(p);
        // The copy builds its own settings object from the source's, bound to the new element.
        model = new CallTemplateSettings(this, p.model);
    }

    public CallTemplateSettings getSectionModel() { return model; }


    public int getTypeId() {
        return 12;
    }

    protected String getKindName() {
        // Without a parent only the base name is shown, and the resolved file is not looked up.
        if(parent == null)
            return super.getKindName();
        String stockName = this.model.getResolvedFile();
        // For example, base name N and resolved file f give "N 'f'"; a null file shows as ???.
        return StringUtils.format("%1% '%2%'", super.getKindName(), stockName != null? stockName: "???");
    }

    // ---------------------------------------------------------------------

    public int getKind() { return KIND_CALL_TEMPLATE; }

    public TemplateComponent copy() {
        return new SectionElement(this);
    }

    // ---------------------------------------------------------------------

    private static final int[][] CHILD_TYPES = {ElementType.ROOT_TYPES, ElementType.PROC_TYPES, ElementType.TEXT_PAR_TYPES,
        ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES,
        ElementType.ROOT_TYPES, ElementType.TEXT_TYPES, ElementType.TEXT_PAR_TYPES, ElementType.TEXT_PAR_TYPES,
        ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES,
        ElementType.LIST_ITEM_TYPES, ElementType.ROOT_TYPES, ElementType.LIST_ITEM_DELIM_TYPES,
        ElementType.ROOT_TYPES, ElementType.ROOT_TYPES, ElementType.ROOT_TYPES};

    /**
     * Indexed directly by kind. The 21 rows repeat ControlElement's table, and an index outside 0
     * to 20 throws ArrayIndexOutOfBoundsException.
     */
    public int[] getTypes(int kind) { return CHILD_TYPES[kind]; }

    public void handleEvent(int eventType, Object[] value) {
        super.handleEvent(eventType, value);
        model.handleEvent(eventType, value);
    }

    // ---------------------------------------------------------------------
    // Serialization

    public boolean readProperty(int handle, TemplateTokenizer in)
            throws TemplateException, IOException {
        // Model fields are tried first, so an id the model accepts never reaches
        // TemplateComponent.readProperty.
        if(model.readFields(handle, in))
            return true;

        return super.readProperty(handle, in);
    }

    protected void writeBody(TemplateDumpWriter out) {
        super.writeBody(out);
        // Model fields are written after the inherited body in the dump.
        model.writeFields(out);
    }
}
