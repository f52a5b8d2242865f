package com.syrenix.html;

import com.syrenix.ui.StringUtils;
import com.syrenix.ui.LengthUnit;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.element.Margins;
import com.syrenix.element.DocProperties;

import java.awt.Color;

/**
 * Holds paragraph style information.
 */
class ParagraphStyle extends StyleKey
	{
	/**
	 * Indent of the first line, in points or ems.
	 */
	private float textIndent = 0;

	/**
	 * Paragraph margins.
	 */
	protected Margins borders = new Margins();

	/**
	 * True if sizes are written in points,
	 * false if they are relative to the font size.
	 */
	private boolean usesPoints;

	/**
	 * The text alignment.
	 * 1 for centered and 2 for right-justified.
	 */
	private int textAlign = 0;

	/**
	 * The line height, in points or as a percent.
	 */
	private int lineHeight = 0;

	/**
	 * Paragraph padding.
	 */
	private Margins padding = new Margins();

	/**
	 * The paragraph background color, or null if none.
	 */
	private Color backgroundColor = null;

	/**
	 * The paragraph borders.
	 */
	private BorderSpec font = new BorderSpec();

	/**
	 * True if the paragraph text should not wrap.
	 */
	private boolean noWrap = false;

	/**
	 * Create a paragraph style for the given generator.
	 */
	ParagraphStyle(HtmlGenerator context)
		{
		this.usesPoints = context.fixedFontSizes;
		}

	/**
	 * If this style is the key builder of the style sheet, give the
	 * style sheet a new one.
	 */
	void applyTo(StyleSheet styleSheet)
		{
		// Once this style is stored, the sheet gets a new builder, so this instance is no longer
		// the one the sheet reuses.
		if (styleSheet.keyBuilder == this)
			styleSheet.keyBuilder = new ParagraphStyle(styleSheet.settings);
		}

		/**
		 * Load the styling properties of a paragraph and
		 * compute the hash code.
		 */
	final void loadFrom(HtmlRenderer renderer, HorizontalRuleHandler handler,
		LengthUnit unit)
		{
		// Only settings that differ from their defaults feed the hash, each mixed with the number
		// used to read it. An all-default style keeps hash 0, which isDefault relies on.
		int hashcode = 0;

			// Paragraph alignment.

		textAlign = handler.getIntAt(67108867);
		if (textAlign != 0)
			{
			// This replaces rather than mixes, since it is the first term.
			hashcode = 2080374877 + textAlign;
			}

			// Line height.

		float spacing = handler.getFloatAt(67108868);
		if (spacing > 0)
			{
			if (usesPoints)
				{
				// In points the spacing is scaled by sizeScale. In percent, spacing 18 over a
				// base font size of 12 gives 150.
				lineHeight = ArrayUtil.roundToInt(spacing * renderer.sizeScale);
				}
			else
				{
				lineHeight = ArrayUtil.roundToInt(spacing * 100f / 
					renderer.currentBaseSize);
				}

			// A value that rounds to 0 adds nothing to the hash and writes no line-height.
			if (this.lineHeight > 0)
				hashcode = 31 * (31 * hashcode + 67108868) + lineHeight;
			}
		else
			{
			lineHeight = 0;
			}

			// Indent of the first line of the paragraph.

		float firstIndent = handler.getFloatAt(72351745);
		if (firstIndent != 0)
			{
			if (usesPoints)
				{
				firstIndent = ArrayUtil.round(firstIndent * renderer.sizeScale);
				}
			else
				{
				// Converted to ems with one decimal; for example, 18 points over a base of 12
				// gives 1.5.
				firstIndent = ArrayUtil.roundTo(unit.toPoints(firstIndent) / 
					renderer.currentBaseSize, 1);
				}

			if (firstIndent != 0f)
				hashcode = 31 * (31 * hashcode + 72351745) + Float.floatToIntBits(firstIndent);
			}
		// Stored after rounding, so equals and appendCss see the rounded value.
		this.textIndent = firstIndent;

			// Paragraph margins.

		this.borders.loadFrom(handler, DocProperties.paragraphMarginIds);
		// The handler adjusts the margins before rounding, so the hash and CSS reflect the
		// adjusted values.
		handler.applySpacing(this.borders);

			// Round off the values.

		this.borders.roundTo(1);

		if (!this.borders.isZero())
			hashcode = 31 * (31 * hashcode + 70254592) + this.borders.hashCode();

			// Paragraph padding.

		this.padding.loadFrom(handler, DocProperties.paragraphPaddingIds);

			// Round off the values.

		this.padding.roundTo(1);

		if (!this.padding.isZero())
			hashcode = 31 * (31 * hashcode + 71303168) + padding.hashCode();

			// Paragraph background color.

		this.backgroundColor = handler.getBooleanAt(68157441) ? 
			handler.getColorAt(68157442): null;

		if (this.backgroundColor != null)
			hashcode = 31 * (31 * hashcode + 68157442) + backgroundColor.hashCode();

			// Paragraph borders.

		this.font.setFromArray(DocProperties.paragraphBorderGroupIds, handler);

		if (!this.font.hasNoBorder())
			hashcode = 31 * (31 * hashcode + 69206016) + font.hashCode();

			// No-wrap setting.

		this.noWrap = handler.getBooleanAt(74448897);
		if (this.noWrap)
			hashcode = 31 * hashcode + 74448897;

		this.hash = hashcode;
		}
	
	/**
	 * Return true if the other object is a ParagraphStyle
	 * with the same settings.
	 */
	public final boolean equals(Object object)
		{
		if (!(object instanceof ParagraphStyle))
			return false;

		ParagraphStyle other = (ParagraphStyle)object;

		// The hash is compared first as a quick reject. Equal settings always give equal hashes,
		// because the hash is built only from them.
		return hash == other.hash
			&& textAlign == other.textAlign
		    && lineHeight == other.lineHeight
			&& textIndent == other.textIndent
			&& borders.equals(other.borders)
			&& padding.equals(other.padding)
			&& ArrayUtil.objectsEqual(backgroundColor, other.backgroundColor)
			&& font.equals(other.font)
			&& noWrap == other.noWrap;
		}

	final boolean isDefault()
		{
		return hash == 0
			&& textAlign == 0
			&& lineHeight == 0
			&& textIndent == 0
			&& borders.isZero()
			&& padding.isZero()
			&& font.hasNoBorder()
			&& backgroundColor == null
			&& noWrap == false;
		}
	
	/**
	 * Write the paragraph formatting as CSS declarations.
	 */
	void appendCss(StringBuffer out)
		{
		switch (textAlign)
			{
			case 1: 
				out.append("text-align:center"); 
				out.append(HtmlConstants.STYLE_SEPARATOR);
				break;

			case 2: 
				out.append("text-align:right"); 
				out.append(HtmlConstants.STYLE_SEPARATOR);
				break;
			}

		// The unit follows usesPoints: points, or percent of the font size.
		if (lineHeight > 0)
			out.append("line-height:")
				.append(String.valueOf(lineHeight))
				.append(usesPoints? HtmlConstants.UNIT_POINT: "%")
				.append(HtmlConstants.STYLE_SEPARATOR);

		// The unit is points, or ems when sizes are relative.
		if (textIndent != 0)
			out.append("text-indent:")
				.append(StringUtils.floatToString(textIndent))
				.append(usesPoints? HtmlConstants.UNIT_POINT: "em")
				.append(HtmlConstants.STYLE_SEPARATOR);

			// Margins and padding.

		HtmlGenerator.appendMargin(out, borders);
		HtmlGenerator.appendPadding(out, padding);

			// Background color, if any.

		if (backgroundColor != null)
			{
			out.append("background-color:")
				.append(HtmlGenerator.colorToCss(backgroundColor))
				.append(HtmlConstants.STYLE_SEPARATOR);
			}

			// Paragraph borders.

		font.appendCss(out);

		if (noWrap)
			out.append("white-space:nowrap")
				.append(HtmlConstants.STYLE_SEPARATOR);
		}

	public String toString()
		{
		StringBuffer out = new StringBuffer();
		appendCss(out);

		int length = out.length();
		// Empty when nothing is set; otherwise the trailing separator is removed, so
		// "text-align:center; " becomes "text-align:center".
		return length > 0? 
			out.substring(0, length - HtmlConstants.STYLE_SEPARATOR.length()): "";
		}
	}
