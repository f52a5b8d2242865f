/*
 * Keeps one FontEntry per name and style pair and writes them as the RTF font table. Entries are
 * created on first lookup and numbered by the table's size at that moment, so numbers run 0, 1, 2
 * in creation order. initDefault should run first so the default font takes the lowest free
 * number.
 */
package com.syrenix.rtf;

import com.syrenix.element.SectionProperties;
import com.syrenix.generator.GeneratorContext;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/* Font table keyed by the font name followed by the style. */
final class RtfStyleTable extends HashMap {
	
	//------------------------------- private vars --------------------------------
	
	private FontEntry defaultFont = null;            // default font
	
	//------------------------------- public methods --------------------------------
	
	FontEntry findFont( String name, int style ) {
		// The key is the name followed by the decimal style, so "Arial" with style 2 is stored
		// under "Arial2".
		FontEntry font = (FontEntry)get(new StringBuffer().append(name).append(String.valueOf(style)).toString());
		if(font == null)
			font = createFont(name, style); 
		return font;
	}

	FontEntry getFont( String name ) {
		// Style 0 is the plain entry that initDefault also creates.
		return findFont(name, 0);
	}

	FontEntry getDefaultFont () {
		return defaultFont;
	}
	
	private FontEntry createFont( String name, int style ) {
		String key = new StringBuffer().append(name).append(String.valueOf(style)).toString();
		FontEntry font = (FontEntry)get(key);
		if(font == null) {
			// size() is read before put, so the new entry gets the next free number; a repeat
			// lookup finds the existing key and adds nothing.
			font = new FontEntry( name, style, size() );
			put(key, font);
		}
		return font;
	}
	
	void initDefault( SectionProperties impl ) {
		// create default font 
		defaultFont = createFont(impl.getStringValue( 219152385 ), 0);
		// A second fixed entry is always created, right after the default font.
		createFont( "Courier New", 0 );
	}

	void write(GeneratorContext context) {
		Vector fonts = new Vector(values());

		// Entries are sorted by FontEntry's own ordering before output.
		Collections.sort(fonts); // sort fonts set by order

		context.writeRaw("{\\fonttbl");
		for(Enumeration e = fonts.elements(); e.hasMoreElements(); ) {
			FontEntry font = (FontEntry)e.nextElement();
			context.writeRawFormatted(
				"{\\f%1%%2%;}", String.valueOf(font.family), font.toString());
		}
		context.writeRaw("}");
	}
}
