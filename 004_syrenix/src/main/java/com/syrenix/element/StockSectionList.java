package com.syrenix.element;

import com.syrenix.api.template.TemplateException;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Holds the stock sections (area blocks, repeat sections and section
 * elements) of a template, indexed by name.
 */
public final class StockSectionList extends Group
    implements Comparator, com.syrenix.ui.Filter
{
    /**
     * Maps getSectionName to the section and mirrors the children. Every add, replace and remove path
     * below updates it.
     */
    HashMap sectionMap;

    public StockSectionList(DocTemplate dt)
    {
        super(dt, "<STOCK_SECTIONS>", "</STOCK_SECTIONS>",
            -229410316);
        sectionMap = new HashMap();
    }

    public com.syrenix.dsmtype.ElementType getType()
    {
        return getOwnerTemplate().getDsmSource().getRootType();
    }

    /**
     * @return the section identified by the specified name,
     * or null, if none such.
     */
    public BaseControl getSection(String name)
    {
        return (BaseControl)sectionMap.get(name);
    }

    public boolean hasSection(String name)
    {
        return sectionMap.containsKey(name);
    }

    public HashMap getSectionMap()
    {
        return sectionMap;
    }

    /**
     * any element can be inserted in a StockSectionList
     */
    public boolean canAccept(BaseControl e)
    {
        return true;
    }

    public void writeIndexed(int index_, BaseControl e)
    {
        super.writeIndexed(index_, e);
        sectionMap.put(e.getSectionName(), e);
    }

    public void writeContent(BaseControl e)
    {
        super.writeContent(e);
        sectionMap.put(e.getSectionName(), e);
    }

    public boolean linkChildren(BaseControl oldChild, BaseControl newChild)
    {
        if (super.linkChildren(oldChild, newChild))
        {
            // put returns the entry previously held under the new name. When that is not oldChild,
            // the child was renamed, so the entry under its old name is dropped.
            if (sectionMap.put(newChild.getSectionName(), newChild)
                    != oldChild)
                sectionMap.remove(oldChild.getSectionName());

            return true;
        }

        return false;
    }

    public boolean removeChild(TemplateComponent child)
    {
        if (super.removeChild(child))
        {
            String name = ((BaseControl)child).getSectionName();
            if (sectionMap.get(name) == child)
            {
                sectionMap.remove(name);
                Object[] list = children.getElements();
                for (int count = 0; count < children.size(); count++)
                    if (name.equals(((BaseControl)list[count]).getSectionName()))
                        sectionMap.put(name, list[count]);
            }
            return true;
        }

        return false;
    }

    public void handleEvent(int type_, Object[] params_)
    {
        // Only the order of the children is refreshed here; the map keys stay as they were.
        super.handleEvent(type_, params_);

        // event 3: name change
        if (type_ == 3)
            refreshSections();
    }

    public void readChildren(TemplateTokenizer tk_)
        throws TemplateException, IOException
    {
        super.readChildren(tk_);

        Object[] list = children.getElements();
        int count = children.size();

        // Counting up means that among sections with equal names, the one with the highest index
        // ends up in the map.
        for (int k = 0; k < count; k++)
        {
            BaseControl section = (BaseControl)list[k];
            sectionMap.put(section.getSectionName(), section);
        }
    }

    /**
     * compares sections by their trimmed names, ignoring case
     *
     * @see java.util.Comparator#compare(Object, Object)
     */
    public int compare(Object o1_, Object o2_)
    {
        // Names that differ only in case or surrounding spaces compare equal, although they are
        // distinct keys in the map.
        return ((BaseControl)o1_).getSectionName().trim().
            compareToIgnoreCase(((BaseControl)o2_).getSectionName().trim());
    }

    public void refreshSections()
    {
        children.sort(this);
    }

    /**
     * returns an ObjectList containing only the sections accepting
     * a match with the specified element type.
     *
     * @param baseEt the element type to match
     */
    public com.syrenix.ui.ObjectList filterSections(
        com.syrenix.dsmtype.ElementType baseEt)
    {
        com.syrenix.ui.ObjectList result = new com.syrenix.ui.ObjectList();

        Object[] list = children.getElements();
        int size = children.size();
        for (int n = 0; n < size; ++n)
        {
            BaseControl sec = (BaseControl)list[n];
            if (sec.acceptsMatch(baseEt))
                result.add(sec);
        }

        return result;
    }

    public String uniqueName(String baseName_)
    {
        // The result is trimmed even when the name is free.
        String result = baseName_.trim();

        if (hasSection(result))
        {
            int idx = result.length();
            while (--idx >= 0)
                if (!Character.isDigit(result.charAt(idx)))
                    break;

            // For "Section2", when taken, the base is "Section" and the extension 2, so
            // "Section3", "Section4", and so on are tried. For "Intro", parsing "" fails and
            // "Intro1" is tried first.
            String base = result.substring(0, idx + 1);
            int extension = 0;

            try
            {
                // Trailing digits beyond the int range also fail to parse, so "Sec99999999999"
                // restarts at "Sec1".
                extension = Integer.parseInt(result.substring(idx + 1));
            }
            catch (NumberFormatException nfex_)
            {
            }

            do
            {
                result = base + (++extension);
            }
            while (hasSection(result));
        }

        return result;
    }

    public boolean accept(Object node_)
    {
        // This filter admits only these three types, independently of canAccept, which takes any
        // element.
        return ((node_ instanceof AreaBlock) || (node_ instanceof RepeatSection) ||
            (node_ instanceof SectionElement));
    }

    public int getDepth()
    {
        return 2;
    }
}
