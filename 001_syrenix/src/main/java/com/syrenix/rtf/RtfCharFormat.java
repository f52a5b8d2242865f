/*
 * Tracks the character formatting already written to the RTF output, so that each later run writes
 * only control words for properties that changed. writeDiff reads each property from a
 * TypedSettings, compares it with the cached field, appends the RTF control word when they differ
 * and updates the cache. Subscript and superscript open a brace group, and a copy of the state at
 * that point is kept in outerFormat. When the level changes, the group is closed and the cache is
 * restored from that copy. reset closes any open script group before returning to defaults.
 */
package com.syrenix.rtf;

import com.syrenix.generator.core.LevelItem;
import com.syrenix.settings.TypedSettings;

import java.awt.Color;

final class RtfCharFormat {
	RtfStyleWriter document;
	/**
	 * 10 stands for "no character style": writeDiff maps a missing or locked style to it.
	 */
	private int styleIndex;
	private String fontName;
	float fontSizePt;
	private boolean italic;
	private boolean bold;
	private boolean underline;
	private boolean strike;
	private String colorCode;
	private String highlightCode;
	private String borderCode;
	/**
	 * 0 means normal, 1 subscript, 2 superscript, matching the switch in writeDiff.
	 */
	private int scriptLevel;
	// Formatting in effect outside the open sub or superscript group.
	private RtfCharFormat outerFormat;

	RtfCharFormat(RtfStyleWriter document) {
		styleIndex = 10;
		fontName = null;
		fontSizePt = 0;
		italic = false;
		bold = false;
		underline = false;
		strike = false;
		colorCode = null;
		highlightCode = null;
		borderCode = null;
		scriptLevel = 0;

		this.document = document;
	}

	void reset(StringBuffer sb) {
		// A script group still open must be closed here, or the braces in the output would stay
		// unbalanced once the state is cleared.
		if (scriptLevel != 0) {
			sb.append('}');
		}

		styleIndex = 10;
		fontName = null;
		fontSizePt = 0;
		italic = false;
		bold = false;
		underline = false;
		strike = false;
		colorCode = null;
		highlightCode = null;
		borderCode = null;
		scriptLevel = 0;
	}

	void copyFrom(RtfCharFormat format) {
		this.styleIndex = format.styleIndex;
		this.fontName = format.fontName;
		this.fontSizePt = format.fontSizePt;
		this.italic = format.italic;
		this.bold = format.bold;
		this.underline = format.underline;
		this.strike = format.strike;
		this.colorCode = format.colorCode;
		this.highlightCode = format.highlightCode;
		this.borderCode = format.borderCode;
		this.scriptLevel = format.scriptLevel;
		// outerFormat is shared by reference, so a restored state keeps pointing at the same saved
		// outer state.
		this.outerFormat = format.outerFormat;
	}

