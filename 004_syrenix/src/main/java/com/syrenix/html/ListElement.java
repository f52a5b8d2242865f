/*
 * Writes an HTML UL or OL list. beginGroup opens the list with a CSS class built from the list
 * style, the margins and the owner's style for this node, optionally inside a spacing DIV.
 * pauseGroup opens each LI and resumeGroup closes it, and endGroup writes the collected closing
 * tags. closingTag is filled in beginGroup and cleared in attach and endGroup, so the end tags are
 * written at most once per begun list.
 */
package com.syrenix.html;

import com.syrenix.element.DocProperties;
import com.syrenix.render.GroupLayoutNode;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.QueryContext;
import com.syrenix.ui.ArrayUtil;

/**
 * Implements HTML list ('<UL>', '<OL>') element.
 */
public final class ListElement extends GroupLayoutNode
{
	private HtmlRenderer  owner;
	private StyleSheet styler;
	
	private String divClass;
	/**
	 * Holds the closing tags in the order they are written: the list end tag first, then </DIV>
	 * when a spacing DIV was opened.
	 */
	private StringBuffer closingTag;

	public ListElement(HtmlGenerator parent)
    {
		super(parent);
	}

	protected void attach(QueryContext ic, LayoutNode container)
    {
		super.attach(ic, container);
		owner = (HtmlRenderer)metrics;
		styler = owner.state;
		closingTag = null;
	}

	public void beginGroup()
    {
    	StringBuffer divStyle = new StringBuffer();
    	closingTag = new StringBuffer();

		StringBuffer buf = new StringBuffer();
		owner.flushAnchors(buf);

		// Value 0 opens UL and value 1 opens OL; for any other value no list tag is written and
		// closingTag stays empty.
		switch(getIntAt(150994945)) {
		case 0:
			buf.append("<UL");
			if(isBound(152043521)) {
				// A marker style that is not found in the style table adds no list-style-type.
				int markerIndex = ArrayUtil.indexOf(com.syrenix.element.ElementConstants.BULLET_STYLES, 
					getIntAt(152043521));
				if(markerIndex >= 0)
					divStyle.append("list-style-type: ").append(HtmlConstants.LIST_BULLETS[markerIndex]).append("; ");
			}
			closingTag.append("</UL>");
			break;
		case 1:
			buf.append("<OL");
			if(isBound(152043521)) {
				int markerIndex = ArrayUtil.indexOf(com.syrenix.element.ElementConstants.NUMBER_STYLES, 
					getIntAt(152043521));
				if(markerIndex >= 0)
					divStyle.append("list-style-type: ").append(HtmlConstants.LIST_NUMBERING[markerIndex]).append("; ");
			}
			closingTag.append("</OL>");
			break;
		}

		
		pendingOps.loadFrom(this, DocProperties.listMarginIds);
		pendingOps.roundTo(1);

		HtmlGenerator.appendMarginTop(divStyle, pendingOps.right);
		HtmlGenerator.appendMarginBottom(divStyle, pendingOps.bottom);
		// Both margins now sit on the list's own style, so they are zeroed to keep applySpacing
		// and the DIV rule below from applying them again.
		pendingOps.right = 0;
		pendingOps.bottom = 0;

		owner.newStyleFor(this).appendCss(divStyle);

		divClass = owner.computeHref(this);

		int len = divStyle.length();
		if(len > 0) {
			// Removes the trailing "; " separator before the text is turned into a class.
			divStyle.setLength(len - 2);
			String cssClassName = styler.listRule(divStyle.toString());
			HtmlGenerator.appendCssClass(buf, cssClassName);
		}
		buf.append('>');

        HorizontalRuleHandler ph = (HorizontalRuleHandler)parent;
        
        ph.flushIndent(frame);
        ph.applySpacing(pendingOps);

        // A spacing DIV is opened only when some spacing is left after the parent's adjustments.
        if(!pendingOps.isZero())
        {
			String divOpen = HtmlGenerator.divOpen(styler.paragraphRule(pendingOps));
            frame.writeLine(divOpen);
    		closingTag.append("</DIV>");
        }

		frame.writeLine(buf.toString());
	}

	public void endGroup()
    {
		if(closingTag != null) {
		    frame.writeLine(closingTag.toString());
		    closingTag = null;
		    ((HorizontalRuleHandler)parent).nestingDepth ++;
		}
	}

	public void pauseGroup()
    {
		StringBuffer buf = new StringBuffer();
		buf.append("<LI");
		float ma = getFloatAt(168820737);
		float mb = getFloatAt(168820738);

		if(ma > 0.0F || mb > 0.0F) {
			StringBuffer divStyle = new StringBuffer();
			if(ma > 0)
				HtmlGenerator.appendMarginTop(divStyle, ArrayUtil.roundTo(ma,
                    1));
			
			if(mb > 0)
				HtmlGenerator.appendMarginBottom(divStyle, ArrayUtil.roundTo(mb,
                    1));

			divStyle.setLength(divStyle.length() - 2);

			String cssClassName = styler.listItemRule(divStyle.toString());
			HtmlGenerator.appendCssClass(buf, cssClassName);
		}
		buf.append('>');
		// When divClass is set, each item's content is wrapped in a DIV, which resumeGroup closes
		// again.
		if(divClass != null)
			buf.append(HtmlGenerator.divOpen(divClass));
		
		frame.writeText(buf.toString());
	}

	public void resumeGroup()
    {
		if(divClass != null)
			frame.writeText("</DIV>");
		
		frame.writeLine("</LI>");
	}
}
