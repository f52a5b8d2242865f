/*
 * Gives each distinct key a CSS class name made of the prefix and a running number, so equal keys
 * always share one name. Keys are either style definitions or plain strings. The map looks keys up
 * through their own equals and hash. The entries vector grows alongside the map, so entry i holds
 * the key that was named prefix plus i+1, and writeRules prints the rules in that order.
 */
package com.syrenix.html;

import com.syrenix.render.QueryContext;

import java.util.HashMap;
import java.util.Vector;

// Registry of all CSS class names, mapping.
final class CssClassRegistry extends HashMap {

    private StyleSheet state; // Root element state.
    private String prefix;
    private Vector entries = new Vector();

    CssClassRegistry(StyleSheet state, String prefix) {
        this.state = state;
        this.prefix = prefix;
    }

    public void clear() {
        super.clear();
        entries.clear();
    }

    StyleKey registerStyle(StyleKey styleDefinition) {
        StyleKey existing = (StyleKey) get(styleDefinition);

        if (existing == null) {
            styleDefinition.className = new StringBuffer().append(prefix).
                append(String.valueOf(size() + 1)).toString();

            put(styleDefinition, styleDefinition);
            entries.add(styleDefinition);
            // The map now holds this object, so the key is told to detach from the shared builder
            // in state before anyone reuses that builder.
            styleDefinition.applyTo(state);
            existing = styleDefinition;
        }
        return existing;
    }


    String classNameFor(StyleKey styleDefinition) {
        return registerStyle(styleDefinition).className;
    }

    String classNameForKey(String key) {
        String name = (String) get(key);

        if (name == null) {
            name = new StringBuffer().append(prefix).
                append(String.valueOf(size() + 1)).toString();
            put(key, name);
            entries.add(key);
        }
        return name;
    }

    void writeRules(QueryContext context) {
        int count = size();

        // With prefix P, entry 0 is written as .P1, the same name it got when it was registered.
        for (int i = 0; i < count; i++) {
            context.writeFormatted(".%1%%2% { %3% }", prefix,
                String.valueOf(i + 1),
                entries.get(i).toString());
        }
    }
}
