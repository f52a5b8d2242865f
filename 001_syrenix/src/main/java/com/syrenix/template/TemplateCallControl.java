package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

/**
 * Call Template control: the control form of the Call Template section (ListItem), placed in a
 * paragraph. It owns its call settings; a copy builds new settings bound to the copy, starting
 * from the original's.
 */
public class TemplateCallControl extends BorderedElement {
    private TemplateOutputSettings settings;

    public TemplateCallControl() {
        settings = new TemplateOutputSettings(this);
    }

    protected TemplateCallControl(TemplateCallControl otr) {
        super(otr);
        settings = new TemplateOutputSettings(this, otr.settings);
    }

    public TemplateOutputSettings getSettings() {
        return settings;
    }

    public int getComponentType() {
        return CALL_TEMPLATE_CONTROL;
    }

    public Component2 copy() {
        return new TemplateCallControl(this);
    }

    protected String typeName() {
        // When no file is resolved, the name shows "???".
        String file = settings.getResolvedFile();
        return StringUtils.format("%1% '%2%'", super.typeName(), file != null ? file : "???");
    }

    /**
     * The control handles the event before its settings do.
     */
    public void handleEvent(int reason, Object[] values) {
        super.handleEvent(reason, values);
        settings.handleEvent(reason, values);
    }

    public boolean readAttribute(int pos, TemplateTokenizer tk)
            throws TemplateException, IOException {
        // The settings get the first chance at each key.
        if (settings.applyProperty(pos, tk)) {
            return true;
        }
        return super.readAttribute(pos, tk);
    }

    public void writeAttributes(AttributeWriter at) {
        // The settings are written before the control's own attributes, as for ListItem.
        settings.writeProperties(at);
        super.writeAttributes(at);
    }
}
