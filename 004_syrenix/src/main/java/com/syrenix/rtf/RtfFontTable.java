package com.syrenix.rtf;

import com.syrenix.element.ValueResolver;
import com.syrenix.render.QueryContext;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Maps nameId followed by style to font entries. Each entry's index is the table size when it was
 * added, so indices are dense and follow insertion order.
 */
final class RtfFontTable extends HashMap {

	private RtfFontEntry defaultFont = null;

	/**
	 * Gets a font entry with the specified properties.
	 */
	RtfFontEntry getOrAddFont(final String nameId, final int style) {
		final RtfFontEntry entry = (RtfFontEntry) get(new StringBuffer().append(
				nameId).append(String.valueOf(style)).toString());
		if (entry != null) {
			return entry;
		} else {
			return createFont(nameId, style);
		}
	}

	/**
	 * Gets a font entry for the <code>nameId</code> font. If the font does not
	 * exist in the table, adds it.
	 * 
	 * @return the created/found font
	 */
	RtfFontEntry findFont(final String nameId) {
		return getOrAddFont(nameId, 0);
	}

	/**
	 * @return default font to write in header
	 */
	RtfFontEntry getDefaultFont() {
		return defaultFont;
	}

	/**
	 * Adds new entry to table
	 */
	private RtfFontEntry createFont(final String nameId, final int style) {
		String entryKey = new StringBuffer().append(nameId).append(
				String.valueOf(style)).toString();
		RtfFontEntry entry = (RtfFontEntry) get(entryKey);
		if (entry == null) {
			entry = new RtfFontEntry(nameId, style, size());
			put(entryKey, entry);
		}
		return entry;
	}

	/**
	 * Creates initial entries
	 * 
	 * @param resolver
	 *            a resolver to load from
	 */
	void initialize(final ValueResolver resolver) {
		// The default font is added first and so gets index 0; Courier New is added as well.
		defaultFont = createFont(resolver.getStringAt(219152385), 0);
		createFont("Courier New", 0);
	}

	/**
	 * Builds font table declaration
	 */
	void writeFontTable(final QueryContext frame) {
		Vector entries = new Vector(values());
		// Sorted by the entries' own ordering, since HashMap iteration order is unspecified.
		Collections.sort(entries);
		frame.writeLine("{\\fonttbl");
		for (final Enumeration it = entries.elements(); it.hasMoreElements();) {
			final RtfFontEntry entry = (RtfFontEntry) it.nextElement();
			// Writes one group per font, filling in the entry's index and text.
			frame.writeFormatted("{\\f%1%%2%;}", String.valueOf(entry.index),
					entry.toString());
		}
		frame.writeLine("}");
	}
}
