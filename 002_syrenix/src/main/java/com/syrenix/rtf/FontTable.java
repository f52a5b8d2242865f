/*
 * Keeps one RtfFont per name and size pair in a map, creating fonts on demand, and writes them out
 * as an RTF font table. The key is the name followed by the size digits. Each new font gets the
 * map size at creation as its index, so indices run from zero in insertion order. load registers
 * the document default font and a monospaced font first, and getDefaultFont returns null until
 * load has run.
 */
package com.syrenix.rtf;

import com.syrenix.dump.NodeContainer;
import com.syrenix.image.element.EvalContext;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * The FontTable object is in charge of maintaining the global font table of
 * a RTF document.
 */
final class FontTable extends HashMap {
   private RtfFont defaultFont = null;

   /**
    * A miss falls through to addFont, which builds the same key and inserts. For example, name
    * "Serif" with size 12 uses key "Serif12".
    */
   RtfFont getFont(String name, int size) {
      RtfFont font =
         (RtfFont) get(new StringBuffer().append(name).append(String.valueOf(size))
            .toString());
      if (font == null) {
         font = addFont(name, size);
      }
      return font;
   }

   /**
    * Size 0 stands for a font with no size, so "Serif" maps to key "Serif0".
    */
   RtfFont getFont(String name) {
      return getFont(name,
         0);
   }

   RtfFont getDefaultFont() {
      return defaultFont;
   }

   private RtfFont addFont(String name,
                           int size) {
      String key = new StringBuffer().append(name)
         .append(
            String
               .valueOf(size)).toString();
      RtfFont font = (RtfFont) get(key);
      if (font == null) {
         // size() is read before put, so the first font gets index 0, the second 1, and so on.
         font = new RtfFont(name, size, size());
         put(key, font);
      }
      return font;
   }

   void load(NodeContainer document) {
      // The default font.
      defaultFont =
         addFont(document.getString(0xD100001),
            0);
      // Always available monospaced font.
      addFont("Courier New", 0);
   }

   void writeTable(EvalContext out) {
      // Sort the fonts.
      Vector fonts = new Vector(values());
      // Sorting relies on the natural ordering of RtfFont, so entries are written in that order
      // rather than in hash order.
      Collections.sort(fonts);
      out.writeLine("{\\fonttbl");
      for (Enumeration walker = fonts.elements(); walker.hasMoreElements(); ) {
         RtfFont font = (RtfFont) walker.nextElement();
         out.writeFormat("{\\f%1%%2%;}",
            String.valueOf(font.index),
            font.toString());
      }
      out.writeLine("}");
   }
}
