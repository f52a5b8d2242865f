/*
 * Adds four link settings to ElementBase: an alternate flag, a title, a target and a target-always
 * flag, together with their copying, parsing and dumping. The setters trim text and turn null into
 * an empty string. readAttribute claims only its four ids and passes every other id to
 * ElementBase. writeAttributes writes the inherited attributes first, then only the settings that
 * differ from their defaults.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

/**
 * Base for child links. TemplateComponent copies them through clone(), which must return a Hyperlink
 * for its cast to succeed.
 */
public abstract class Hyperlink extends ElementBase {

    protected boolean altHlink = false;
    private String title = StringUtils.EMPTY;
    private String target = StringUtils.EMPTY;
    protected boolean targetAlways = false;

    public abstract Object clone();

    public Hyperlink() {}

    protected Hyperlink(Hyperlink source) {
        super(source);
        // Copies field by field after the inherited state. The strings are immutable, so sharing
        // them between source and copy is harmless.
        this.altHlink = source.altHlink;
        this.title = source.title;
        this.target = source.target;
        this.targetAlways = source.targetAlways;
    }

    public abstract int getHyperlinkKind();

    public boolean isAltHlink() {
        return altHlink;
    }

    public void setAltHlink(boolean altHlink) {
        this.altHlink = altHlink;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = (title != null)? title.trim(): StringUtils.EMPTY;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = (target != null)? target.trim(): StringUtils.EMPTY;
    }

    public boolean isTargetAlways() {
        return targetAlways;
    }

    public void setTargetAlways(boolean targetAlways) {
        this.targetAlways = targetAlways;
    }

    // ---------------------------------------------------------------------
    // Serialization

    protected boolean readAttribute(int handle, TemplateTokenizer in) throws TemplateException, IOException {
        switch (handle) {
        case AttributeIds.TARGET_FRAME_EXPR_ID:
            // Values read here go straight into the fields and skip the trimming the setters
            // apply.
            target = in.readExpression();
            break;
        case AttributeIds.TARGET_ALWAYS_ID:
            targetAlways = in.readOptionalBoolean();
            break;
        case AttributeIds.ALT_HLINK_ID:
            altHlink = in.readOptionalBoolean();
            break;
        case AttributeIds.TITLE_EXPR_ID:
            title = in.readExpression();
            break;
        default:
            return super.readAttribute(handle, in);
        }
        return true;
    }

    protected void writeAttributes(TemplateDumpWriter out) {
        super.writeAttributes(out);
        if(altHlink)
            out.writeBoolean(altHlink, "ALT_HLINK");
        // isNotBlank also skips whitespace-only text, so such a title or target is not written and
        // reads back as the empty default.
        if(StringUtils.isNotBlank(title))
            out.writeQuoted(title, "TITLE_EXPR");
        if(StringUtils.isNotBlank(target))
            out.writeQuoted(target, "TARGET_FRAME_EXPR");
        if(targetAlways)
            out.writeBoolean(targetAlways, "TARGET_FRAME_ALWAYS");
    }
}
