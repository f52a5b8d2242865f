/*
 * Holds how an element picks its section: mode 0 keeps a direct section reference and its name,
 * and mode 1 keeps a name expression. It also holds the passed element expression, that element's
 * expected type and a parameters expression. The owning component forwards events to onEvent,
 * which looks the section up again by name in the owner template, so the reference follows renames
 * and re-resolution. readField and writeFields move the fields through the template tokenizer and
 * dump writer, and writeFields writes only the name field that matches the current mode.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.UnionType;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * Selects the section used by an element, either directly (mode 0) or by
 * a name expression (mode 1), together with the element and parameters
 * passed to it.
 */
public class SectionSelector
{
    private TemplateComponent owner = null;
    private int mode = 0;
    private BaseControl section = null;
    private String name = StringUtils.EMPTY;
    private String nameExpr = StringUtils.EMPTY;
    private String passedExpr = StringUtils.EMPTY;
    private ElementType passedElement = null;
    private String paramsExpr = StringUtils.EMPTY;

    public SectionSelector(TemplateComponent owner_)
    {
        owner = owner_;
    }

    /**
     * The section and passed element references are shared with the source, not copied. The name
     * is refreshed from the section when one is set.
     */
    SectionSelector(TemplateComponent owner_, SectionSelector copiedFrom_)
    {
        owner = owner_;
        mode = copiedFrom_.mode;
        if (copiedFrom_.section != null)
        {
            section = copiedFrom_.section;
            name = section.getSectionName();
        }
        else
            name = copiedFrom_.name;
        nameExpr = copiedFrom_.nameExpr;
        passedExpr = copiedFrom_.passedExpr;
        passedElement = copiedFrom_.passedElement;
        paramsExpr = copiedFrom_.paramsExpr;
    }

    public int getMode()
    {
        return mode;
    }

    public BaseControl getSection()
    {
        return section;
    }

    public void setSection(BaseControl section_)
    {
        section = section_;
        // Setting a section switches to direct mode, and setNameExpr switches to expression mode,
        // so whichever setter runs last decides which name field is written.
        mode = 0;
    }

    /**
     * the name of the selected section, or "???" if there is none
     */
    public String getName()
    {
        return (section != null)
            ? section.getSectionName()
            : "???";
    }

    public String getNameExpr()
    {
        return nameExpr;
    }

    public void setNameExpr(String nameExpr_)
    {
        nameExpr = nameExpr_;
        mode = 1;
    }

    public String getPassedExpr()
    {
        return passedExpr;
    }

    public void setPassedExpr(String passedExpr_)
    {
        passedExpr = passedExpr_;
    }

    public void setPassedElement(ElementType et_)
    {
        passedElement = et_;
    }

    public ElementType getPassedElement()
    {
        return passedElement;
    }

    public String getParamsExpr()
    {
        return paramsExpr;
    }

    public void setParamsExpr(String paramsExpr_)
    {
        // Requires a non-null argument; surrounding whitespace is removed before storing.
        paramsExpr = paramsExpr_.trim();
    }

    boolean matches(ElementType et_)
    {
        return (section != null) ? section.acceptsMatch(et_) : true;
    }

    public TemplateComponent getOwner()
    {
        return owner;
    }

    /**
     * Whether the selected section accepts the element type. An unresolved selector matches every
     * type.
     */
    boolean matchesElement(ElementType et)
    {
        return (section != null) ? section.acceptsMatch(et) : true;
    }

    public boolean isSet()
    {
        switch (mode)
        {
        case 0:
            // In direct mode the selector counts as set only when a section exists and reports a
            // matching element type. In expression mode a non-empty expression is enough.
            return (section != null) && section.hasMatchingEt();

        case 1:
            return nameExpr.length() > 0;

        default:
            return true;
        }
    }

    public String toString()
    {
        String result = null;

        switch (mode)
        {
        case 0:
            result = StringUtils.format("'%1%'", getName());
            break;

        case 1:
            result = "<by expr>";
            break;

        default:
        }

        // Modes other than 0 and 1 give null.
        return result;
    }

    void onEvent(int type_, Object[] params_)
    {
        if (mode == 1) // name expr
            return;

        switch (type_)
        {
        case 3: // name change
        case 4: // template resolved
            // The name is taken from the current section first, so a renamed section is found
            // again under its new name. The lookup result then replaces section.
            if (section != null)
                name = section.getSectionName();
            DocTemplate tpl = owner.getOwnerTemplate();
            if (tpl != null)
                section = tpl.getBodyPart().getSection(name);
            break;

        case 5: // template detached
            // params_[0] collects removed sections by name. A section already in it is skipped, so
            // each section is forwarded the event once, even when several selectors share it.
            HashMap removedSections = (HashMap)params_[0];
            if (section != null)
            {
                if (!removedSections.containsKey(section.getSectionName()))
                {
                    removedSections.put(section.getSectionName(), section);
                    section.handleEvent(type_, params_);
                }
            }
            break;
        }
    }

    void resolve() throws SyreNixException
    {
        // Sections that are already resolved are not resolved again.
        if ((section != null) && !section.resolved)
            section.resolve();
    }

    boolean readField(int attr_, TemplateTokenizer tk_)
        throws TemplateException, IOException
    {
        boolean result = true;

        switch (attr_)
        {
        case -1180263158:
            // Only the name is stored here. The section reference is looked up by that name when
            // the template-resolved event arrives.
            name = tk_.readExpression();
            mode = 0;
            break;

        case 1566532618:
            nameExpr = tk_.readExpression();
            mode = 1;
            break;

        case -1694194457:
            passedExpr = tk_.readExpression();
            break;

        case -869305548:
            passedElement = tk_.readType();
            break;

        case 110505215:
            passedElement = tk_.readTypeAlternatives();
            break;

        case -395116274:
            paramsExpr = tk_.readExpression();
            break;

        default:
            // Returning false tells the caller that the token is not a selector field.
            result = false;
        }

        return result;
    }

    void writeFields(TemplateDumpWriter context_)
    {
        switch (mode)
        {
        case 0:
            if (section != null)
                name = section.getSectionName();

            context_.writeQuoted(name, "SS_NAME");
            break;

        case 1:
            context_.writeQuoted(nameExpr, "SS_NAME_EXPR");
            break;

        default:
        }

        if (StringUtils.isNotBlank(passedExpr))
        {
            context_.writeQuoted(passedExpr, "PASSED_ELEMENT_EXPR");

            // The expected type is written only together with a non-blank passed expression. A
            // union writes all its global names, and any other type writes a single name
            // reference.
            if (passedElement != null)
            {
                if (passedElement.isUnion())
                    context_.writeEnumerationQuoted(
                        ((UnionType)passedElement).enumerateGlobalNames(),
                        "PASSED_ELEMENT_MATCHING_ETS");
                else
                    context_.writeNameRef(passedElement.getGlobalName(),
                        "PASSED_ELEMENT_MATCHING_ET");
            }
        }

        if (StringUtils.isNotBlank(paramsExpr))
            context_.writeQuoted(paramsExpr, "PARAMS_EXPR");
    }
}
