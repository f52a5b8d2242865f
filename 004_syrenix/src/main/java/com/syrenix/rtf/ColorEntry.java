/*
 * Pairs a colour with its position in the RTF colour table; entries sort by that position and
 * print as their table text.
 */
package com.syrenix.rtf;

import java.awt.Color;

final class ColorEntry implements Comparable
{
	
	/**
	 * @uml.property  name="color"
	 */
    Color color;
    /**
	 * @uml.property  name="order"
	 */
    int order;

    ColorEntry(Color c, int o)
    {
        color = c;
        order = o;
    }

    public int compareTo(Object o)
    {
        // Orders come from map sizes and are small and non-negative, so subtraction gives
        // ascending table order.
        return order-((ColorEntry)o).order;
    }

    public String toString()
    {
        return ColorTable.colorKey(color);
    }
}
