/*
 * Binds each style to its template in initFrom, and adds or removes this sheet's styles in name
 * maps indexed by getKind. registerOrMerge and unregisterAll work as a pair: the first records in
 * base any entry a style finds under its name, and the second uses base to restore that entry.
 */
package com.syrenix.render;

import com.syrenix.element.DocTemplate;
import com.syrenix.element.Style;
import com.syrenix.element.StyleSheet;

import java.util.HashMap;

/**
 * Style sheet whose styles can be registered in name maps indexed by style kind.
 */
public final class ScopedNameIndex extends StyleSheet {
    ScopedNameIndex() {
    }

    @Override
    public void initFrom(DocTemplate t) {
        super.initFrom(t);
        for (int i = count; --i >= 0; ) {
            PrioritizedItem pi = (PrioritizedItem) styles[i];
            pi.owner = t;
        }
    }

    /**
     * Styles are visited from last to first, so when two share a name and kind, the earlier one is
     * left in the map.
     */
    void registerAll(HashMap[] map) {
        for (int i = count; --i >= 0; ) {
            Style s = styles[i];
            String k = s.getName();
            map[s.getKind()].put(k, s);
        }
    }

    void registerOrMerge(HashMap[] map) {
        for (int i = count; --i >= 0; ) {
            Style s = styles[i];
            String k = s.getName();
            HashMap m = map[s.getKind()];
            s.base = (Style) m.get(k);
            // A non-derived style that finds an existing entry leaves that entry in place and
            // keeps only the link in base.
            if ((s.base == null) || s.isDerived()) {
                m.put(k, s);
            }
        }
    }

    void unregisterAll(HashMap[] map) {
        for (int i = count; --i >= 0; ) {
            Style s = styles[i];
            if (s.base != null) {
                if (s.isDerived()) {
                    map[s.getKind()].put(s.getName(), s.base);
                }
                s.base = null;
            } else {
                map[s.getKind()].remove(s.getName());
            }
        }
    }
}
