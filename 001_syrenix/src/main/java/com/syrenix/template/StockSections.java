/*
 * Holds a template's stock sections as a collapsible group, with lookup by exact name, filtering
 * by element type, sorting by name and creation of unused names. When handleEvent receives event
 * 4, the base class handles it first and then the children are re-sorted with this object as
 * comparator. The context type is the root type of the template's document.
 */
package com.syrenix.template;

import com.syrenix.elements.ElementType;
import com.syrenix.ui.SortableVector;

import java.util.Comparator;

/**
 * List of stock sections present in this template.
 */
public final class StockSections extends CollapsibleGroup implements Comparator {

    public StockSections(SyreNixTemplate parent) {
        super(parent, "<STOCK_SECTIONS>", "</STOCK_SECTIONS>", -229410316);
    }

    public ElementType getContextType() {
        return getTemplate().getDsmDocument().getRootType();
    }

    /**
     * Scans from last to first with an exact, case-sensitive match and returns null when nothing
     * matches, unlike compare, which trims and ignores case.
     */
    public StockSection findByName(String name) {
        Object[] data = children.getElementData();
        int i = children.size();

        while (--i >= 0) {
            StockSection section = (StockSection) data[i];
            if (section.getName().equals(name))
                return section;
        }
        return null;
    }

    public boolean accepts(StockSection section) {
        return true; // no restrictions
    }

    // Event handler
    public void handleEvent(int type, Object[] param) {
        super.handleEvent(type, param);
        if (type == 4)
            register();
    }

    // Comparator's method for use in sorting:
    @Override
    public int compare(Object o1, Object o2) {
        StockSection ss1 = (StockSection) o1;
        StockSection ss2 = (StockSection) o2;
        String name1 = ss1.getName().trim();
        String name2 = ss2.getName().trim();
        return name1.compareToIgnoreCase(name2);
    }

    // Sort the sections by name
    public void register() {
        children.sort(this);
    }

    // Find all sections matching the given element type
    public SortableVector findMatching(ElementType targetType) {
        SortableVector suitableSS = new SortableVector();
        Object[] data = children.getElementData();
        int i = 0, count = children.size();

        while (i < count) {
            StockSection ss = (StockSection) data[i++];
            if (ss.isMatching(targetType))
                suitableSS.add(ss);
        }
        return suitableSS;
    }

    /**
     * A free name is returned trimmed. Otherwise trailing digits are split off and counted up
     * until a name is free. Example: "Header2" taken gives base "Header" and tries "Header3", then
     * "Header4". "Intro" has no digits, the empty parse fails, and "Intro1" is tried. "12" becomes
     * "13".
     */
    public String uniqueName(String name) {
        name = name.trim();
        if (findByName(name) != null) {
            // The name is not unique: derive another one
            int n = name.length();
            while (--n >= 0 && Character.isDigit(name.charAt(n)))
                ;
            String base = name.substring(0, ++n);
            int startNo = 0;
            try {
                startNo = Integer.parseInt(name.substring(n));
            } catch (NumberFormatException e) {
            }

            do name = base + String.valueOf(++startNo);
            while (findByName(name) != null);
        }
        return name;
    }

    public Class[] getAllowedClasses() {
        // Templates of document type also allow spacers besides sections.
        return getTemplate().isDocumentType() ? new Class[] { Spacer.SPACER_CLASS, Section.SECTION_CLASS }
                : new Class[] { Section.SECTION_CLASS };
    }
}
