/*
 * Writes a FRAMESET with one column or row per open child frame, each sized in percent from the
 * child's level, then has each open child write itself one tab deeper. A single open child below
 * the top level is written directly, with no FRAMESET around it.
 */
package com.syrenix.html;

import com.syrenix.render.Paginated;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateElement;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements '<FRAMESET>' HTML element.
 */
public final class FrameSetElement extends TemplateElement
{
	public FrameSetElement(HtmlDocument parent)
    {
    	super(parent);
    }

	public void setLevel(QueryContext ic, int level)
    {
		Vector openElements = new Vector();
		int totalLevel = 0;
		for(Enumeration e = getFrames(); e.hasMoreElements();) {
			Paginated ge = (Paginated)e.nextElement();
			if(!ge.isOpen()) continue;
			openElements.add(ge);
			totalLevel += ge.getLevel();
		}

		if(openElements.size() == 1 && level > 0) { 
			((Paginated)openElements.firstElement()).setLevel(ic, level);
		}
		else {
			StringBuffer buf = new StringBuffer();
			String tabs = StringUtils.repeat("\t", level);
			buf.append(tabs).append("<FRAMESET ");
			// Orientation 0 lays the frames out as columns, and any other value as rows.
			buf.append(orientation == 0 ? "cols" : "rows").append("=\"");
			int total = 100;
			boolean first = true;

			for(Enumeration e = openElements.elements(); e.hasMoreElements();) {
				Paginated ge = (Paginated)e.nextElement();

				if(!first) buf.append(',');
				first = false;
				int percentSize = 0;
				// When totalLevel is 0, every size is written as 0%.
				if(totalLevel > 0) {
					if(e.hasMoreElements()) {
						// Each child but the last gets its rounded share, and the last gets the
						// remainder so the sizes add up to 100; levels 1, 1 and 1 give 33, 33 and
						// 34.
						percentSize = ((ge.getLevel() * 100) + totalLevel / 2) / totalLevel;
						total -= percentSize;
					}
					else {
						percentSize = total > 0 ? total : 0;
					}
				}
				buf.append(String.valueOf(percentSize)).append('%');
			}

			buf.append('"');
			if(this.onloadValue.length() > 0)
				StringUtils.substitutePlaceholder(buf, " onload=\"%1%\"", this.onloadValue);
			buf.append('>');
			ic.writeLine(buf.toString());

			for(Enumeration e = openElements.elements(); e.hasMoreElements();) {
				Paginated ge = (Paginated)e.nextElement();
				ge.setLevel(ic, level + 1);
			}
			ic.writeLine(new StringBuffer().append(tabs).append("</FRAMESET>").toString());
		}
	}
}
