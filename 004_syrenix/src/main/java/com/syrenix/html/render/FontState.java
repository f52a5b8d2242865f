/*
 * Parses a font tag's SIZE and COLOR attributes once, at construction, into a scale percentage and
 * a color. resolveSize later applies that percentage to a base font size.
 */
package com.syrenix.html.render;

import com.syrenix.ui.StringUtils;

import java.awt.Color;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Maintains state of a font within current flow.
 */
final class FontState {
	
	Color color = null;
	
	/**
	 * Indexed directly by an absolute SIZE value, which is clamped above at 7. For example, SIZE=3
	 * gives 100 percent and SIZE=9 gives 300.
	 */
	private static final int[] absoluteSizes = {70, 70, 90, 100, 120, 160, 200, 300};
	/**
	 * Indexed by a relative offset plus 2, so "+1" gives 120 percent and "-1" gives 90. Offsets
	 * below -2 clamp to 70 and offsets above +4 clamp to 300.
	 */
	private static final int[] relativeSizes = {70, 90, 100, 120, 160, 200, 300};
	
	/**
	 * Zero means unset, and applySize sets at most one of the two.
	 */
	private int absoluteSize = 0, relativeSize = 0;

	FontState(MutableAttributeSet fontAttrSet) {
		applySize(fontAttrSet);
		color = HtmlStyleWriter.parseColor((String) fontAttrSet.getAttribute(HTML.Attribute.COLOR));
	}
	
	private void applySize(MutableAttributeSet fontAttrSet) {
		String v = (String) fontAttrSet.getAttribute(HTML.Attribute.SIZE);
		if (StringUtils.isNotBlank(v)) {
			v = v.trim();
			try {
				switch (v.charAt(0)) {
					case '+': {
						int val = Integer.parseInt(v.substring(1));
						if (val >= 0)
							relativeSize = relativeSizes[val > 4 ? 6 : val + 2];
						break;
					}
					case '-': {
						int val = Integer.parseInt(v);
						relativeSize = relativeSizes[val < -2 ? 0 : val + 2];
						break;
					}
					default: {
						int val = Integer.parseInt(v);
						absoluteSize = absoluteSizes[val > 7 ? 7 : val];
						break;
					}
				}
			} catch (NumberFormatException e) {
				// Ignore!..
			}
		}
	}
	
	int resolveSize(int size, int fontSize) {
		if (absoluteSize > 0) {
			// The absolute size wins and rounds to the nearest value: base 10 at 120 percent gives
			// (1200 + 50) / 100 = 12.
			size = (fontSize * absoluteSize + 50) / 100;
			if (size <= 0) size = fontSize;
		}
		else if (relativeSize > 0) {
			size = (fontSize * relativeSize + 50) / 100;
			if (size <= 0) size = fontSize;
		}
		// With neither percentage set, for example after a SIZE that failed to parse, the caller's
		// size comes back unchanged.
		return size;
	}
	
}
