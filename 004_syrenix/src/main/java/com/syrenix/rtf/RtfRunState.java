/*
 * Tracks the character formatting currently in effect in an RTF run, so that appendChanges writes
 * only the control words that differ and records the new values. A sub- or superscript is written
 * as a brace group, and the formatting outside it is saved in outer so it can be restored when the
 * group closes. appendRunProperties and appendStyleProperties write complete property lists
 * without tracking. getFontMetrics measures with the tracked font, style and size through a cache
 * held by the writer.
 */
package com.syrenix.rtf;

import com.syrenix.option.settings.Attributes;
import com.syrenix.render.PrioritizedItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.HashMap;

final class RtfRunState {

	RtfWriter owner;
	
	/**
	 * 10 is the style number used when no character style applies, the same value appendChanges
	 * uses for a missing or locked style.
	 */
	private int charStyleId = 10;
    private String fontName = null;
    private String fontId = null;
    float fontSize = 0;
    private boolean italic = false;
    private boolean bold = false;
    private boolean underline = false;
    private boolean strike = false;
    private String foreColor = null;
    private String backColor = null;
    private String border = null;
    private int scriptLevel = 0;
    // Formatting in effect outside the open sub or superscript group.
    private RtfRunState outer = null;

    RtfRunState(RtfWriter owner) 
    {
    	this.owner = owner;
	}
    
	/**
	 * Closes an open script group before restoring the defaults, so the braces in the buffer stay
	 * balanced; outer is left unchanged.
	 */
	void reset(StringBuffer buffer)
	{
		if (scriptLevel != 0) buffer.append('}');
			
        charStyleId = 10;    
        fontName = null;
        fontId = null;
        fontSize = 0;
        italic = false;
        bold = false;    
        underline = false;
        strike = false;
        foreColor = null;
        backColor = null;
        border = null;
        scriptLevel = 0;
	}
	
	/**
	 * Copies outer too, so restoring from a saved state also brings back that state's own saved
	 * outer.
	 */
	void copyFrom(RtfRunState other)
	{
		charStyleId = other.charStyleId;
        fontName = other.fontName;
        fontId = other.fontId;
        fontSize = other.fontSize;
        italic = other.italic;
        bold = other.bold;
        underline = other.underline;
        strike = other.strike;
        foreColor = other.foreColor;
        backColor = other.backColor;
        border = other.border;
        scriptLevel = other.scriptLevel;
        outer = other.outer;
	}
	
