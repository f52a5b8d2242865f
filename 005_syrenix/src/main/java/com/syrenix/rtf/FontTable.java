/*
 * Gives each family and style pair an RTF font number on first request and writes the font table.
 * The key is the family name followed by the style number. Each new entry's rank is the table size
 * when it is created, so ranks run 0, 1, 2 in order of first use. When initDefaultFont runs on an
 * empty table, the default family gets rank 0 and Courier New gets rank 1.
 */
package com.syrenix.rtf;

import com.syrenix.element.ValueResolver;
import com.syrenix.render.QueryContext;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * A dictionary used to map registered fonts into rank information.
 * <p>
 * A font is represented by the combination of a family name and a style index.
 *
 */

final class FontTable extends HashMap {
  private RtfFont defaultFont = null;

  RtfFont findOrCreateFont(String family, int style) {
    RtfFont entry = (RtfFont) get(family + String.valueOf(style));
    if (entry == null) {
      entry = createFont(family, style);
    }
    return entry;
  }

  RtfFont getFont(String family) {
    return findOrCreateFont(family, 0);
  }

  RtfFont getDefaultFont() {
    return defaultFont;
  }

  private RtfFont createFont(String family, int style) {
    String key = family + String.valueOf(style);
    // A second lookup lets createFont be called directly, as initDefaultFont does, without adding
    // the same key twice.
    RtfFont entry = (RtfFont) get(key);
    if (entry == null) {
      entry = new RtfFont(family, style, size());
      put(key, entry);
    }
    return entry;
  }

  void initDefaultFont(ValueResolver defaults) {
    String defaultFamily = defaults.getStringAt(219152385);
    // getDefaultFont returns null until this has run.
    defaultFont = createFont(defaultFamily, 0);
    createFont("Courier New", 0);
  }

  void writeFontTable(QueryContext out) {
    Vector fontInfo = new Vector(values());
    // Entries are sorted into rank order and written as {\fN name;}, where N is the rank that
    // other RTF text uses to refer to the font.
    Collections.sort(fontInfo);
    out.writeLine("{\\fonttbl");
    for (Enumeration e = fontInfo.elements(); e.hasMoreElements();) {
      RtfFont entry = (RtfFont) e.nextElement();
      out.writeFormat("{\\f%1%%2%;}", String.valueOf(entry.rank), entry.toString());
    }
    out.writeLine("}");
  }
}
