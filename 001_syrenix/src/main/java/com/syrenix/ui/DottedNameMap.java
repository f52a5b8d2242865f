package com.syrenix.ui;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Facilitates sorted display of hierarchical dot-separated keys.
 */
public final class DottedNameMap extends HashMap implements Comparator {

    /**
     * Constructs an empty map and default initial capacity.
     */
    public DottedNameMap() {
    }

    /**
     * Compares the components of dot-separated "names" as strings.  If both
     * differing components are numeric, compares them accordingly (such that
     * "9" is displayed before "10", etc.).
     */
    public int compare(Object o1, Object o2) {
        // Keys must be Strings, because every method casts them.
        String name1 = (String)o1;
        String name2 = (String)o2;
        int i0 = 0, j0 = 0;
        do {
            int i = name1.indexOf('.', i0);
            int j = name2.indexOf('.', j0);
            String s1 = (i >= 0 ? name1.substring(i0, i) : name1.substring(i0));
            String s2 = (j >= 0 ? name2.substring(j0, j) : name2.substring(j0));
            int ret = s1.compareTo(s2);
            if (ret != 0) {
                try {
                    // Only differing components are parsed, so "a.9" sorts before "a.10" although
                    // "9" is greater than "10" as text.
                    int n1 = Integer.parseInt(s1), n2 = Integer.parseInt(s2);
                    if (n1 != n2) {
                        return n1 < n2 ? -1 : 1;
                    }
                } catch (NumberFormatException e) {
                }
                return ret;
            }
            // indexOf() returns -1 when no dot is left. A name that runs out of dots first
            // sorts before the other, so a parent precedes its children.
            if (i < 0 || j < 0) {
                return (j < 0 ? 0 : -1) + (i < 0 ? 0 : 1);
            }
            i0 = i + 1;
            j0 = j + 1;
        } while (i0 + j0 != 0);
        return 0;
    }

    /**
     * Returns the sorted iterator of the first-component names (prefixes) for
     * dot-separated keys in this map.
     */
    public Iterator topLevelNames() {
        HashMap h = new HashMap();
        // An empty prefix matches every key, so this collects each key's text up to its first dot.
        collectChildNames(keySet().iterator(), StringUtils.EMPTY, h);
        Vector v = new Vector();
        v.addAll(h.keySet());
        Collections.sort(v, this);
        return v.iterator();
    }

    /**
     * Returns the sorted iterator of the immediate <i>next-level</i> children
     * of the specified name (prefix) from this map.
     *
     * @param prefix The parent level prefix without the dot; if empty,
     *   returns all top-level names.
     */
    public Iterator childNames(String prefix) throws IllegalArgumentException {
        HashMap h = new HashMap();
        collectChildNames(keySet().iterator(), prefix, h);
        Vector v = new Vector();
        v.addAll(h.keySet());
        Collections.sort(v, this);
        return v.iterator();
    }

    private void collectChildNames(Iterator keys, String prefix, HashMap h) {
        int m = prefix.length();
        if (m > 0) {
            // Adding the dot keeps prefix "ab" from matching "abc.x". m includes the dot, and a
            // key equal to the prefix itself is not its own child.
            prefix = prefix + '.';
            m++;
        }

        String key;
        int i;
        while (keys.hasNext()) {
            key = (String)keys.next();
            if (key.startsWith(prefix)) {
                i = key.indexOf('.', m);
                key = key.substring(m, i >= 0 ? i : key.length());
                // The map serves as a set, so several keys under the same child yield that name
                // once.
                h.put(key, key);
            }
        }
    }

    /**
     * Returns the sorted iterator of all trailing descendant names (suffixes)
     * from this map, under the specified prefix.
     *
     * @param prefix The parent level prefix without the dot (or empty for
     *   all).
     */
    public Iterator descendantNames(String prefix) {
        HashMap h = new HashMap();
        collectDescendantNames(keySet().iterator(), prefix, h);
        Vector v = new Vector();
        v.addAll(h.keySet());
        Collections.sort(v, this);
        return v.iterator();
    }

    private void collectDescendantNames(Iterator keys, String prefix, HashMap h) {
        int m = prefix.length();
        if (m > 0) {
            prefix = prefix + '.';
            m++;
        }

        String key;
        while (keys.hasNext()) {
            key = (String)keys.next();
            if (key.startsWith(prefix)) {
                // The whole remaining path is kept: with prefix "a", the key "a.b.c" yields "b.c".
                key = key.substring(m);
                h.put(key, key);
            }
        }
    }
}
