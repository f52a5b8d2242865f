package com.syrenix.html.table;

import com.syrenix.ui.StringUtils;

import java.awt.Color;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Encapsulates the font size and color attributes of a view.
 * 
 */
final class FontSizeAttribute {
	/**
	 * The color to be applied to this view. If this member is null,
	 * then no color is set for this attribute.
	 */
	Color color = null;
	
	/**
	 * The absolute size percent value.
	 */
	private static final int [] absoluteSizes = { 70, 70, 90, 100, 120, 160, 200, 300 };

	/**
	 * The relative size percent value.
	 */
	private static final int [] relativeSizes = { 70, 90, 100, 120, 160, 200, 300 };
	
	/**
	 * Zero means no size was given, and scaleSize tests for a positive value. parseSize sets at
	 * most one of the two.
	 */
	private int absoluteSize = 0;
	private int relativeSize = 0;

	/**
	 * Creates a new <code>FontSizeAttribute</code> that holds the
	 * font attributes.
	 * 
	 * @param styles The style attributes applicable to this view.
	 */
	FontSizeAttribute(MutableAttributeSet styles) {
		parseSize(styles);
		
		color = HtmlDocumentReader.parseColor((String)styles.getAttribute(HTML.Attribute.COLOR));
	}
	
	/**
	 * Parses the font size from styles if the attribute is present.
	 * 
	 * @param styles The style attributes.
	 */
	private void parseSize(MutableAttributeSet styles) {
		String sizeSpec = (String)styles.getAttribute(HTML.Attribute.SIZE);
		if (StringUtils.isNotBlank(sizeSpec)) {
			sizeSpec = sizeSpec.trim();

			// An unparsable number, or a lone sign, leaves both sizes at zero.
			try {
				switch (sizeSpec.charAt(0)) {
				case '+':
					// The index is offset + 2, so "+1" gives 120 and "+5" clamps to 300. A
					// negative number after '+' is ignored.
					int size = Integer.parseInt(sizeSpec.substring(1));
					if (size >= 0)
						relativeSize = relativeSizes[(size > 4) ? 6 : size+2];
					break;
				case '-':
					// The sign is kept, so "-1" gives index 1 (90) and "-5" clamps to 70.
					size = Integer.parseInt(sizeSpec);
					relativeSize = relativeSizes[(size < -2) ? 0 : size+2];
					break;
				default:
					// No sign here, so the value is not negative. "3" gives 100 and "9" clamps to
					// 300.
					size = Integer.parseInt(sizeSpec);
					absoluteSize = absoluteSizes[(size > 7) ? 7 : size];
					break;
				}
			} catch (NumberFormatException nfe) {
			}
		}
	}
	
	/**
	 * Scales the base size using the size options specified as attributes.
	 * Returns the default size when no size option was given.
	 * 
	 * @param defaultSize The size to return when no size option was given.
	 * @param baseSize The base size to be used for scaling.
	 * @return The scaled size to be applied.
	 */
	int scaleSize(int defaultSize, int baseSize) {
		int size = 0;
		
		if (absoluteSize>0) {
			// Rounds to nearest: base 11 at 70% gives (770+50)/100 = 8. A non-positive result
			// falls back to baseSize.
			size = (baseSize*absoluteSize+50)/100;
			if (size <= 0)
				size = baseSize;
		}
		else if (relativeSize>0) {
			size = (baseSize*relativeSize+50)/100;
			if (size <= 0)
				size = baseSize;
		}
		else
			size = defaultSize;

		return size;
	}


}
