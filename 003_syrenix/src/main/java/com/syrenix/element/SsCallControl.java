/*
 * Control element whose settings live in an SsCallSpec bound to it. Events go to ControlElement
 * and then the spec. prepare resolves the spec after the parent class prepares. Property reads try
 * the spec first, and attribute writes emit the spec's fields before the inherited ones.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.target.Target;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public class SsCallControl extends ControlElement {
    
    private SsCallSpec state;

    public SsCallControl() {
        state = new SsCallSpec(this);
    }

    private SsCallControl(SsCallControl instance) {
        super(instance);
        // The copy gets its own spec object tied to the new control, built from the source's spec.
        state = new SsCallSpec(this, instance.state);
    }

    protected String describe() {
        return StringUtils.format("Call Stock-Section %1% Control",
            state.toString());
    }

    public SsCallSpec getState() {
        return state;
    }

    /**
     * 14 is also the index of "<SS_CALL_CTRL>" in TemplateTokens.OPEN_TAGS.
     */
    public int getTypeId() { return 14; }

    public ModelElement copyElement() { return new SsCallControl(this); }

    public boolean canAccept(Target target) {
        return state.matches(target);
    }

    /**
     * With no target from the parent chain this is false, whatever the spec says.
     */
    public boolean isReady() {
        return getTarget() != null && state.isValid();
    }

    public void notifyChildren(int kind, Object[] args) {
        super.notifyChildren(kind, args);
        state.onEvent(kind, args);
    }

    /**
     * The spec is resolved only after super.prepare returns; if that throws, resolve is not
     * reached.
     */
    public void prepare() throws SyreNixException {
        super.prepare();
        state.resolve();
    }

    public boolean readProperty(int id, ElementReader ir)
        throws TemplateException, IOException {

        // The || short-circuits: when the spec claims the id, ControlElement never sees it.
        return state.readField(id, ir) ||
            super.readProperty(id, ir);
    }

    public void writeAttributes(ConfigWriter w) {
        state.writeTo(w);
        super.writeAttributes(w);
    }

}
