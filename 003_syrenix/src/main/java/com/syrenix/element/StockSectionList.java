package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.ui.SortableVector;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;

/**
   Holds the stock sections of a template, indexed by their names.
 */
public final class StockSectionList extends FieldElement
    implements Comparator {

    /**
     * Name index kept in step with the children by every add, append, remove and parse path. A
     * later section with an equal name replaces the earlier map entry, while both stay children.
     */
    HashMap sectionsByName = new HashMap();

    public StockSectionList(SyrenixTemplate root) {
        super(root,
            "<STOCK_SECTIONS>",
            "</STOCK_SECTIONS>",
            -229410316);
    }

    public DocElementType getTarget() {
        return getOwnerTemplate().getDataSource().getDefaultType();
    }

    public Section findSection(String name) {
        return (Section) sectionsByName.get(name);
    }

    public HashMap getSectionMap() {
        return sectionsByName;
    }

    public boolean acceptsChild(Section n) {
        return true;
    }

    public void addChild(Section n, int animation) {
        super.addChild(n, animation);
        sectionsByName.put(n.getName(), n);
    }

    public void appendChild(Section n) {
        super.appendChild(n);
        sectionsByName.put(n.getName(), n);
    }

    public boolean removeChild(Element3 n) {
        if (super.removeChild(n)) {
            // The map entry is dropped only when the superclass actually removed the child.
            String name = ((Section) n).getName();
            if (sectionsByName.get(name) == n) {
                sectionsByName.remove(name);
                Object[] sections = children.getArray();
                for (int k = 0; k < children.size(); k++)
                    if (name.equals(((Section) sections[k]).getName()))
                        sectionsByName.put(name, sections[k]);
            }
            return true;
        }
        return false;
    }

    public void notifyChildren(int action, Object[] args) {
        super.notifyChildren(action, args);
        // Action 3 re-sorts the children by name after they have been notified.
        if (action == 3) {
            sortSections();
        }
    }

    public void parseChildren(ElementReader reader)
        throws TemplateException, IOException {
        super.parseChildren(reader);

        // index the parsed sections by name
        Object[] sections = children.getArray();
        int n = children.size();
        for (int k = 0; k < n; k++) {
            Section sst = (Section) sections[k];
            sectionsByName.put(sst.getName(), sst);
        }
    }

    /** @implements Comparator for comparing two sections */
    public int compare(Object o1, Object o2) {
        // Surrounding whitespace and case are ignored, so "  Intro" and "intro" compare as equal.
        return ((Section) o1).getName().trim().
            compareToIgnoreCase(((Section) o2).getName().trim());
    }

    /** Sort the stock sections by name in ascending order */
    public void sortSections() {
        children.sortBy(this);
    }

    /**
      Returns a list of all sections applicable to a specified type
     
     @param ets The type to check for.
     @return An SortableVector of matching sections or an empty
       SortableVector if none is found.
     */
    public SortableVector sectionsFor(DocElementType ets) {
        SortableVector result = new SortableVector();
        Object[] sections = children.getArray();
        int n = children.size();
        for (int k = 0; k < n; k++) {
            Section sst = (Section) sections[k];
            if (sst.isApplicableTo(ets))
                result.add(sst);
        }
        return result;
    }

    /**
      Create a section name that's unique among the stock sections.
     
     @param name The preferred name
     @return The trimmed name if it is not in use, else a name
      formed by adding a new number to the name.
     */
    public String uniqueName(String name) {
        name = name.trim();
        if (findSection(name) == null)
            return name;

        // Extract alphabet part
        int k = name.length();
        while (--k >= 0 && Character.isDigit(name.charAt(k)));
        String alphabetPart = name.substring(0, k + 1);

        int newNumber = 0; // Try beyond the last number
        try {
            newNumber = Integer.parseInt(name.substring(k + 1));
        } catch (NumberFormatException ex) {
            ; //ignore
        }
        do {
            name = alphabetPart + String.valueOf(++newNumber);
        } while (findSection(name) != null);
        return name;
    }

    public Class[] getAcceptedTypes() {
        return new Class[]{ SectionGroup.ownClass, SectionBlock.ownClass };
    }

    public int getParentLevel() {
        return 2;
    }
}
