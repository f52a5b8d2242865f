/*
 * Lays out a list of icons left to right as a single Swing Icon, separated by a fixed gap and
 * vertically centered on the tallest one. Width and height are cached; -1 marks a cache to
 * recompute on the next query.
 */
package com.syrenix.engine;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Simple container for a row of icons.
 */
public class IconRow
  extends Vector
  implements Icon
{
  private int gap = 0;

  private int cachedWidth = 0;
  private int cachedHeight = 0;

  public IconRow()
  {
  }
  
  public IconRow(int gap) 
  {
    this.gap = gap;
  }
  
  public void addIcon(Icon icon)
  {
    add(icon);
    // addIcon, removeIcon and invalidate mark the caches stale; call invalidate after changing the
    // row through other list methods or after a contained icon changes size.
    cachedHeight = -1;
    cachedWidth = -1;
  }

  public void removeIcon(int idx)
  {
    if(idx >= 0 && idx < size())
    {  
      remove(idx);
      cachedHeight = -1;
      cachedWidth = -1;
    }  
  } 

  public void invalidate()
  {
    cachedHeight = -1;
    cachedWidth = -1;
  }

  public void clear()
  {
    super.clear();
    // An empty row is known to be 0 by 0, so the caches are set directly instead of being marked
    // stale.
    cachedHeight = 0;
    cachedWidth = 0;
  }
  
  public int getIconWidth()
  {
    if(cachedWidth < 0)
    {
      cachedWidth = 0;
      int cnt = size();
      // Sums widths plus one gap between neighbours, e.g. widths 16 and 20 with gap 4 give 40.
      while(--cnt >= 0)
      {
        Icon icon = (Icon)get(cnt);
        cachedWidth += icon.getIconWidth();
        if(cnt > 0)
          cachedWidth += gap;
      }  
    }  

    return cachedWidth;
  }

  public int getIconHeight()
  {
    if(cachedHeight < 0)
    {
      cachedHeight = 0;
      int cnt = size();
      while(--cnt >= 0)
      {  
        Icon icon = (Icon)get(cnt);
        int h = icon.getIconHeight();
        if(cachedHeight < h)
          cachedHeight = h;
      }
    }  

    return cachedHeight;
  }
  
  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    int dy = getIconHeight();
    int cnt = size();
    for(int i=0; i < cnt; i++)
    {
      Icon icon = (Icon)get(i);
      // Centers each icon in the row height, e.g. a 16-high icon in a 20-high row is drawn 2
      // pixels down.
      icon.paintIcon(c, g, x, y + (dy - icon.getIconHeight())/2);
      x += icon.getIconWidth() + gap;
    }  
  }
  
}
