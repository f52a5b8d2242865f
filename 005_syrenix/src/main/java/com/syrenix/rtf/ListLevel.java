/*
 * Turns a list paragraph's style properties into a single-level RTF list. The constructor
 * registers the level with the context, picks a bullet glyph or number format, and builds both the
 * level definition and the override text for the paragraph. listTemplate and overrideRtf later
 * produce the list table and override table entries that share the same id. When the number-type
 * property equals 3, the level is not registered and appendOverride adds nothing.
 */
package com.syrenix.rtf;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.app.StringUtil;
import com.syrenix.app.style.StyleProperties;
import com.syrenix.element.BoxMetrics;
import com.syrenix.element.Codes;
import com.syrenix.element.Defaults;

/**
 * A single-level RTF list definition created for a list paragraph.
 * 
 */

final class ListLevel {

	private int id, kind;

	private int styleIndex, numberFormat, indent;

	private String levelDef;

	private BoxMetrics metrics = new BoxMetrics();

	private BoxMetrics prefix = new BoxMetrics();

	private String override = null;

	ListLevel(RtfWriter item, int num, StyleProperties paragraph) {
		RtfContext cx = item.context;
		// The indent is 720; metrics.left grows by it, and indentSpec writes half of it as a
		// negative first-line indent, so the marker hangs 360 left of the text.
		indent = 720;
		metrics.load(paragraph, Defaults.LIST_MARGINS);
		// indent it by a fixed amount
		metrics.left += indent;
		int nt = paragraph.contains(152043521) ? paragraph
				.getInt(152043521) : -1;
		if (nt != 3) {
			// Ids start at 1 and follow registration order, so the third registered level gets id
			// 3 in both the list and the override tables.
			id = cx.listLevels.size() + 1;
			cx.listLevels.add(this);
			kind = paragraph.getInt(150994945);
			switch (kind) {
			case 0: // bullet list
				styleIndex = ArrayUtil.indexOf(Codes.BULLET_STYLES,
						nt);
				if (styleIndex < 0)
					styleIndex = num % 3;
				break;
			case 1: // ordered list
				numberFormat = ArrayUtil.indexOf(Codes.NUMBER_STYLES, nt);
				if (numberFormat < 0)
					numberFormat = 0;
				break;
			default:
				break;
			}
			levelDef = buildDefinition(cx, paragraph);
			prefix.set(metrics);
			// prefix adds the writer's current indents to the list metrics; its left value becomes
			// both \li and the tab stop.
			prefix.left += item.leftIndent;
			prefix.right += item.rightIndent;
			override = StringUtil
					.format("%1%\\ls%2%", indentSpec(),
							String.valueOf(id));
		}
	}

	BoxMetrics getPrefixParagraph() {
		return metrics;
	}

	void appendOverride(StringBuffer buffer) {
		if (override != null) {
			buffer.append(override);
		}
	}

	private String buildDefinition(RtfContext cx,
			StyleProperties paragraph) {
		StringBuffer buffer = new StringBuffer();

		// Kinds other than 0 and 1 get no level text, only the shared list properties appended
		// below.
		switch (kind) {
		case 0: // bullet list
			// The bullet font is looked up or created in the font table, so building a bullet
			// level can add a font entry.
			StringUtil
					.appendFormat(
							buffer,
							"\\levelnfc23\\levelnfcn23\\leveljc0\\leveljcn0\\levelfollow0\\levelstartat1\\levelspace360\\levelindent0{\\leveltext\\'01%1%;}{\\levelnumbers;}\\f%2%",
							RtfTables.BULLET_CHARS[styleIndex],
							String.valueOf(cx.fonts.getFont(
									RtfTables.BULLET_FONTS[styleIndex]).rank));
			break;
		case 1: // ordered list
			StringUtil.appendFormat(buffer,
					"\\levelnfc%1%\\levelnfcn%1%\\leveljc0\\leveljcn0\\levelfollow0\\levelstartat1\\levelspace360\\levelindent0{\\leveltext\\'02\\'00.;}{\\levelnumbers\\'01;}",
					String.valueOf(numberFormat));
			break;
		}
		ListFormatter.appendListProperties(buffer, cx, paragraph, kind);
		return buffer.toString();
	}

	private String indentSpec() {
		return StringUtil.format("\\fi-%1%\\jclisttab\\tx%2%",
				String.valueOf(indent / 2),
				String.valueOf((int) prefix.left));
	}

	String listTemplate() {
		return StringUtil
				.formatAll(
						"{\\list\\listtemplateid%1%\\listsimple1{\\listlevel%2%\\li%3%%4%}{\\listname ;}\\listid%1%}",
						new String[] { String.valueOf(id), levelDef,
								String.valueOf((int) prefix.left),
								indentSpec() });
	}

	String overrideRtf() {
		return StringUtil.formatOne("{\\listoverride\\listid%1%\\listoverridecount0\\ls%1%}",
				String.valueOf(id));
	}
}