	/**
	 * Order matters here: an open script group is closed first, because the closing brace reverts
	 * the formatting to outer, and a new group is opened last, so the changes written in between
	 * stay outside it. When lastRun is set and this call wrote anything, a space ends the final
	 * control word.
	 */
	void appendChanges(StringBuffer buffer, Attributes attr, boolean lastRun)
	{
        int val;
        
        int script = attr.getIntAt(35651587);
        if (script != scriptLevel) {
            if (scriptLevel != 0) {
                buffer.append('}');
                // The closing brace reverts the formatting to what it was outside the group.
                if (outer != null) copyFrom(outer);
                scriptLevel = 0;
            }
        } 
        int startPos = buffer.length();        
        
        if (owner.options.includeCharStyles)
        {
            PrioritizedItem ps = (PrioritizedItem)attr.getValueAt(16777216);
            // A missing or locked style maps to 10; otherwise the writer supplies the style's
            // number.
            int charStyleIndex = ps == null || ps.isLocked() ? 10 : owner.getPartId(ps);
            
            if (charStyleId != charStyleIndex) {
                buffer.append("\\cs").append(String.valueOf(charStyleIndex));
                charStyleId = charStyleIndex;
            }
        }        

		if (attr.hasValue(34603009))
		{
            fontId = attr.getStringAt(34603009);
			String fontName = owner.fontControl(fontId);
			if (!fontName.equals(this.fontName))
			{
				buffer.append(fontName);
				this.fontName = fontName;
			}
		}
		else if (this.fontName != null)
        {
            // The font attribute is absent but a font was emitted earlier, so the run switches
            // back to the writer's default font control.
            fontId = null;            
			String fontName = owner.defaultFontControl();
			if (!fontName.equals(this.fontName))
			{
				buffer.append(fontName);
				this.fontName = fontName;
			}
		}
		
		// Sizes are written in half-points, so 10.5 gives \fs21. A size of 0 or less leaves the
		// current size in place.
		float size = attr.getFloatAt(34668545);
		if (size > 0 && fontSize != size)
		{
			buffer.append("\\fs").append(String.valueOf((int)(size*2)));
            fontSize = size;
		}
		
		// Each boolean is written only when it changes: the control word alone turns it on, and
		// with a 0 appended it turns it off.
		val = attr.getBooleanAt(34734082) ? 1 : 0;
		if (italic != (val == 1)) 
		{
			buffer.append(val == 1 ? "\\i" : "\\i0");
			italic = val == 1;
		}
		val = attr.getBooleanAt(34734081) ? 1 : 0;
		if (bold != (val == 1)) 
		{
			buffer.append(val == 1 ? "\\b" : "\\b0");			
			bold = val == 1;
		}
		val = attr.getBooleanAt(35651585) ? 1 : 0;
		if (underline != (val == 1)) 
		{
			buffer.append(val == 1 ? "\\ul" : "\\ul0");
			underline = val == 1;
		}
		val = attr.getBooleanAt(35651586) ? 1 : 0;
		if (strike != (val == 1)) 
		{
			buffer.append(val == 1 ? "\\strike" : "\\strike0");
			strike = val == 1;
		}

		// Checked while a colour attribute is present or one was emitted earlier, and written only
		// when the resulting \cf text changes.
		if (attr.hasValue(36700161) || this.foreColor != null )
		{
			Color color = attr.getColorAt(36700161);
			String colorSeq = "\\cf" + owner.colorIndex(color);
			if (!colorSeq.equals(this.foreColor))
			{
				buffer.append(colorSeq);
				this.foreColor = colorSeq;
			}
		}
		
		if (attr.hasValue(36700163) || this.backColor != null)
		{
            // The background colour counts only when the 36700162 flag is true; otherwise
            // colorIndex receives null.
            Color color = attr.getBooleanAt(36700162) ? attr
                    .getColorAt(36700163) : null;
			String colorSeq = "\\chcbpat" + owner.colorIndex(color);
			if (!colorSeq.equals(this.backColor))
			{
				buffer.append(colorSeq);
				this.backColor = colorSeq;
			}
		}
				
		// A non-zero border value writes the \chbrdr sequence wrapped by BorderBuilder; once a
		// border has been emitted, losing it writes \chbrdr\brdrnone.
		if (attr.getIntAt(37748737) != 0)
		{
			BorderBuilder.instance.appendBorder(
				owner, 37748736, attr);
			
			String seq = BorderBuilder.instance.wrapBorder("\\chbrdr");
			
			if (!seq.equals(this.border))
			{
				buffer.append(seq);
				this.border = seq;
			}	
		}
		else if (this.border != null)
		{
			String seq = "\\chbrdr\\brdrnone";			
			if (!seq.equals(this.border))
			{
				buffer.append(seq);
				this.border = seq;
			}	
		}
        
		// Before a group opens, outer receives a copy of the formatting as it stands now; 1 opens
		// a subscript group and 2 a superscript group.
		if (script != scriptLevel) {
			if (script != 0) {
				outer = new RtfRunState(owner);
				outer.copyFrom(this);
			}
			switch (script) {
            case 1: buffer.append('{').append("\\sub"); break;
            case 2: buffer.append('{').append("\\super"); break;
            }			
			scriptLevel = script;
		}
		
		if (lastRun && startPos < buffer.length()) buffer.append(' ');
	}
	
	/**
	 * Writes every property present in attr, whatever the tracked state, including explicit off
	 * values such as \i0; sub- and superscript are written bare, without a group.
	 */
	static void appendRunProperties(StringBuffer seq, RtfWriter owner, Attributes attr)
	{
		int val;
		
		if (attr.hasValue(34603009))
			seq.append(owner.fontControl(attr.getStringAt(34603009)));
		
		if (attr.hasValue(34668545))
		{
			float size = attr.getFloatAt(34668545);
			if (size > 0) 
				seq.append("\\fs").append(String.valueOf((int)(size*2)));
		}
		
		if (attr.hasValue(34734082))
		{
			val = attr.getBooleanAt(34734082) ? 1 : 0;			
			seq.append(val == 1 ? "\\i" : "\\i0");
		}
		if (attr.hasValue(34734081))
		{
			val = attr.getBooleanAt(34734081) ? 1 : 0;			
			seq.append(val == 1 ? "\\b" : "\\b0");
		}
		if (attr.hasValue(35651585))
		{			
			val = attr.getBooleanAt(35651585) ? 1 : 0;			
			seq.append(val == 1 ? "\\ul" : "\\ul0");
		}
		if (attr.hasValue(35651586))
		{			
			val = attr.getBooleanAt(35651586) ? 1 : 0;			
			seq.append(val == 1 ? "\\strike" : "\\strike0");
		}
		if (attr.hasValue(36700161))
		{
			Color color = attr.getColorAt(36700161);
			seq.append("\\cf").append(owner.colorIndex(color));
		}
		if (attr.hasValue(36700162))
		{
			Color color = attr.getBooleanAt(36700162) ? 
            		attr.getColorAt(36700163) : null;
			seq.append("\\chcbpat").append(owner.colorIndex(color));
		}
		if (attr.hasValue(37748737)) 
		{
			BorderBuilder.instance.appendBorder(owner, 37748736, attr);
			seq.append(BorderBuilder.instance.wrapBorder("\\chbrdr"));
		}
		if (attr.hasValue(35651587))
		{
			val = attr.getIntAt(35651587);
			switch (val){
			case 1:seq.append("\\sub"); break;
			case 2:seq.append("\\super"); break;
			}
		}
	}
	
