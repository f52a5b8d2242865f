package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.ui.ObjectList;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.util.Enumeration;

/**
 * A section of the template that holds the controls of one part: the root section, the page header
 * and footer of a DocTemplate, or the body, header, footer and else sections of a RepeatSection.
 * The type id is one of the SectionType codes. A group can be disabled or carry an enabling
 * condition; both are written just after the opening tag.
 */
public class Group extends ContainerElement implements SectionType
{
    private int typeId;
    /**
     * The disabled flag, read and written as DISABLED; isVisible returns it, as in BaseElement2.
     */
    private boolean disabled = false;
    private String condition = StringUtils.EMPTY;
    private boolean collapsed = false;

    public Group(TemplateParseContext parent, int typeId, String open, String close, int end)
    {
        super(parent, open, close, end);
        this.typeId = typeId;
    }

    /**
     * A body block (type 3).
     */
    public Group(TemplateParseContext parent, String open, String close, int end)
    {
        this(parent, BODY_BLOCK, open, close, end);
    }

    /**
     * Deep copy under a new parent; the children are copied by ContainerElement.
     */
    protected Group(TemplateParseContext parent, Group source)
    {
        super(parent, source);
        typeId = source.typeId;
        disabled = source.disabled;
        condition = source.condition;
        collapsed = source.collapsed;
    }

    public ContainerElement copyFor(TemplateParseContext parent)
    {
        return new Group(parent, this);
    }

    public Object clone()
    {
        return copyFor(parent);
    }

    //------------------------------------------------------------------ children

    public ObjectList getChildren3()
    {
        return children;
    }

    public int childCount2()
    {
        return children.size();
    }

    public Enumeration getChildren()
    {
        return children.elements();
    }

    /**
     * Whether the section may be inserted here; a plain group takes any section.
     */
    public boolean canAccept(BaseControl section)
    {
        return true;
    }

    /**
     * Inserts the section at the index (clamped as insertChild does).
     */
    public void writeIndexed(int index, BaseControl section)
    {
        insertChild(index, section);
    }

    /**
     * Appends the section.
     */
    public void writeContent(BaseControl section)
    {
        addChild(section);
    }

    /**
     * Replaces a section by another; false when the old one is not a child.
     */
    public boolean linkChildren(BaseControl oldChild, BaseControl newChild)
    {
        return replaceChild(oldChild, newChild);
    }

    /**
     * True if any child control breaks its parent block (BaseControl.isSpecial).
     */
    public boolean hasFieldChild()
    {
        Object[] elements = children.getElements();
        int length = children.size();

        for (int i = 0; i < length; i++)
        {
            if (elements[i] instanceof BaseControl && ((BaseControl)elements[i]).isSpecial())
                return true;
        }
        return false;
    }

    /**
     * True if the section is one of the children or lies within one of them. The lookup goes on
     * through child sections, which may detach the section they find (as RepeatSection does with
     * its header, footer and else sections).
     */
    public boolean contains(SectionType section)
    {
        if (section == null)
            return false;

        Object[] elements = children.getElements();
        int length = children.size();

        for (int i = 0; i < length; i++)
        {
            Object child = elements[i];
            if (child == section)
                return true;
            if (child instanceof SectionType && ((SectionType)child).contains(section))
                return true;
        }
        return false;
    }

    /**
     * The list layout of the group, read from its settings.
     */
    public ListMarker getLayout()
    {
        return new ListMarker(this);
    }

    //------------------------------------------------------------------ SectionType

    public int getTypeId()
    {
        return typeId;
    }

    /**
     * The name of the section type.
     */
    public String getKey()
    {
        return TYPE_NAMES[typeId];
    }

    public boolean isVisible()
    {
        return disabled;
    }

    public void setVisible(boolean disabled)
    {
        this.disabled = disabled;
    }

    /**
     * The enabling condition.
     */
    public String getLabel()
    {
        return condition;
    }

    public void setLabel(String condition)
    {
        this.condition = (condition != null) ? condition.trim() : StringUtils.EMPTY;
    }

    /**
     * True when an enabling condition is set.
     */
    public boolean isRepeating()
    {
        return condition.length() > 0;
    }

    public boolean isSkippable()
    {
        return collapsed;
    }

    public void setSkippable(boolean collapsed)
    {
        this.collapsed = collapsed;
    }

    public SectionType getParent2()
    {
        return (parent instanceof SectionType) ? (SectionType)parent : null;
    }

    //------------------------------------------------------------------ Input/Output

    public boolean readSpecial(int keyword, TemplateTokenizer input) throws TemplateException, IOException
    {
        switch (keyword)
        {
            case AttributeIds.DISABLED_ID:
                disabled = input.readOptionalBoolean();
                return true;
            case AttributeIds.CONDITION_ID:
                condition = input.readExpression();
                return true;
            case 371810871: // COLLAPSED
                collapsed = input.readOptionalBoolean();
                return true;
        }
        return false;
    }

    public void writeOpenExtras(TemplateDumpWriter out)
    {
        if (disabled)
            out.writeBoolean(disabled, "DISABLED");
        if (condition.length() > 0)
            out.writeQuoted(condition, "COND");
        if (collapsed)
            out.writeBoolean(collapsed, "COLLAPSED");
    }
}
