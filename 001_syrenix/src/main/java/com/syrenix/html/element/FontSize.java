/*
 * Reads the size and color of an HTML font tag and turns the size into a percentage that scale()
 * applies to a base point size. A size such as "+2" or "-1" picks a relative percentage, and a
 * bare number picks an absolute one. Values that do not parse leave the size unset, so scale()
 * returns its input unchanged.
 */
package com.syrenix.html.element;

import com.syrenix.ui.StringUtils;

import java.awt.Color;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Font size and color details from HTML &lt;font&gt; attributes.
 */
final class FontSize {

   Color color = null;
   /**
    * These are percentages indexed by the absolute size number 0 to 7, so sizes 0 and 1 both give
    * 70.
    */
   private static final int[] ABSOLUTE_SIZES = {70, 70, 90, 100, 120, 160, 200, 300};
   private static final int[] RELATIVE_SIZES = {70, 90, 100, 120, 160, 200, 300};

   private int absoluteSize = 0;
   private int relativeSize = 0;

   FontSize(MutableAttributeSet set) {
      parseSize(set);
      color = HtmlParser.parseColor((String)set.getAttribute(HTML.Attribute.COLOR));
   }

   private void parseSize(MutableAttributeSet set) {
      String value = (String)set.getAttribute(HTML.Attribute.SIZE);
      if (StringUtils.isNotBlank(value)) {
         String trimmed = value.trim();
         try {
            switch (trimmed.charAt(0)) {
               case '+':
                  int number = Integer.parseInt(trimmed.substring(1));
                  if (number >= 0) {
                     // The index is number+2 and is clamped at 6, so "+0" gives index 2 (100),
                     // "+3" gives index 5 (200), and "+4" or more gives 300. A bare "+" throws
                     // NumberFormatException, which is swallowed.
                     relativeSize = RELATIVE_SIZES[(number > 4 ? 6 : number+2)];
                  }
                  break;

               case '-':
                  number = Integer.parseInt(trimmed);
                  // parseInt keeps the sign, so "-1" gives index 1 (90) and "-2" or less gives
                  // index 0 (70).
                  relativeSize = RELATIVE_SIZES[(number < -2 ? 0 : number+2)];
                  break;

               default:
                  number = Integer.parseInt(trimmed);
                  // Values above 7 are clamped to 7 (300). Input that starts with a non-digit
                  // fails to parse, and the size stays unset.
                  absoluteSize = ABSOLUTE_SIZES[(number > 7 ? 7 : number)];
                  break;
            }
         }
         catch (NumberFormatException ignore) { }
      }
   }

   /**
    * The absolute size wins over the relative one, and the result is rounded to the nearest
    * integer. For example, base 12 at 120% gives (1440+50)/100 = 14. A result of 0 falls back to
    * base.
    */
   int scale(int size, int base) {
      if (absoluteSize > 0) {
         size = (base*absoluteSize+50)/100;
         return size > 0 ? size : base;
      }
      if (relativeSize > 0) {
         size = (base*relativeSize+50)/100;
         return size > 0 ? size : base;
      }
      return size;
   }
}