	/**
	 * Writes the properties of a style definition: only switched-on booleans appear, and font,
	 * underline and strike are written only when type is 1. The character style reference is added
	 * when character styles are enabled and the style is not locked.
	 */
	static void appendStyleProperties(StringBuffer seq, RtfWriter owner, Attributes attr, int type)
	{
		if (owner.options.includeCharStyles)
		{			
			PrioritizedItem ps = (PrioritizedItem)attr.getValueAt(16777216);
			if (ps != null && !ps.isLocked())
				seq.append("\\cs").append(String.valueOf(owner.getPartId(ps)));
		}
		
		if (type == 1 && attr.hasValue(34603009))
			seq.append(owner.fontControl(attr.getStringAt(34603009)));
		
		if (attr.hasValue(34668545)){
			float size = attr.getFloatAt(34668545);
			if (size > 0) seq.append("\\fs").append(String.valueOf((int)(size*2)));
		}
		if (attr.getBooleanAt(34734082))
			seq.append("\\i");
		if (attr.getBooleanAt(34734081))
			seq.append("\\b");
		if (type == 1 && attr.getBooleanAt(35651585))
			seq.append("\\ul");		
		if (type == 1 && attr.getBooleanAt(35651586))
			seq.append("\\strike");
		if (attr.hasValue(36700161))
		{
			Color color = attr.getColorAt(36700161);
			seq.append("\\cf").append(owner.colorIndex(color));
		}
		if (attr.hasValue(36700162))
		{
			Color color = attr.getBooleanAt(36700162) ? 
            		attr.getColorAt(36700163) : null;
			seq.append("\\chcbpat").append(owner.colorIndex(color));
		} 
	}		
	
	/**
	 * Falls back to the font table's default font name when no font is set, and keeps that name in
	 * fontId. The shared key is filled and compared with the remembered metricsKey, so the map is
	 * consulted only when font, style or size changed. A cache miss stores a clone, so later calls
	 * to SHARED.set cannot alter the cached key.
	 */
	FontMetrics getFontMetrics()
	{
        if (fontId == null)
            fontId = owner.fontTable.getDefaultFont().fontName; 
        int style = 0;
        if (italic) style |= Font.ITALIC;
        if (bold) style |= Font.BOLD;        
        FontMetricsKey key = FontMetricsKey.SHARED;
        // The size is truncated, so 10.5 and 10 share the same metrics.
        key.set(fontId, style, (int)fontSize);
        if (metricsKey == null || !metricsKey.equals(key)) {
            HashMap cache = owner.styleCache;
            metricsKey = (FontMetricsKey)cache.get(key);
            if (metricsKey == null) {
                metricsKey = (FontMetricsKey)key.clone();
                cache.put(metricsKey, metricsKey);
            }
        }
        return metricsKey.getMetrics(owner);    
	}
	
    /**
     * Key into the writer's styleCache that also carries its lazily resolved metrics; the cached
     * key object serves as its own value.
     */
    static private class FontMetricsKey implements Cloneable
    {
        /**
         * Probe instance refilled on each lookup, so a cache hit allocates nothing.
         */
        static FontMetricsKey SHARED = new FontMetricsKey();
        
        private static BufferedImage scratchImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        
        private String name;    
        private int style;    
        private int size;        
        private int hash;
        
        private FontMetrics metrics;
        private boolean resolved = false;
        
        void set(String name, int style, int size)
        {
            this.name = name;
            this.style = style;    
            this.size = size;
            
            hash = (31*(31 * name.hashCode() + style) + size);            
        }
        
        /**
         * Copies only the identity fields, so a clone starts unresolved and with no metrics.
         */
        public Object clone()
        {
            FontMetricsKey key = new FontMetricsKey();
            key.name = this.name;
            key.style = this.style;    
            key.size = this.size;            
            key.hash = this.hash;
            return key;
        }
        
        public boolean equals(Object obj)
        {
            if (!(obj instanceof FontMetricsKey)) return false;
            FontMetricsKey key = (FontMetricsKey)obj;            
            return key.name == this.name 
                && key.style == this.style 
                && key.size == this.size; 
        }
        
        public int hashCode() { return hash; }
        
        /**
         * Resolves only once. If the writer's resources know the font family, the metrics come
         * from a 1x1 image's graphics; otherwise they stay null, and null is returned from then
         * on.
         */
        FontMetrics getMetrics(RtfWriter owner)
        {
            if (!resolved) {            
                if (owner.getResources().hasFontFamily(name)){
                    Font font = new Font(name, style, size);
                    metrics = scratchImage.getGraphics().getFontMetrics(font);
                }            
                resolved = true;
            }
            return metrics;
        }
    }
    
    private FontMetricsKey metricsKey = null;
}
