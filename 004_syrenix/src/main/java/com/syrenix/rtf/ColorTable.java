/*
 * Maps each colour's RTF text to a ColorEntry, so repeated colours share one index, and assigns
 * indexes in the order colours are first seen. writeTable then prints the entries sorted by index
 * as the colortbl group.
 */
package com.syrenix.rtf;

import com.syrenix.render.QueryContext;
import com.syrenix.ui.StringUtils;

import java.awt.Color;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 *  RTF Color Table.
 *
 */

final class ColorTable extends HashMap
{
    ColorTable()
    {
        // The null colour takes index 0 with text ";" (the automatic colour), and the 16 preset
        // colours follow at 1 to 16.
        addEntry(null);
        for (int i = 0; i < 16; i++) {
            int[] a = RtfConstants.COLOR_TABLE[i];
            addEntry(new Color(a[0], a[1], a[2]));
        }
    }

    ColorEntry getEntry(Color c)
    {
    	// Keys hold only red, green and blue, so colours that differ just in alpha share an entry.
    	ColorEntry entry = (ColorEntry)get(colorKey(c));
        if (entry == null)
            entry = addEntry(c);
        return entry;
    }

    private ColorEntry addEntry(Color c)
    {
        // The order is the map size before insertion, so indexes stay consecutive from 0.
        ColorEntry e = new ColorEntry(c, size());
        put(e.toString(), e);
        return e;
    }
    
    static String colorKey(Color c)
    {
    	return c != null?StringUtils.format(
    		"\\red%1%\\green%2%\\blue%3%;",
    		String.valueOf(c.getRed()),
    		String.valueOf(c.getGreen()),
    		String.valueOf(c.getBlue())): ";";
    }

    void writeTable(QueryContext c)
    {
        // HashMap iteration order is arbitrary, so sorting by order is what makes each entry's
        // printed position match its index.
        Vector v = new Vector(values());
        Collections.sort(v);

        c.writeLine("{\\colortbl");
        Enumeration en = v.elements();
        while (en.hasMoreElements())
            c.writeText(((ColorEntry)en.nextElement()).toString());
        c.writeLine("}");
    }
}
