/*
 * Holds the style, width and color of four border sides, indexed 0 to 3, read from an Attributes
 * source and written out as CSS border declarations. setSide reads the three values for one side,
 * and setAll and setFromArray apply it to all four sides. appendCss writes one shorthand "border"
 * declaration when all four sides match, and one declaration per side otherwise. equals and
 * hashCode ignore the width and color of a side whose style is 0, so specs that differ only in
 * those unused values compare equal.
 */
package com.syrenix.html;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.option.settings.Attributes;

import java.awt.Color;

final class BorderSpec
{
	/**
	 * Style 0 means the side has no border, and setSide then keeps width 0 and color null for it.
	 */
	private int[] styles = new int[4];
	private int[] widths = new int[4];
	private Color[]  colors = new Color[4];

	static BorderSpec DEFAULT = new BorderSpec();

	void setFromArray(int[] bordStyle, Attributes ps)
    {
		for(int i = 4; --i >= 0;) setSide(i, bordStyle[i], ps);
	}

	void setAll(int items, Attributes ps)
    {
        setSide(0, items, ps);
        
        for(int i = 1; i < 4; i++) {
            styles[i] = styles[0];
            widths[i] = widths[0];
            colors[i] = colors[0];
        }
	}

	void reset()
    {
		for(int i = 4; --i >= 0;) {
            styles[i] = 0;
            widths[i] = 0;
            colors[i] = null;
		}
	}

	void setSide(int side, int items, Attributes ps)
    {
		// The ids for style, width index and color are derived from items by ORing in 1, 2 and 3.
		int borderStyle = ps.getIntAt(items | 1);
		styles[side] = borderStyle;
		if(borderStyle != 0) {
			// The stored value is an index into BORDER_WIDTHS, and appendSide writes the mapped
			// width with a "px" unit.
			int borderWidth = HtmlConstants.BORDER_WIDTHS[
					ps.getIntAt(items | 2)];
			
			// style 2 is drawn three times as wide
			if(borderStyle == 2) borderWidth *= 3;
			
			widths[side] = borderWidth;
			
			Color borderColor = ps.getColorAt(items | 3);
			colors[side] = borderColor;
		}
		else {
			widths[side] = 0;
			colors[side] = null;
		}
	}

	private void appendSide(StringBuffer buf, int side, String sideName)
    {
		int bordStyle = styles[side];
		if(bordStyle != 0) {
			buf.append(sideName).append(':'); buf.append(' ');
			buf.append(String.valueOf(widths[side])).append("px"); buf.append(' ');
			buf.append(HtmlConstants.BORDER_STYLES[bordStyle]);
			buf.append(' ');
			buf.append(HtmlGenerator.colorToCss(colors[side]));
			buf.append("; ");
		}
	}

	private boolean allSidesEqual()
    {
		for(int i = 1; i < 4; i++) {
			if(styles[i] != styles[0]) return false;
			if(widths[i] != widths[0]) return false;
			if(!ArrayUtil.objectsEqual(colors[i], colors[0])) return false;
		}
		return true;
	}
	
    public int hashCode()
    {
        int h = 0;
        for(int i = 4; --i >= 0;) {
            h *= 31;
            if(styles[i] != 0) h += 31 * (31 * styles[i] + widths[i]) + colors[i].hashCode();
        }
        return h;
    }
    
    public boolean equals(Object anObject)
    {
        if(!(anObject instanceof BorderSpec)) return false;
        
        BorderSpec bs = (BorderSpec)anObject;
		for(int i = 4; --i >= 0;) {
			if(styles[i] != bs.styles[i]) return false;
            if(styles[i] != 0) {
    			if(widths[i] != bs.widths[i]) return false;
    			if(!ArrayUtil.objectsEqual(colors[i], bs.colors[i])) return false;
            }
		}
		return true;
    }
    
    boolean hasNoBorder()
    {
		return styles[0] == 0 && styles[1] == 0 && styles[2] == 0 && styles[3] == 0;
    }

	StringBuffer appendCss(StringBuffer buf)
    {
		if(allSidesEqual())
			appendSide(buf, 0, "border");
		else {
			for(int i = 0; i < 4; i++)
				appendSide(buf, i, HtmlConstants.BORDER_SIDES[i]);
		}
		return buf;
	}
	
	public String toString()
    {
		StringBuffer buf = new StringBuffer();
		appendCss(buf);
		int len = buf.length();
		// Drops the trailing "; " that appendSide leaves, so a single declaration comes back
		// without it, and a spec with no border gives the empty string.
		return len > 0 ? buf.substring(0, len - 2) : "";
	}
}
