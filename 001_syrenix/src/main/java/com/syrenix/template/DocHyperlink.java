package com.syrenix.template;

import com.syrenix.api.template.TemplateException;

import java.io.IOException;

/**
 * A hyperlink of kind 0 that carries a list of flagged names and a key matching mode, and streams
 * them inside a DOC_HLINK tag. parseAttribute fills both fields while reading and passes unknown
 * ids to the base class. writeConditions writes them after the base conditions, skipping an empty
 * list and a zero mode. clone goes through the private copy constructor, which gives the copy its
 * own array of cloned children.
 */
public class DocHyperlink extends HyperlinkBase {
    protected FlaggedName[] children = null;

    // Matching mode of the hyperlink keys (written as HKEYS_MATCHING)
    protected int matchMode = 0;

    public DocHyperlink() {
    }

    // Cloning
    private DocHyperlink(DocHyperlink original) {
        super(original);
        // A null children array stays null in the copy; otherwise a new array is filled with a
        // clone of each child, walking from the last index down.
        if (original.children != null) {
            children = new FlaggedName[original.children.length];
            int i = children.length;
            while (--i >= 0)
                children[i] = (FlaggedName) original.children[i].clone();
        }
        matchMode = original.matchMode;
    }

    public Object clone() { return new DocHyperlink(this); }

    // Metadata
    public int getKind() { return 0; }

    // Children
    public FlaggedName[] getChildren() { return children; }

    public void setChildren(FlaggedName[] children) { this.children = children; }

    public int getChildCount() { return children != null ? children.length : 0; }

    // Match mode
    public int getMatchMode() { return matchMode; }

    public void setMatchMode(int matchMode) { this.matchMode = matchMode; }

    // Streaming
    protected String getStartTag() { return "<DOC_HLINK>"; }

    protected String getEndTag() { return "</DOC_HLINK>"; }

    protected int getEndTokenId() { return 416080118; }

    protected boolean parseAttribute(int id, TemplateTokenizer source) throws TemplateException, IOException {
        switch (id) {
        // Both ids are read the same way; whichever appears last replaces the whole list.
        case 68796988:
        case 97668066:
            children = source.readVariables();
            return true;
        // The two matching attributes write the same field, so the one read last decides the mode.
        case -1838656823:
            matchMode = source.readOptionalBoolean() ? 1 : 0;
            return true;
        case -1229664608:
            matchMode = source.readEnum(TemplateConstants.relationKeys);
            return true;
        }
        return super.parseAttribute(id, source);
    }

    protected void writeConditions(AttributeWriter output) {
        super.writeConditions(output);
        if (children != null && children.length > 0)
            output.writeHotKeys(children);
        if (matchMode != 0)
            output.writeEnum(matchMode, TemplateConstants.relationKeys, "HKEYS_MATCHING");
    }
}
