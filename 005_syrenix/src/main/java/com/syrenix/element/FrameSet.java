/*
 * Models a frame set with a layout mode, an onload expression and an ordered list of frames, any
 * of which may be a nested frame set. readAttribute sorts each attribute id into the layout enum,
 * a new frame, a new nested set or the onload string, and hands other ids to the superclass.
 * validate and writeContent first run the inherited step and then walk the frames in order, so
 * nested sets recurse. The copy constructor clones every frame.
 */
package com.syrenix.element;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.template.TemplateException;
import com.syrenix.app.StringUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class FrameSet extends FrameNode {
	/**
	 * Layout mode: 0 for columns, otherwise rows.
	 */
	public int layoutMode = 0;
	
	/**
	 * Onload expression, written as ONLOAD_EXPR.
	 */
	public String onLoad = StringUtil.EMPTY;
	
	/**
	 * FrameNode entries, plain frames or nested FrameSets, kept in the order read or added.
	 */
	private Vector frames = new Vector();
	
	public FrameSet() {
	}
	
	protected FrameSet(FrameSet srcNodeNode) {
		super(srcNodeNode);
		
		this.layoutMode = srcNodeNode.layoutMode;
		this.onLoad = srcNodeNode.onLoad;
		
		// Each frame is cloned; a nested FrameSet copies through this same constructor, so the
		// whole tree is copied.
		Enumeration frames = srcNodeNode.frames.elements();
		
		while (frames.hasMoreElements()) {
			FrameNode src = (FrameNode) frames.nextElement();
			this.frames.add(src.clone());
		}
	}
	
	/**
	 * Creates a copy of this object.
	 */
	@Override
	public Object clone() {
		return new FrameSet(this);
	}
	
	@Override
	public String toString() {
		// Layout mode 0 shows as columns; any other value, such as 1, shows as rows.
		return StringUtil.substitute("FRAMESET [%1%]",
							  layoutMode == 0 ? "columns" : "rows");
	}
	
	@Override
	public boolean isFrameSet() {
		return true;
	}
	
	public boolean isEmpty() {
		return frames.isEmpty();
	}
	
	public Enumeration getFrames() {
		return frames.elements();
	}
	
	public void addFrame(FrameNode fn) {
		frames.add(fn);
	}
	
	public void removeFrame(FrameNode fn) {
		frames.remove(fn);
	}
	
	@Override
	protected void validate() throws SyreNixException {
		// Frames are checked after the inherited checks, in order; an exception from one frame
		// stops the rest.
		super.validate();
		
		Enumeration frames = this.frames.elements();
		
		while (frames.hasMoreElements()) {
			FrameNode fif = (FrameNode) frames.nextElement();
			fif.validate();
		}
	}
	
	@Override
	protected String getOpenTag() {
		return "<FRAMESET>";
	}
	
	@Override
	protected String getCloseTag() {
		return "</FRAMESET>";
	}
	
	@Override
	protected int getTagId() {
		return -2051427082;
	}
	
	@Override
	protected boolean readAttribute(int attrId, AttributeReader parser) throws TemplateException, IOException {
		switch (attrId) {
		case -2056392918:
			this.layoutMode = parser.readEnum(Constants.LAYOUT_MODES);
		return true;
		
		case -502572083: {
			// Both frame cases build the node through the parser's factory, let it read its own
			// content, then append it, so the file order of frames is kept.
			FrameNode fif = parser.getFactory().createFrame();
			fif.read(parser);
			this.frames.add(fif);
		}
		return true;
		
		case 131763789: {
			FrameNode frame = parser.getFactory().createFrameSet();
			frame.read(parser);
			this.frames.add(frame);
		}
		return true;
		
		case 1536913071:
			this.onLoad = parser.readString();
		return true;
		}
		
		return super.readAttribute(attrId, parser);
	}
	
	@Override
	protected void writeContent(IndentWriter out) {
		super.writeContent(out);
		
		// The layout is always written, even at its default of 0, while onload is written only
		// when it has text.
		out.writeEnum(layoutMode, Constants.LAYOUT_MODES, "LAYOUT");
		
		if (StringUtil.hasText(onLoad)) {
			out.printKeyRef(onLoad, "ONLOAD_EXPR");
		}
		
		Enumeration frames = getFrames();
		
		// Frames come last, each writing itself, so nested sets write their own frames
		// recursively.
		while (frames.hasMoreElements()) {
			FrameNode fif = (FrameNode) frames.nextElement();
			fif.write(out);
		}
	}
}
