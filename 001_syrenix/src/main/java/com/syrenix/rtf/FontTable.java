package com.syrenix.rtf;

import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.template.BindingSet;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Font table assigns an index to every font name and flags combination.
 */
final class FontTable extends HashMap
{
    // default font for the generator
    private FontEntry defaultFont = null;

    /**
     * Retrieves the font from cache or adds a new one.
     * @param name font family name.
     * @param flags style flags.
     *
     * @return given font descriptor or a new one.
     */
    FontEntry getFont(String name, int flags)
    {
        // The key is the name followed by the flag digits. Example: "Arial" with flags 1 gives
        // "Arial1".
        FontEntry font = (FontEntry)get(name + String.valueOf(flags));
        if (font == null)
            font = createFont(name, flags);

        return font;
    }

    /**
     * Returns plain font by name.
     * @param name font family name.
     *
     * @return font.
     */
    FontEntry getFontByName(String name)
    {
        return getFont(name, 0);
    }

    /**
     * Returns default font.
     * @return font.
     */
    FontEntry getDefaultFont()
    {
        // The default font is null until loadDefaults has run.
        return defaultFont;
    }

    /**
     * Creates a font and puts it to table. In case the font with the same name and flags exists,
     * nothing is done.
     * @param name font family name.
     * @param flags style flags.
     *
     * @return given or a new font descriptor.
     */
    private FontEntry createFont(String name, int flags)
    {
        String key = name + String.valueOf(flags);
        FontEntry font = (FontEntry) get(key);
        if (font == null)
        {
            // The index is the number of fonts already in the table, so fonts are numbered 0, 1, 2
            // in order of creation.
            font = new FontEntry(name, flags, size());
            put(key, font);
        }

        return font;
    }

    /**
     * Loads default fonts from the template and creates them in the table.
     *
     * @param settings template properties.
     */
    void loadDefaults(BindingSet settings)
    {
        // On an empty table the default font gets index 0, and a fixed-width font is always added
        // after it.
        defaultFont = createFont(settings.getString(219152385), 0);

        // this should always be non-proportional font
        createFont("Courier New", 0);
    }

    /**
     * Generates the font definition table declaration, including all fonts.
     *
     * @param file referenced document.
     */
    void writeFontTable(GeneratorContextImpl file)
    {
        // This table lists all fonts: <f-number><font name>
        Vector order = new Vector(values());
        // FontEntry must be Comparable for this sort. Sorting keeps the table order independent of
        // hash order.
        Collections.sort(order);

        file.writeRaw("{\\fonttbl");

        // Write the names
        for (Enumeration i = order.elements(); i.hasMoreElements();)
        {
            FontEntry entry = (FontEntry) i.nextElement();
            // Each entry is written as \f, then its index, then its toString text, then a
            // semicolon inside braces.
            file.writeRawFormatted("{\\f%1%%2%;}", String.valueOf(entry.order), entry.toString());
        }

        file.writeRaw("}");
    }

}
