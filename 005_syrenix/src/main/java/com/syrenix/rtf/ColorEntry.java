/*
 * Pairs a color with its position in the RTF color table; entries sort by that position and print
 * as their color table entry text.
 */
package com.syrenix.rtf;

import java.awt.Color;

/**
 * A color code wrapper object.
 * 
 */

final class ColorEntry implements Comparable {
	Color color;

	int index;

	ColorEntry(Color color, int index) {
		this.color = color;
		this.index = index;
	}

	public int compareTo(Object that) {
		return index - ((ColorEntry) that).index;
	}

	@Override
	public String toString() {
		return ColorTable.toRtf(color);
	}
}
