/*
 * An abstract conditional element that adds hyperlink options: an alternate-link flag, a title, a
 * target frame and a flag for always using the target. The setters and the parser trim the
 * strings. writeConditions emits, after the parent's conditions, only the flags that are set and
 * the strings that are non-blank. Subclasses supply clone and getKind.
 */
package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.StringUtils;

import java.io.IOException;

public abstract class HyperlinkBase extends ConditionalElement {

    protected boolean altLink = false;
    private String title = StringUtils.EMPTY;
    private String targetFrame = StringUtils.EMPTY;
    protected boolean targetAlways = false;

    public HyperlinkBase() {
    }

    protected HyperlinkBase(HyperlinkBase otr) {
        super(otr);
        altLink = otr.altLink;
        title = otr.title;
        targetFrame = otr.targetFrame;
        targetAlways = otr.targetAlways;
    }

    public abstract Object clone();

    public abstract int getKind();

    public boolean isAltLink() {
        return altLink;
    }

    public void setAltLink(boolean value) {
        altLink = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // A null title is stored as the empty string, and any other value is trimmed.
        this.title = title != null ? title.trim() : StringUtils.EMPTY;
    }

    public String getTargetFrame() {
        return targetFrame;
    }

    public void setTargetFrame(String targetFrame) {
        this.targetFrame = targetFrame != null ? targetFrame.trim() : StringUtils.EMPTY;
    }

    public boolean isTargetAlways() {
        return targetAlways;
    }

    public void setTargetAlways(boolean value) {
        targetAlways = value;
    }

    protected boolean parseAttribute(int pos, TemplateTokenizer tk)
            throws TemplateException, IOException {
        //pos is the attribute key code
        switch (pos) {
            case 2113640972:
                // Each matched key is claimed by returning true; unmatched keys go to the parent's
                // parseAttribute.
                altLink = tk.readOptionalBoolean();
                return true;

            case -1259150436:
                // Parsed strings are trimmed the same way the setters trim them, so a value read
                // from a template and the same value set in code end up equal.
                title = tk.readStringValue().trim();
                return true;

            case 1234238741:
                targetFrame = tk.readStringValue().trim();
                return true;

            case 567052591:
                targetAlways = tk.readOptionalBoolean();
                return true;
        }
        return super.parseAttribute(pos, tk);
    }

    protected void writeConditions(AttributeWriter at) {
        super.writeConditions(at);
        // False flags and blank strings are skipped, so on reading back those fields keep their
        // defaults.
        if (altLink) {
            at.writeFlag(altLink, "ALT_HLINK");
        }
        if (StringUtils.isNotBlank(title)) {
            at.writeString(title, "TITLE_EXPR");
        }
        if (StringUtils.isNotBlank(targetFrame)) {
            at.writeString(targetFrame, "TARGET_FRAME_EXPR");
        }
        if (targetAlways) {
            at.writeFlag(targetAlways, "TARGET_FRAME_ALWAYS");
        }
    }

}
