/*
 * Reads the style, width and color of an element's four border sides from a PropertyView and
 * writes them as CSS border declarations into a StringBuffer. Loading fills three per-side arrays
 * through loadSide, either side by side or by copying side 0 to all four. appendTo then writes one
 * shorthand when all sides match, otherwise one declaration per side. The static instance keeps
 * this state between a load and an append.
 */
package com.syrenix.html;

import com.syrenix.ui.StringUtils;
import com.syrenix.option.PropertyView;

/**
 * This class manages the information about borders of an element.
 */
final class BorderStyle
{
   private int[]    sideStyles = new int[4];
   private int[]    sideWidths = new int[4];
   private String[] sideColors = new String[4];

   static BorderStyle instance = new BorderStyle();

   void loadSides(int[] sides, PropertyView view)
   {
      // Side i reads its properties from id sides[i], so sides needs at least four entries.
      for(int i = 4; --i >= 0;)
         loadSide(i, sides[i], view);
   }

   void loadUniform(int border, PropertyView view)
   {
      loadSide(0, border, view);
      for(int i = 1; i < 4; i++)
      {
         sideStyles[i] = sideStyles[0];
         sideWidths[i] = sideWidths[0];
         sideColors[i] = sideColors[0];
      }
   }

   void reset()
   {
      for(int i = 4; --i >= 0;)
      {
         sideStyles[i] = 0;
         sideWidths[i] = 0;
         sideColors[i] = StringUtils.EMPTY;
      }
   }

   void loadSide(int i, int border, PropertyView view)
   {
      // Property ids are formed by OR-ing 1 (style), 2 (width index) or 3 (color) into border.
      int style = view.getInt(border | 1);
      sideStyles[i] = style;
      if(style != 0)
      {
         int width = HtmlConstants.SIDE_FLAGS[view.getInt(border | 2)];
         if(style == 2)
            width *= 3;
         sideWidths[i] = width;
         sideColors[i] = HtmlGenerator.toCssColor
            (view.getColor(border | 3));
      }
      else
      {
         // A zero style records no width or color, so the side is written as absent.
         sideWidths[i] = 0;
         sideColors[i] = StringUtils.EMPTY;
      }
   }

   private void appendSide(StringBuffer buffer, int i, String side)
   {
      int style = sideStyles[i];
      if(style != 0)
      {
         HtmlGenerator.appendSeparator(buffer);
         buffer.append(side).append(':');
         buffer.append(' ');
         // Produces e.g. "border-top: 6px <style> <color>".
         buffer.append(String.valueOf(sideWidths[i])).append("px");
         buffer.append(' ');
         buffer.append(HtmlConstants.BORDER_STYLES[style]);
         buffer.append(' ');
         buffer.append(sideColors[i]);
      }
   }

   private boolean isUniform()
   {
      for(int i = 1; i < 4; i++)
         if(sideStyles[i] != sideStyles[0] || sideWidths[i] != sideWidths[0] ||
            !sideColors[i].equals(sideColors[0]))
            return false;
      return true;
   }

   boolean isEmpty()
   {
      for(int i = 4; --i >= 0;)
         if(sideStyles[i] != 0)
            return false;
      return true;
   }

   StringBuffer appendTo(StringBuffer buffer)
   {
      // A uniform side with style 0 makes appendSide add nothing, so a fully empty border writes
      // no text.
      if(isUniform())
         appendSide(buffer, 0, "border");
      else
      {
         for(int i = 0; i < 4; i++)
            appendSide(buffer, i, HtmlConstants.BORDER_SIDES[i]);
      }
      return buffer;
   }

   public String toString()
   {
      return appendTo(new StringBuffer()).toString();
   }
}
