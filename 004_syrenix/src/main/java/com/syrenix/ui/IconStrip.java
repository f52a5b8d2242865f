/*
 * Lays out a list of Swing icons as one icon, placed side by side from left to right with a fixed
 * horizontal gap, each centered vertically in the tallest icon's height. The total width and
 * height are cached; addIcon, removeIcon and invalidateCache mark them stale with -1, and the
 * getters recompute them on their next call.
 */
package com.syrenix.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.Icon;

public class IconStrip extends Vector implements Icon
{
    /**
     * Gap in pixels between neighbouring icons; there is none before the first icon or after the
     * last.
     */
    private int spacing = 0; // horizontal spacing
    /**
     * -1 marks a stale value for the getter to recompute; 0 is correct only while the strip is
     * empty.
     */
    private int cachedWidth = 0;
    private int cachedHeight = 0;
    
    public IconStrip()
    {
    }

    public IconStrip(int spacing)
    {
        this.spacing = spacing;
    }
    
    public void addIcon(Icon icon)
    {
        // Only addIcon, removeIcon, invalidateCache and clear reset the cached sizes; changes made
        // through other inherited Vector methods leave them as they were.
        super.add(icon);
        cachedWidth = cachedHeight = -1; // invalidate cached data
    }

    public void removeIcon(int index)
    {
        // An index out of range is ignored instead of throwing.
        if (index < 0 || index >= size())
            return;
        
        remove(index);
        cachedWidth = cachedHeight = -1; // invalidate cached data
    }
    
    public void invalidateCache()
    {
        cachedWidth = cachedHeight = -1;
    }
    
    public void clear()
    {
        super.clear();
        // An empty strip measures 0 by 0, so the sizes are set directly instead of being marked
        // stale.
        cachedWidth = cachedHeight = 0;
    }
    

    //------------------------
    
    public int getIconWidth()
    {
        if (cachedWidth < 0)
        {
            // Sums the widths plus one gap between each pair: icons 16, 16 and 20 wide with
            // spacing 2 give 52 + 2*2 = 56.
            cachedWidth = 0;
            
            for (int i=size(); --i>=0; )
            {
                Icon icon = (Icon) get(i);
            
                cachedWidth += icon.getIconWidth();
                if (i > 0)
                    cachedWidth += spacing;
            }
        }
        
        return cachedWidth;
    }

    public int getIconHeight()
    {
        if (cachedHeight < 0)
        {
            cachedHeight = 0;
    
            for (int i=size(); --i>=0; )
            {
                Icon icon = (Icon) get(i);
                int h = icon.getIconHeight(); 
                if (cachedHeight < h)
                    cachedHeight = h;
            }
        }
        
        return cachedHeight;
    }

    //------------------------
    
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        int h = getIconHeight();
        
        for (int i=0, sz=size(); i < sz; i++)
        {
            Icon icon = (Icon) get(i);
            
            // Centers each icon in the strip height: in a 20-pixel strip, a 16-pixel icon is drawn
            // 2 pixels down.
            icon.paintIcon(c, g, x, y+(h-icon.getIconHeight())/2);
            
            x += icon.getIconWidth() + spacing;
        }
    }
    
}
