/*
 * Sorts an ObjectList by keys looked up in a SortableMap, with subclasses supplying how keys are
 * evaluated and compared, and optionally drops entries whose keys compare equal. sortInto installs
 * the map only for the length of the sort, so compare works only inside that call.
 */
package com.syrenix.generator;

import com.syrenix.render.QueryContext;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateReference;
import com.syrenix.ui.ObjectList;
import com.syrenix.ui.SortableMap;
import com.syrenix.dsm.Element;
import com.syrenix.element.DocTemplate;

import java.util.Comparator;

public abstract class AbstractOrderedComparator implements Cloneable, Comparator {
    /**
     * When true, sortInto removes duplicates after sorting; it is also the only state equals
     * compares.
     */
    protected boolean active;
    private SortableMap lookup;

    public AbstractOrderedComparator() {
        this.active = false;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    @Override
    public Object clone() {
        Object clone = null;
        try {
            clone = super.clone();
        }
        catch (CloneNotSupportedException ex) {}
        return clone;
    }

    @Override
    public boolean equals(final Object o) {
        return this.active == ((AbstractOrderedComparator)o).active;
    }

    public final int compare(final Object o, final Object o2) {
        // Compares the mapped keys rather than the list entries themselves.
        return this.compareKeys(this.lookup.get(o), this.lookup.get(o2));
    }

    final void sortInto(final ObjectList list, final SortableMap lookup) {
        this.lookup = lookup;
        list.sort(this);
        this.lookup = null;
        // when active, adjacent entries with equal keys are removed after sorting
        if (this.active && list.size() > 1) {
            final int lastIndex = list.size() - 1;
            Object key = lookup.get(list.get(lastIndex));
            int i = lastIndex;
            // Walks from the end toward the start, comparing each key with the last one kept:
            // sorted keys 1, 1, 2 keep 2, keep the 1 at index 1 as the new key, then remove index
            // 1 because index 0 equals it, leaving 1, 2.
            do {
                final Object previousKey = lookup.get(list.get(--i));
                if (this.compareKeys(previousKey, key) == 0) {
                    list.remove(i + 1);
                }
                else {
                    key = previousKey;
                }
            } while (i > 0);
        }
    }

    public abstract SortSource getSource();

    public abstract SortCollector getCollector();

    public abstract void generate(final DocTemplate p0, final Element p1, final TemplateReference p2, final boolean p3) throws GeneratorException;

    abstract Object evaluateKey(final QueryContext p0, final TemplateReference p1) throws GeneratorException, DSMException;

    abstract int compareKeys(final Object p0, final Object p1);
}
