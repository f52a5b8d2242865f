/*
 * Maps CSS text keys to class names made of the prefix and a 1-based number, and keeps insertion
 * order in keys. writeEntries therefore emits entries in the order they were first requested,
 * numbered 1 to size(). clear must empty both the map and the order list so numbering restarts at
 * 1.
 */
package com.syrenix.html;

import com.syrenix.generator.core.GeneratorContextImpl;

import java.util.HashMap;
import java.util.Vector;

class NameRegistry extends HashMap {
    private String prefix;
    private Vector keys = new Vector();

    NameRegistry(String prefix) {
        this.prefix = prefix;
    }

    public void clear() {
        super.clear();
        keys.clear();
    }

    final void register(String name, String keyed) {
        put(keyed, name);
        keys.add(keyed);
    }

    final String nameFor(String keyed) {
        String name = (String)get(keyed);
        if (name == null) {
            name = new StringBuffer().append(prefix).append(String.valueOf(size()+1)).toString();
            register(name, keyed);
        }
        return name;
    }

    final void writeEntries(GeneratorContextImpl context) {
        for (int i=0, count=size(); i<count; i++) {
            context.writeFormattedSplit("", prefix, String.valueOf(i+1), (String)keys.get(i));
        }
    }
}
