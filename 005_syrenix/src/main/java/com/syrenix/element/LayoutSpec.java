/*
 * Holds one link of a chain of layout specs, each with a kind and a text loaded from a
 * PropertySource. Mode 6 reads one pair of keys and any other mode, 8 by default, reads another.
 * append links a spec at the tail, and wrapSource walks the whole chain, layering an ItemSet of
 * defaults over any PageSetup source.
 */
package com.syrenix.element;

import com.syrenix.ui.StringUtils;
import com.syrenix.app.props.PropertySource;

public final class LayoutSpec {
	public int kind;
	public String text;
	
	public boolean marked = false;
	public boolean handled = false;
	
	public PropertySource source;
	public LayoutSpec next = null;
	
	private int mode;
	
	public LayoutSpec() {
		mode = 8;
	}
	
	public LayoutSpec(int type) {
		mode = type;
	}
	
	public LayoutSpec(PropertySource source) {
		mode = 8;
		load(source);
	}
	
	public void reset(PropertySource source) {
		next = null;
		load(source);
	}
	
	void load(PropertySource source) {
		this.source = source;
		
		// A missing kind value makes intValue throw NullPointerException.
		kind = mode == 6
			 ? ((Integer) source.get(154271745)).intValue()
			 : ((Integer) source.get(84934657)).intValue();
		
		// Kinds 0, 1 and 3 get fixed text; every other kind reads stored text, unescapes it, and
		// turns null into empty.
		switch (kind) {
		case 0:
			text = StringUtils.EMPTY;
			break;
		case 1:
		case 3:
			text = " ";
			break;
		default:
			text = mode == 6
				 ? (String) source.get(154271746)
				 : (String) source.get(84934658);
			text = text != null ? StringUtils.unescapeJavaLenient(text) : StringUtils.EMPTY;
		}
	}
	
	/**
	 * Walks recursively to the last link, so the cost grows with the chain length.
	 */
	public void append(LayoutSpec ls) {
		if (next != null) {
			next.append(ls);
		} else {
			next = ls;
		}
	}
	
	public void wrapSource() {
		// The ItemSet takes text defaults plus the mode's own defaults, binds its slots, and falls
		// back to the PageSetup as parent source.
		if (source instanceof PageSetup) {
			ItemSet is = new ItemSet();
			is.addDefaults(Defaults.TEXT_STYLE);
			is.addDefaults(mode == 6
				   ? Defaults.PAGE_NUMBER_STYLE
				   : Defaults.STOCK_SECTION_STYLE);
			is.bindSlots();
			is.setParentSource(source);
			
			source = is;
		}
		
		if (next != null) {
			next.wrapSource();
		}
	}
}
