/*
 * Control element whose settings live in a TemplateCallSpec bound to it. It forwards events,
 * property reads and attribute writes to that spec around the ControlElement versions, in the same
 * order SsCallControl uses for its spec.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public class TemplateCallControl extends ControlElement {

    private TemplateCallSpec state;

    public TemplateCallControl() {
        state = new TemplateCallSpec(this);
    }

    private TemplateCallControl(TemplateCallControl instance) {
        super(instance);
        // The copy gets its own spec tied to the new control, built from the source's spec.
        state = new TemplateCallSpec(this, instance.state);
    }

    protected String describe() {
        String name = state.getResolvedFile();
        // A null resolved file gives the text Call Template '???' Control.
        return StringUtils.format("Call Template '%1%' Control",
            name != null ? name : "???");
    }

    public TemplateCallSpec getState() {
        return state;
    }

    /**
     * 15 is also the index of "<TEMPLATE_CALL_CTRL>" in TemplateTokens.OPEN_TAGS.
     */
    public int getTypeId()     { return 15; }

    public ModelElement copyElement() { return new TemplateCallControl(this); }

    public void notifyChildren(int kind, Object[] args) {
        super.notifyChildren(kind, args);
        state.handleEvent(kind, args);
    }

    public boolean readProperty(int id, ElementReader ir)
        throws TemplateException, IOException {

        // The spec is asked first; ControlElement reads the id only when the spec returns false.
        return state.readProperty(id, ir) ||
            super.readProperty(id, ir);
    }

    public void writeAttributes(ConfigWriter w) {
        // Spec attributes are written before the inherited ones.
        state.writeProperties(w);
        super.writeAttributes(w);
    }

}
