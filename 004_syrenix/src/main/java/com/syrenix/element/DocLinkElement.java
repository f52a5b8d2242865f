/*
 * Represents a hyperlink whose targets are in-document keys, with a match mode that governs how
 * those keys are matched. Template reading fills the targets and the mode through readAttribute,
 * and writeAttributes emits them again. clone gives each copy its own target objects.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;

import java.io.IOException;

/**
 * A hyperlink to targets within the document.
 */
public class DocLinkElement extends Hyperlink
{
    protected NamedFlags[] targets = null;
    protected int matchMode = 0;

    public DocLinkElement()
    {
    }

    /**
     * Each NamedFlags target is cloned, so changing a copy's targets leaves the source untouched.
     * A null array stays null.
     */
    private DocLinkElement(DocLinkElement copiedFrom)
    {
        super(copiedFrom);

        if (copiedFrom.targets != null)
        {
            this.targets = new NamedFlags[copiedFrom.targets.length];
            for (int n = targets.length; --n >= 0;)
            {
                targets[n] = (NamedFlags)copiedFrom.targets[n].clone();
            }
        }

        this.matchMode = copiedFrom.matchMode;
    }

    public Object clone()
    {
        return new DocLinkElement(this);
    }

    public int getHyperlinkKind()
    {
        // Kind 0 marks a document link; UrlLinkElement returns 1.
        return 0;
    }

    public NamedFlags[] getTargets()
    {
        return targets;
    }

    public void setTargets(NamedFlags[] targets_)
    {
        targets = targets_;
    }

    /**
     * @return the number of elements in the targets array
     */
    public int getTargetCount()
    {
        return (targets != null) ? targets.length : 0;
    }

    public int getMatchMode()
    {
        return matchMode;
    }

    public void setMatchMode(int mode_)
    {
        matchMode = mode_;
    }

    protected String getOpenTag()
    {
        return "<DOC_HLINK>";
    }

    protected String getCloseTag()
    {
        return "</DOC_HLINK>";
    }

    protected int getEndToken()
    {
        return 416080118;
    }

    protected boolean readAttribute(int attr_, TemplateTokenizer tk_)
        throws TemplateException, IOException
    {
        switch (attr_)
        {
        case 68796988:
        case 97668066:
            // Both attribute tokens read the same key list into targets, replacing any list read
            // earlier.
            targets = tk_.readKeys();
            return true;

        case -1229664608:
            matchMode = tk_.readEnum(TemplateConstants.RELATION_NAMES);
            return true;

        case -1838656823:
            // The boolean form maps true to mode 1 and false to 0. On output it is written in the
            // indexed RELATION_NAMES form, not as a boolean.
            matchMode = (tk_.readOptionalBoolean())
                ? 1
                : 0;
            return true;

        default:
            return super.readAttribute(attr_, tk_);
        }
    }

    protected void writeAttributes(TemplateDumpWriter writer_)
    {
        super.writeAttributes(writer_);

        // A null or empty target array and mode 0 are left out of the output, so reading the
        // output back yields the field defaults.
        if ((targets != null) && (targets.length > 0))
            writer_.writeHostKeys(targets);

        if (matchMode != 0)
            writer_.writeIndexedString(matchMode, TemplateConstants.RELATION_NAMES,
                "HKEYS_MATCHING");
    }
}
