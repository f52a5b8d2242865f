/*
 * Gives each distinct color an RTF color table index on first request and writes the table.
 * Entries are keyed by their RTF text, so colors with equal red, green and blue share one index,
 * and the table is written in index order.
 */
package com.syrenix.rtf;

import com.syrenix.app.StringUtil;
import com.syrenix.generator.HtmlOutput;

import java.awt.Color;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * A dictionary for entities that require a color index.
 * 
 */

final class ColorTable extends HashMap {
	ColorTable() {
		// reserve the first entry and use the remaining for predefined
		// colors
		addColor(null);

		for (int i = 0; i < 16; ++i) {
			int[] c = RtfTables.STANDARD_COLORS[i];
			addColor(new Color(c[0], c[1], c[2]));
		}
	}

	ColorEntry getColorIndex(Color color) {
		ColorEntry e = (ColorEntry) get(toRtf(color));
		if (e == null) {
			e = addColor(color);
		}
		return e;
	}

	private ColorEntry addColor(Color color) {
		// The index is the map size at insertion, so entries number from 0 for the reserved null
		// entry, followed by the 16 standard colors, then colors in order of first request.
		ColorEntry e = new ColorEntry(color, size());
		put(e.toString(), e);
		return e;
	}

	static String toRtf(Color color) {
		// A null color yields the bare separator, which is also the key of the reserved entry, so
		// getColorIndex(null) returns index 0.
		return color != null ? StringUtil
				.format("\\red%1%\\green%2%\\blue%3%;", String.valueOf(color
						.getRed()), String
						.valueOf(color.getGreen()), String.valueOf(color
						.getBlue())) : ";";
	}

	void writeColorTable(HtmlOutput ts) {
		Vector v = new Vector(values());
		// Sorting is needed because HashMap iteration order does not follow insertion; an RTF
		// color is referenced by its position in this list.
		Collections.sort(v);
		ts.writeLine("{\\colortbl");
		for (Enumeration e = v.elements(); e.hasMoreElements();) {
			ts.write(((ColorEntry) e.nextElement())
					.toString());
		}
		ts.writeLine("}");
	}
}
