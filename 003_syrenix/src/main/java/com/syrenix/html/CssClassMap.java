/*
 * Gives each distinct CSS style string a class name made of the prefix and a running number, and
 * keeps the strings in insertion order so writeStyles can print one rule per class; with prefix
 * "p", the first new style becomes "p1", the second "p2".
 */
package com.syrenix.html;

import com.syrenix.generator.GeneratorContext;

import java.util.HashMap;
import java.util.Vector;

class CssClassMap extends HashMap
{
    private String
        prefix;
    private Vector
        values = new Vector();

    CssClassMap(String name)
    {
        prefix = name;
    }

    public void clear()
    {
        super.clear();
        values.clear();
    }

    final void addEntry(String name, String prop)
    {
        put(prop, name);
        values.add(prop);
    }

    /**
     * Position n in values must match class prefix+(n+1), which holds because each new name is
     * built from size()+1 before the put.
     */
    final String classNameFor(String x)
    {
        String name = (String)get(x);
        if(name == null)
        {
            name = prefix + String.valueOf(size() + 1);
            put(x, name);
            values.add(x);
        }
        return name;
    }

    final String valueAt(int index)
    {
        return (String)values.get(index);
    }

    void writeStyles(GeneratorContext context)
    {
        for(int n = 0; n < size(); n++)
            context.writeRawFormatted(".%1%%2% { %3% }", prefix, String.valueOf(n+1), (String)values.get(n));
    }
}
