/*
 * Hyperlink element that adds an array of TargetKey objects and an integer match mode to what
 * Hyperlink holds. It reads and writes these two fields through the ElementReader and ConfigWriter
 * field methods. clone() builds a new element whose array holds a clone of each key. readField
 * claims its own field ids and passes any other id to Hyperlink.readField. writeFields writes the
 * inherited fields first, then only the non-default values of its own.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;

import java.io.IOException;

public class DocHyperlink extends Hyperlink {

    protected TargetKey[] targetKeys = null;
    protected int matchMode = 0;

    public DocHyperlink() {
    }

    /**
     * Walks the source array from its last index down to 0; a null source array leaves targetKeys
     * null.
     */
    private DocHyperlink(DocHyperlink instance) {
        super(instance);
        if (instance.targetKeys != null) {
            targetKeys = new TargetKey[instance.targetKeys.length];
            int i = targetKeys.length;
            while (--i >= 0)
                targetKeys[i] = (TargetKey)instance.targetKeys[i].clone();
        }
        matchMode = instance.matchMode;
    }

    public Object clone() {
        return new DocHyperlink(this);
    }

    public int getKind() { return 0; }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this element's keys.
     */
    public TargetKey[] getTargetKeys() {
        return targetKeys;
    }

    public void setTargetKeys(TargetKey[] targetKeys) {
        this.targetKeys = targetKeys;
    }

    public int getTargetKeyCount() {
        return targetKeys != null ? targetKeys.length : 0;
    }

    public int getMatchMode() {
        return matchMode;
    }

    public void setMatchMode(int matchMode) {
        this.matchMode = matchMode;
    }

    protected String getOpenTag() {
        return TemplateTokens.DOC_HLINK_OPEN;
    }

    protected String getCloseTag() {
        return TemplateTokens.DOC_HLINK_CLOSE;
    }

    protected int getTypeId() {
        return 416080118;
    }

    protected boolean readField(int id, ElementReader r)
        throws TemplateException, IOException {

        switch (id) {
        // Two different ids load the same keys field.
        case 68796988:
        case 97668066:
            targetKeys = r.readHkeys();
            return true;
        case -1229664608:
            matchMode = r.readInt(ParamList.E_MATCH_MODE);
            return true;
        // The boolean form can only give mode 1 or 0, while the int form above takes whatever
        // readInt returns for E_MATCH_MODE.
        case -1838656823:
            matchMode = r.readBoolean() ? 1 : 0;
            return true;
        default:
            return super.readField(id, r);
        }
    }

    protected void writeFields(ConfigWriter w) {
        super.writeFields(w);
        // An empty array is not written, so after reading back targetKeys is null rather than
        // empty; getTargetKeyCount returns 0 either way.
        if (targetKeys != null && targetKeys.length > 0)
            w.writeHkeys(targetKeys);
        // Mode 0 equals the field's initial value, so skipping it still reads back as 0.
        if (matchMode != 0)
            w.writeIntAttr(matchMode, ParamList.E_MATCH_MODE,
                TemplateTokens.ATTR_HKEYS_MATCHING);
    }

}