	/**
	 * Writes difference between current settings and the specified ones to the output.
	 */
	void writeDiff(StringBuffer sb, TypedSettings props, boolean addSpace) {
		// Sub/superscript mode
		int level = props.getInt(35651587);
		// Any change away from a nonzero level closes the group, including subscript to
		// superscript, which closes "{\sub" here and opens "{\super" further down.
		if (level != scriptLevel && scriptLevel != 0) {
			sb.append('}');
			// The closing brace reverts the formatting to what it was outside the group.
			copyFrom(outerFormat);
		}

		// The trailing space is added only if something has been written.
		int oldLength = sb.length();

		if (document.rtfOptions.includeCharStyles) {
			LevelItem style = (LevelItem)props.getValueAt(16777216);
			int styleIndex = style == null || style.isLocked() ? 10 : style.level;

			if (this.styleIndex != styleIndex) {
				sb.append("\\cs").append(String.valueOf(styleIndex));
				this.styleIndex = styleIndex;
			}
		}

		if (props.isEnabled(34603009)) {
			// Font selection is compared by its index string, so two names mapping to the same
			// index write nothing new.
			String fontIndex = document.indexString(
				props.getString(34603009)
			);
			if (!fontIndex.equals(fontName)) {
				sb.append(fontIndex);
				this.fontName = fontIndex;
			}
		} else if (fontName != null) {
			// Explicitly reset the font.
			String defaultIndex = document.defaultIndex();
			if (!defaultIndex.equals(fontName)) {
				sb.append(defaultIndex);
				this.fontName = defaultIndex;
			}
		}
		float fontSizePt = props.getFloat(34668545);
		// RTF \fs counts half-points, e.g. 10.5 pt gives \fs21; a size of 0 or below leaves the
		// current size unchanged.
		if (fontSizePt > 0 && this.fontSizePt != fontSizePt) {
			sb.append("\\fs").append(String.valueOf(
				(int)(fontSizePt * 2)));
			this.fontSizePt = fontSizePt;
		}

		boolean italics = props.getBoolean(34734082);
		if (this.italic != italics) {
			sb.append(italics ? "\\i" : "\\i0");
			this.italic = italics;
		}

		boolean bold = props.getBoolean(34734081);
		if (this.bold != bold) {
			sb.append(bold ? "\\b" : "\\b0");
			this.bold = bold;
		}

		boolean underline = props.getBoolean(35651585);
		if (this.underline != underline) {
			sb.append(underline ? "\\ul" : "\\ul0");
			this.underline = underline;
		}

		boolean strike = props.getBoolean(35651586);
		if (this.strike != strike) {
			sb.append(strike ? "\\strike" : "\\strike0");
			this.strike = strike;
		}

		// Once a color code has been written, later runs are still compared, so removing the color
		// writes a new \cf code.
		if (props.isEnabled(36700161) || colorCode != null) {
			Color color = props.getColor(36700161);
			String colorCode = "\\cf" + String.valueOf(document.colorIndex(color));
			if (!colorCode.equals(this.colorCode)) {
				sb.append(colorCode);
				this.colorCode = colorCode;
			}
		}

		if (props.isEnabled(36700163) || highlightCode != null) {
			// Highlight color is used only when the boolean setting is on; otherwise colorIndex
			// receives null.
			Color color = props.getBoolean(36700162) ? props.getColor(36700163) : null;
			String colorCode = "\\chcbpat" + String.valueOf(document.colorIndex(color));
			if (!colorCode.equals(this.highlightCode)) {
				sb.append(colorCode);
				this.highlightCode = colorCode;
			}
		}

		if (props.getInt(37748737) != 0) {
			// The shared border instance is overwritten by every load, so its text is copied with
			// the prefix straight away.
			RtfBorder.instance.loadBorder(
				document,
				37748736,
				props
			);
			String borderCode = RtfBorder.instance.withPrefix("\\chbrdr");
			if (!borderCode.equals(this.borderCode)) {
				sb.append(borderCode);
				this.borderCode = borderCode;
			}
		} else if (this.borderCode != null) {
			// After a border was written, disabling it emits \chbrdr\brdrnone once and caches it
			// to avoid repeats.
			String borderCode = "\\chbrdr\\brdrnone";
			if (!borderCode.equals(this.borderCode)) {
				sb.append(borderCode);
				this.borderCode = borderCode;
			}
		}

		if (level != scriptLevel) {
			if (level != 0) {
				// The snapshot includes everything written above, so closing the group later
				// restores exactly this state.
				outerFormat = new RtfCharFormat(document);
				outerFormat.copyFrom(this);
			}
			switch (level) {
				case 1:
					sb.append("{\\sub");
					break;
				case 2:
					sb.append("{\\super");
					break;
				default:
			}
			scriptLevel = level;
		}

		// The space ends the last control word before text follows, and is added only when this
		// call wrote something.
		if (addSpace && oldLength < sb.length()) {
			sb.append(' ');
		}
	}
}
