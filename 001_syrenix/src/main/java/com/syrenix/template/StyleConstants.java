/*
 * Defines numeric ids, dotted keys and descriptor tables for formatting settings, from text and
 * paragraphs through tables, lists, images, documents, sections and controls. Each id packs a
 * hierarchy into hex digits: the top byte below the sign bit is a category, the following digits
 * are nested groups, bits 8 to 11 hold a side code in border groups, and the low byte is the
 * member. The masks cut an id back to any of these levels. Per-category Operator arrays pair
 * member ids with keys whose dotted segments follow that nesting, and NamedItem arrays do the same
 * for group ids. Two-dimensional tables then join these shared arrays by reference into the
 * setting sets for styles, documents, sections, row sections and controls.
 */
package com.syrenix.template;

import com.syrenix.settings.NamedItem;
import com.syrenix.settings.Setting;
import com.syrenix.settings.OptionAttribute;
import com.syrenix.ui.MeasureUnit;

/**
 * Every field of an interface is implicitly public, static and final. The int fields here are set
 * from constant expressions, so Java inlines their values into any class compiled against them,
 * and a changed id only reaches such a class once it is recompiled. The array fields are final
 * references whose elements can still be written. Many arrays sit by reference in several
 * two-dimensional tables, so writing into one element changes every table that holds it.
 */
public interface StyleConstants {

	// Masks selecting the leading bits of a setting id
	int maskLevel1 = 0x7f000000;
	/**
	 * Each level keeps one more hex digit of the id, counted from the top. For
	 * parBorderLeftColorId, 0x04200103, maskLevel1 gives 0x04000000, maskLevel2 and maskLevel3
	 * give 0x04200000, maskLevel4 also gives 0x04200000 (parBorderGroupId), and maskLevel5 gives
	 * 0x04200100 (parBorderLeftGroupId). All five masks clear bit 31. Every id declared here is
	 * below 0x80000000, so that bit is already zero.
	 */
	int maskLevel2 = 0x7ff00000;
	int maskLevel3 = 0x7fff0000;
	int maskLevel4 = 0x7ffff000;
	int maskLevel5 = 0x7fffff00;
	/**
	 * Keeps the member number within its group. fontItalicId, 0x02120002, gives 2. Any id that
	 * names a group, such as 0x02120000, gives 0.
	 */
	int maskLowByte = 0x000000ff;
	/**
	 * Index i holds maskLevel(i+1) for i from 0 to 4. Index 5 is -1, with all 32 bits set, so id &
	 * maskTable[5] returns the id unchanged. The table has six entries, ordered from the coarsest
	 * mask to the full id.
	 */
	int [] maskTable = {maskLevel1, maskLevel2, maskLevel3, maskLevel4,maskLevel5, -1};

	/**
	 * Selects bits 8 to 11. The border groups use them as a side code: 0x100 left, 0x200 right,
	 * 0x300 top, 0x400 bottom, and in table, row and cell borders also 0x500 horz and 0x600 vert.
	 * So tableBorderVertColorId, 0x06500603, gives 0x600, and tableBorderGroupId gives 0.
	 * Non-border ids can give the same values: tableCellpaddingExtraGroupId gives 0x100 and
	 * rowPageGroupId gives 0x400. A nonzero result on its own does not mark a border side.
	 */
	int maskFieldHigh = 0x00000f00;

	int levelOne = 0x001;
	int levelTwo = 0x002;
	int levelThree = 0x003;

	OptionAttribute defaultOutputStyleA = new OptionAttribute(4, ElementTypes.DISPLAY_NAMES);

	/**
	 * This one instance is passed to both txtfl.delimiter.type and list.item.delimiter.type, so
	 * any change to it reaches both settings. It has the same form, 4 plus a label array, as the
	 * inline OptionAttribute(4, ...Labels) entries used with the coded keyword operators.
	 */
	OptionAttribute delimiterTypeDefault = new OptionAttribute(4, Constants.delimiterLabels);
	
	// Ids of the output style settings
    int compOutputStyleId = 0x70000000; // comp.outputStyle
    /**
     * Each output style id fills a whole category byte, 0x70 to 0x75 in the order comp, context,
     * content, sec, row, ctrl. Every lower digit is zero, so maskLevel1 through maskLevel5 all
     * return the id unchanged. These ids are well above the 0x01 to 0x12 categories used by the
     * formatting settings.
     */
    int contextOutputStyleId = 0x71000000; // context.outputStyle
    int contentOutputStyleId = 0x72000000; // content.outputStyle
    int secOutputStyleId = 0x73000000; // sec.outputStyle
    int rowOutputStyleId = 0x74000000; // row.outputStyle
    int ctrlOutputStyleId = 0x75000000; // ctrl.outputStyle
	
	/**
	 * Each key equals the literal that secFormatDescriptors, rowFormatDescriptors2 and
	 * ctrlFormatDescriptors pass next to the matching id. Those operators use literals rather than
	 * these constants, so a key changed here must also be changed in every such literal.
	 */
	String compOutputStyleKey = "comp.outputStyle";
	String contextOutputStyleKey = "context.outputStyle";
	String contentOutputStyleKey = "content.outputStyle";
	String secOutputStyleKey = "sec.outputStyle";
	String rowOutputStyleKey = "row.outputStyle";
	String ctrlOutputStyleKey = "ctrl.outputStyle";
	
    /**
     * textStyleId is the id of the text.style expression parameter, which puts it in category 0x01
     * rather than 0x02 with the other text ids. textGroupBase equals the text category prefix itself:
     * fontNameId & maskLevel1 gives 0x02000000.
     */
    int textStyleId = 0x01000000;
    int textGroupBase = 0x02000000;

	//  Text Formatting Parameters ---------------------------------------------------------------

    int fontGroupId = 0x02100000;
    /**
     * Members take consecutive low bytes from 1 on top of their group id. fontNameId is
     * 0x02100001: maskLevel2 gives fontGroupId, maskLevel1 gives textGroupBase, and maskLowByte
     * gives 1.
     */
    int fontNameId = fontGroupId + 1;

    /**
     * Nested one level under fontGroupId: 0x02110000 & maskLevel2 gives 0x02100000, matching how
     * the key text.font.size extends text.font. fontStyleGroupId, 0x02120000, nests the same way.
     */
    int fontSizeGroupId = 0x02110000;
    /**
     * fontSizeAbsoluteId is 0x02110001 and fontSizeRelativeId is 0x02110002. maskLevel3 gives
     * fontSizeGroupId for both, maskLevel2 gives fontGroupId, and maskLowByte tells them apart as
     * 1 and 2.
     */
    int fontSizeAbsoluteId = fontSizeGroupId + 1;
    int fontSizeRelativeId = fontSizeGroupId + 2;

    int fontStyleGroupId = 0x02120000;
    /**
     * fontBoldId is 0x02120001. maskLevel3 gives fontStyleGroupId, maskLevel2 gives fontGroupId, and
     * maskLowByte gives member 1.
     */
    int fontBoldId = fontStyleGroupId + 1;
    int fontItalicId = fontStyleGroupId + 2;

    /**
     * The top-level text groups step by 0x00100000 in the second hex digit, from 0x021 (font)
     * through 0x026 (option). Under maskLevel2, each of them and all of its members reduce to the
     * group id itself, and under maskLevel1 they all reduce to textGroupBase.
     */
    int decorGroupId = 0x02200000;
    int decorUnderlineId = decorGroupId + 1;
    int decorStrikeId = decorGroupId + 2;
    int decorVshiftId = decorGroupId + 3;

    int colorGroupId = 0x02300000;
    int colorForegroundId = colorGroupId + 1;
    int colorOpaqueId = colorGroupId + 2;
    int colorBackgroundId = colorGroupId + 3;

    /**
     * Text borders have only style, thickness and color members and no left, right, top or bottom
     * subgroups, unlike the paragraph, table, row, cell and image borders.
     */
    int borderGroupId = 0x02400000;
    int borderStyleId = borderGroupId + 1;
    int borderThicknessId = borderGroupId + 2;
    int borderColorId = borderGroupId + 3;

    int hlinkGroupId = 0x02500000;
    int hlinkFmtId = hlinkGroupId + 1;
    int hlinkStyleId = hlinkGroupId + 2;

    int optionGroupId = 0x02600000;
    int optionNbspsId = optionGroupId + 1;
    int optionRenderNlsId = optionGroupId + 2;

	/**
	 * Equal to the key of the fontSizeGroupId NamedItem in textGroupDescriptors, which is written
	 * there as a literal. text.font.size.absolute passes this key in its first OptionAttribute, so
	 * both strings have to change together.
	 */
	static final String fontSizeKey = "text.font.size";

	/**
	 * Each entry pairs an id constant with a key whose segments follow the id nesting.
	 * text.font.style.bold, for example, goes with fontStyleGroupId under fontGroupId. The
	 * ExpressionParam entries sit in an Operator array, so ExpressionParam must be assignable to
	 * Operator. The entries are not in id order: colorOpaqueId (+2) comes after colorBackgroundId
	 * (+3). This same array object is held by styleFormatDescriptors, secFormatDescriptors,
	 * secSubDescriptors, rowFormatDescriptors2 and ctrlFormatDescriptors. text.font.size.absolute
	 * passes fontSizeKey, so that constant and its literal key in textGroupDescriptors move
	 * together.
	 */
	static final Operator[] textFormatDescriptors = {
		new ExpressionParam(textStyleId, "text.style", 101),
		new Operator(fontNameId, "text.font.name", 0, 4),
		new Operator(fontSizeAbsoluteId, "text.font.size.absolute", 2,
			5,
			new OptionAttribute[] { 
				new OptionAttribute(6, fontSizeKey),
				new OptionAttribute(3, new int[] {8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 26, 28, 36, 48, 72}),
				new OptionAttribute(2, 10)}),
		new Operator(fontSizeRelativeId, "text.font.size.relative", 2, 3, Setting.OPT_DEFAULT_ALTERNATE),
		new Operator(fontBoldId, "text.font.style.bold", 4),
		new Operator(fontItalicId, "text.font.style.italic", 4),
		new Operator(decorUnderlineId, "text.decor.underline", 4),
		new Operator(decorStrikeId, "text.decor.strikethrough", 4),
		new Operator(decorVshiftId, "text.decor.vshift", Constants.scriptCodes, Constants.scriptKeywords,
			new OptionAttribute( 4, Constants.scriptLabels)),
		new Operator(colorForegroundId, "text.color.foreground", 7, Setting.OPT_DEFAULT_BLACK),
		new Operator(colorBackgroundId, "text.color.background", 7),
		new Operator(colorOpaqueId, "text.color.opaque", 4),
		new Operator(borderStyleId, "text.border.style", Constants.borderStyleCodes, Constants.borderStyleKeywords,
			102),
		new Operator(borderThicknessId, "text.border.thickness", Constants.borderWidthCodes, Constants.borderWidthKeywords),
		new Operator(borderColorId, "text.border.color", 7,
				Setting.OPT_DEFAULT_BLACK),
		new Operator(hlinkFmtId, "text.hlink.fmt", Constants.styleCodes, Constants.styleKeywords,
				new OptionAttribute( 4, Constants.styleLabels)),
		new ExpressionParam(hlinkStyleId, "text.hlink.style", 101),
		new Operator(optionNbspsId, "text.option.nbsps", 4),
		new Operator(optionRenderNlsId, "text.option.renderNLs", 4),
	};
	
	/**
	 * One NamedItem for each of the eight text group ids, each keyed by the prefix that its
	 * members' keys share. There is no entry for textGroupBase or for textStyleId.
	 * textGroupDescriptors is the same object in styleGroupDescriptors, secGroupDescriptors,
	 * txtGroupDescriptors, rowGroupDescriptors2 and ctrlGroupDescriptors.
	 */
	static final NamedItem[] textGroupDescriptors = {
		new NamedItem(fontGroupId, "text.font"),
		new NamedItem(fontSizeGroupId, "text.font.size"),
		new NamedItem(fontStyleGroupId, "text.font.style"),
		new NamedItem(decorGroupId, "text.decor"),
		new NamedItem(colorGroupId, "text.color"),
		new NamedItem(borderGroupId, "text.border"),
		new NamedItem(hlinkGroupId, "text.hlink"),
		new NamedItem(optionGroupId, "text.option"),
	};

	//  Paragraph Parameters ------------------------------------------------------------------------
	
	int parGroupBase = 0x03000000;
	/**
	 * The paragraph member ids are built on this value, category 0x04. par.style alone uses
	 * parGroupBase, category 0x03, so maskLevel1 gives different results for par.style and for
	 * every other paragraph id.
	 */
	int parGroupMask = 0x04000000;
    /**
     * The level, alignment and line height ids sit directly under the category with no group
     * digits: parLevelId is 0x04000002, so maskLevel2 gives parGroupMask itself. Offset 1 is not
     * assigned, and parGroupDescriptors has no entry for 0x04000000.
     */
    int parLevelId = parGroupMask + 2;
    int parAlignmentId = parGroupMask + 3;
    int parLineHeightId = parGroupMask + 4;

    /**
     * The paragraph groups run from 0x041 (bkgr) to 0x047 (option) in the second hex digit, and
     * each is registered in parGroupDescriptors under its dotted prefix.
     */
    int parBkgrGroupId = 0x04100000;
    int parBkgrOpaqueId = parBkgrGroupId + 1;
    int parBkgrColorId = parBkgrGroupId + 2;

    /**
     * The whole-border members use the same low bytes as the members of each side group.
     * parBorderStyleId is 0x04200001 and parBorderLeftStyleId is 0x04200101, and under
     * maskFieldHigh they differ only as 0 against 0x100.
     */
    int parBorderGroupId = 0x04200000;
    int parBorderStyleId = parBorderGroupId + 1;
    int parBorderThicknessId = parBorderGroupId + 2;
    int parBorderColorId = parBorderGroupId + 3;

    /**
     * maskLevel4 takes a side id back to parBorderGroupId (0x04200100 gives 0x04200000), while
     * maskLevel5 keeps the side. So parBorderLeftThicknessId, 0x04200102, gives 0x04200100 under
     * maskLevel5, 0x100 under maskFieldHigh and 2 under maskLowByte.
     */
    int parBorderLeftGroupId = 0x04200100;
    int parBorderLeftStyleId = parBorderLeftGroupId + 1;
    int parBorderLeftThicknessId = parBorderLeftGroupId + 2;
    int parBorderLeftColorId = parBorderLeftGroupId + 3;

    int parBorderRightGroupId = 0x04200200;
    int parBorderRightStyleId = parBorderRightGroupId + 1;
    int parBorderRightThicknessId = parBorderRightGroupId + 2;
    int parBorderRightColorId = parBorderRightGroupId + 3;

    int parBorderTopGroupId = 0x04200300;
    int parBorderTopStyleId = parBorderTopGroupId + 1;
    int parBorderTopThicknessId = parBorderTopGroupId + 2;
    int parBorderTopColorId = parBorderTopGroupId + 3;

    int parBorderBottomGroupId = 0x04200400;
    int parBorderBottomStyleId = parBorderBottomGroupId + 1;
    int parBorderBottomThicknessId = parBorderBottomGroupId + 2;
    int parBorderBottomColorId = parBorderBottomGroupId + 3;

    /**
     * Margins and padding each use +1 to +4 in the order left, right, top, bottom. That is the
     * same order as parMarginIds and parPaddingIds further down.
     */
    int parMarginGroupId = 0x04300000;
    int parMarginLeftId = parMarginGroupId + 1;
    int parMarginRightId = parMarginGroupId + 2;
    int parMarginTopId = parMarginGroupId + 3;
    int parMarginBottomId = parMarginGroupId + 4;

    int parPaddingGroupId = 0x04400000;
    int parPaddingLeftId = parPaddingGroupId + 1;
    int parPaddingRightId = parPaddingGroupId + 2;
    int parPaddingTopId = parPaddingGroupId + 3;
    int parPaddingBottomId = parPaddingGroupId + 4;

    int parIndentGroupId = 0x04500000;
    int parIndentFirstLineId = parIndentGroupId + 1;

    /**
     * The page group holds four flags. In parFormatDescriptors, widowOrphanControl alone adds
     * Setting.OPT_FLOAT_ONLY.
     */
    int parPageGroupId = 0x04600000;
    int parWidowOrphanControlId = parPageGroupId + 1;
    int parKeepTogetherId = parPageGroupId + 2;
    int parKeepWithNextId = parPageGroupId + 3;
    int parBreakBeforeId = parPageGroupId + 4;

    int parOptionGroupId = 0x04700000;
    int parOptionNowrapId = parOptionGroupId + 1;

	/**
	 * par.style is built on parGroupBase (category 0x03), and every other entry on parGroupMask
	 * (0x04), so the array spans two categories. par.level pairs ten codes 0 to 9 with ten labels
	 * by index and adds Setting.OPT_SHOW_CODES. The four side border blocks repeat the
	 * whole-border triple of style with 102, thickness, and color with OPT_DEFAULT_BLACK. Apart
	 * from par.style, the entries follow ascending id order. The same array object is used in
	 * styleFormatDescriptors, secFormatDescriptors, secSubDescriptors, rowFormatDescriptors2 and
	 * ctrlFormatDescriptors.
	 */
	static final Operator[] parFormatDescriptors = {
		new ExpressionParam(parGroupBase, "par.style", 100),
		new Operator(parLevelId, "par.level", new int[]{0, 1,
			2, 3, 4, 5, 6,
			7, 8, 9},
			new String[]{"Body text", "Level 1", "Level 2", "Level 3", "Level 4", "Level 5", "Level 6",
			"Level 7", "Level 8", "Level 9"}, Setting.OPT_SHOW_CODES),
		new Operator(parAlignmentId, "par.alignment", Constants.horzAlignCodes, Constants.horzAlignNames),
		new Operator(parLineHeightId, "par.lineHeight", 2, 5),

		new Operator(parBkgrOpaqueId, "par.bkgr.opaque", 4),
		new Operator(parBkgrColorId, "par.bkgr.color", 7),

		new Operator(parBorderStyleId, "par.border.style", Constants.borderStyleCodes, Constants.borderStyleKeywords,
			102),
		new Operator(parBorderThicknessId, "par.border.thickness", Constants.borderWidthCodes,
			Constants.borderWidthKeywords),
		new Operator(parBorderColorId, "par.border.color", 7,
			Setting.OPT_DEFAULT_BLACK),

		new Operator(parBorderLeftStyleId, "par.border.left.style", Constants.borderStyleCodes, Constants.borderStyleKeywords,
			102),
		new Operator(parBorderLeftThicknessId, "par.border.left.thickness", Constants.borderWidthCodes,
			Constants.borderWidthKeywords),
		new Operator(parBorderLeftColorId, "par.border.left.color", 7,
			Setting.OPT_DEFAULT_BLACK),

		new Operator(parBorderRightStyleId, "par.border.right.style", Constants.borderStyleCodes, Constants.borderStyleKeywords,
			102),
		new Operator(parBorderRightThicknessId, "par.border.right.thickness", Constants.borderWidthCodes,
			Constants.borderWidthKeywords),
		new Operator(parBorderRightColorId, "par.border.right.color", 7,
			Setting.OPT_DEFAULT_BLACK),

		new Operator(parBorderTopStyleId, "par.border.top.style", Constants.borderStyleCodes, Constants.borderStyleKeywords,
				102),
		new Operator(parBorderTopThicknessId, "par.border.top.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(parBorderTopColorId, "par.border.top.color", 7,
				Setting.OPT_DEFAULT_BLACK),

		new Operator(parBorderBottomStyleId, "par.border.bottom.style", Constants.borderStyleCodes, Constants.borderStyleKeywords,
				102),
		new Operator(parBorderBottomThicknessId, "par.border.bottom.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(parBorderBottomColorId, "par.border.bottom.color", 7,
				Setting.OPT_DEFAULT_BLACK),

		new Operator(parMarginLeftId, "par.margin.left", 2, 2),
		new Operator(parMarginRightId, "par.margin.right", 2, 2),
		new Operator(parMarginTopId, "par.margin.top", 2, 2),
		new Operator(parMarginBottomId, "par.margin.bottom", 2, 2),

		new Operator(parPaddingLeftId, "par.padding.left", 2, 2),
		new Operator(parPaddingRightId, "par.padding.right", 2, 2),
		new Operator(parPaddingTopId, "par.padding.top", 2, 2),
		new Operator(parPaddingBottomId, "par.padding.bottom", 2, 2),
		new Operator(parIndentFirstLineId, "par.indent.firstLine", 2, 2),

		new Operator(parWidowOrphanControlId, "par.page.widowOrphanControl",
			4, Setting.OPT_FLOAT_ONLY),
		new Operator(parKeepTogetherId, "par.page.keepTogether", 4),
		new Operator(parKeepWithNextId, "par.page.keepWithNext", 4),
		new Operator(parBreakBeforeId, "par.page.breakBefore", 4),

		new Operator(parOptionNowrapId, "par.option.nowrap", 4),
	};

	/**
	 * Lists all eleven paragraph groups, including the four side border groups at 0x04200100 to
	 * 0x04200400. There is no entry for parGroupMask or for parGroupBase.
	 */
	static final NamedItem[] parGroupDescriptors = {
		new NamedItem(parBkgrGroupId, "par.bkgr"),
		new NamedItem(parBorderGroupId, "par.border"),
		new NamedItem(parBorderLeftGroupId, "par.border.left"),
		new NamedItem(parBorderRightGroupId, "par.border.right"),
		new NamedItem(parBorderTopGroupId, "par.border.top"),
		new NamedItem(parBorderBottomGroupId, "par.border.bottom"),
		new NamedItem(parMarginGroupId, "par.margin"),
		new NamedItem(parPaddingGroupId, "par.padding"),
		new NamedItem(parIndentGroupId, "par.indent"),
		new NamedItem(parPageGroupId, "par.page"),
		new NamedItem(parOptionGroupId, "par.option"),
	};

	/**
	 * parMarginIds, parPaddingIds and parBorderGroupIds keep the side order left, right, top,
	 * bottom at indexes 0 to 3. The same order is used by cellInsideBorderIds,
	 * cellPaddingExtraIds, listMarginIds, liMarginIds, imageBorderGroupIds and docPageMarginIds,
	 * so one index picks the same side in each.
	 */
	static final int[] parMarginIds = {parMarginLeftId, parMarginRightId, parMarginTopId, parMarginBottomId};
	static final int[] parPaddingIds = {parPaddingLeftId, parPaddingRightId, parPaddingTopId, parPaddingBottomId};
	static final int[] parBorderGroupIds = {parBorderLeftGroupId, parBorderRightGroupId, parBorderTopGroupId, parBorderBottomGroupId};
    
	//  Text block formatting parameters ------------------------------------------------------------------------

    int txtflGroupBase = 0x05000000;
    /**
     * txtflGroupBase only marks category 0x05, and no operator is built on it directly. Delimiter
     * members are 0x05100001 to 0x05100003 and the option member is 0x05200001.
     */
    int txtflDelimiterGroupId = 0x05100000;
    int txtflDelimiterTypeId = txtflDelimiterGroupId + 1;
    int txtflDelimiterTextId = txtflDelimiterGroupId + 2;
    int txtflDelimiterOverrideId = txtflDelimiterGroupId + 3;

    int txtflOptionGroupId = 0x05200000;
    int txtflOptionRenderEmbeddedHtmlId = txtflOptionGroupId + 1;

	/**
	 * delimiter.type adds the shared delimiterTypeDefault and then OptionAttribute(2, 1).
	 * list.item.delimiter.type uses the same pair of arrays and shared default but passes 2, 2.
	 * The array appears in secFormatDescriptors, secSubDescriptors, rowFormatDescriptors2 and
	 * ctrlFormatDescriptors.
	 */
	static final Operator[] txtflFormatDescriptors = {
		new Operator(txtflDelimiterTypeId, "txtfl.delimiter.type", Constants.delimiterCodes, Constants.delimiterKeywords,
			delimiterTypeDefault, new OptionAttribute(2, 1)),
		new Operator(txtflDelimiterTextId, "txtfl.delimiter.text", 0),
		new Operator(txtflDelimiterOverrideId, "txtfl.delimiter.override", 4,
				Setting.OPT_ABSOLUTE),
		new Operator(txtflOptionRenderEmbeddedHtmlId, "txtfl.option.renderEmbeddedHTML", 4)
	};
	
	/**
	 * The delimiter group is the only NamedItem in this interface built with a third string,
	 * txtfl.delimiter.default. The option group takes the plain two-argument form.
	 */
	static final NamedItem[] txtflGroupDescriptors = {
		new NamedItem(txtflDelimiterGroupId, "txtfl.delimiter", "txtfl.delimiter.default"),
		new NamedItem(txtflOptionGroupId, "txtfl.option"),
	};

	//  Table formatting parameters ------------------------------------------------------------------------

	int tableGroupBase = 0x06000000;

    /**
     * Sizing, width, alignment and autofit are members 1 to 4 directly under category 0x06, with
     * no group digits. In tableFormatDescriptors, autofit (+4) is listed before alignment (+3).
     */
    int tableSizingId = tableGroupBase + 1;
	int tableWidthId = tableGroupBase + 2;
	int tableAlignmentId = tableGroupBase + 3;
	int tableAutofitId = tableGroupBase + 4;

    int tableCellspacingGroupId = 0x06100000;
    int tableCellspacingBothId = tableCellspacingGroupId + 1;
    int tableCellspacingHorzId = tableCellspacingGroupId + 2;
    int tableCellspacingVertId = tableCellspacingGroupId + 3;

    /**
     * The both, horz and vert members of cellspacing and cellpadding use the same offsets +1 to
     * +3, so the ids differ only in the group digit, 0x061 or 0x062.
     */
    int tableCellpaddingGroupId = 0x06200000;
    int tableCellpaddingBothId = tableCellpaddingGroupId + 1;
    int tableCellpaddingHorzId = tableCellpaddingGroupId + 2;
    int tableCellpaddingVertId = tableCellpaddingGroupId + 3;

    /**
     * Nested inside the cellpadding group by bits 8 to 11: 0x06200100 & maskLevel4 gives
     * tableCellpaddingGroupId, 0x06200000. Its members use +1 to +4 in left, right, top, bottom
     * order, and all four are marked Setting.OPT_READ_ONLY in tableFormatDescriptors.
     */
    int tableCellpaddingExtraGroupId = 0x06200100;
    int tableCellpaddingExtraLeftId = tableCellpaddingExtraGroupId + 1;
    int tableCellpaddingExtraRightId = tableCellpaddingExtraGroupId + 2;
    int tableCellpaddingExtraTopId = tableCellpaddingExtraGroupId + 3;
    int tableCellpaddingExtraBottomId = tableCellpaddingExtraGroupId + 4;

    int tableMarginGroupId = 0x06300000;
    int tableMarginLeftId = tableMarginGroupId + 1;
    int tableMarginRightId = tableMarginGroupId + 2;

    int tableBkgrGroupId = 0x06400000;
    int tableBkgrColorId = tableBkgrGroupId + 1;

    /**
     * Table borders have six side groups. Codes 0x500 and 0x600 follow the four edges, and each
     * side group has style, thickness and color at +1 to +3.
     */
    int tableBorderGroupId = 0x06500000;
    int tableBorderStyleId = tableBorderGroupId + 1;
    int tableBorderThicknessId = tableBorderGroupId + 2;
    int tableBorderColorId = tableBorderGroupId + 3;

    int tableBorderLeftGroupId = 0x06500100;
    int tableBorderLeftStyleId = tableBorderLeftGroupId + 1;
    int tableBorderLeftThicknessId = tableBorderLeftGroupId + 2;
    int tableBorderLeftColorId = tableBorderLeftGroupId + 3;

    int tableBorderRightGroupId = 0x06500200;
    int tableBorderRightStyleId = tableBorderRightGroupId + 1;
    int tableBorderRightThicknessId = tableBorderRightGroupId + 2;
    int tableBorderRightColorId = tableBorderRightGroupId + 3;

    int tableBorderTopGroupId = 0x06500300;
    int tableBorderTopStyleId = tableBorderTopGroupId + 1;
    int tableBorderTopThicknessId = tableBorderTopGroupId + 2;
    int tableBorderTopColorId = tableBorderTopGroupId + 3;

    int tableBorderBottomGroupId = 0x06500400;
    int tableBorderBottomStyleId = tableBorderBottomGroupId + 1;
    int tableBorderBottomThicknessId = tableBorderBottomGroupId + 2;
    int tableBorderBottomColorId = tableBorderBottomGroupId + 3;

    /**
     * The horz group is 0x06500500 and the vert group 0x06500600. maskFieldHigh gives 0x500 and
     * 0x600, and maskLevel4 takes both back to tableBorderGroupId.
     */
    int tableBorderHorzGroupId = 0x06500500;
    int tableBorderHorzStyleId = tableBorderHorzGroupId + 1;
    int tableBorderHorzThicknessId = tableBorderHorzGroupId + 2;
    int tableBorderHorzColorId = tableBorderHorzGroupId + 3;

    int tableBorderVertGroupId = 0x06500600;
    int tableBorderVertStyleId = tableBorderVertGroupId + 1;
    int tableBorderVertThicknessId = tableBorderVertGroupId + 2;
    int tableBorderVertColorId = tableBorderVertGroupId + 3;

    int tablePageGroupId = 0x06600000;
    int tablePageRepeatHeaderId = tablePageGroupId + 1;
    int tablePageKeepTogetherId = tablePageGroupId + 2;

    int tableOptionGroupId = 0x06700000;
    int tableOptionBorderStylesInHtmlId = tableOptionGroupId + 0;

	/**
	 * table.border.style alone among the border styles here adds OptionAttribute(2, 1) after 102.
	 * In the table section, the whole-border color carries Setting.OPT_DEFAULT_BLACK but the side
	 * colors do not, unlike paragraph borders, where every side color does. Sizing, width,
	 * autofit, margins, page and option entries carry Setting.OPT_TRIM or OPT_ABSOLUTE, and the
	 * extra cell padding carries OPT_READ_ONLY. The array appears only in secFormatDescriptors.
	 */
	static final Operator[] tableFormatDescriptors = {
		new Operator(tableSizingId, "table.sizing", Constants.sizeCodes, Constants.sizeLabels,
				Setting.OPT_TRIM),
		new Operator(tableWidthId, "table.width", 2, 3,
				Setting.OPT_ABSOLUTE),
		new Operator(tableAutofitId, "table.autofit", 4,
				Setting.OPT_FLOAT_ONLY, Setting.OPT_TRIM),
		new Operator(tableAlignmentId, "table.alignment", Constants.horzAlignCodes, Constants.horzAlignNames),

		new Operator(tableCellspacingBothId, "table.cellspacing.both", 2, 2),
		new Operator(tableCellspacingHorzId, "table.cellspacing.horz", 2, 2),
		new Operator(tableCellspacingVertId, "table.cellspacing.vert", 2, 2),

		new Operator(tableCellpaddingBothId, "table.cellpadding.both", 2, 2),
		new Operator(tableCellpaddingHorzId, "table.cellpadding.horz", 2, 2),
		new Operator(tableCellpaddingVertId, "table.cellpadding.vert", 2, 2),

		new Operator(tableCellpaddingExtraLeftId, "table.cellpadding.extra.left", 2,
			2, Setting.OPT_READ_ONLY),
		new Operator(tableCellpaddingExtraRightId, "table.cellpadding.extra.right", 2,
			2, Setting.OPT_READ_ONLY),
		new Operator(tableCellpaddingExtraTopId, "table.cellpadding.extra.top", 2,
			2, Setting.OPT_READ_ONLY),
		new Operator(tableCellpaddingExtraBottomId, "table.cellpadding.extra.bottom", 2,
			2, Setting.OPT_READ_ONLY),

		new Operator(tableMarginLeftId, "table.margin.left", 2,
			2, Setting.OPT_TRIM),
		new Operator(tableMarginRightId, "table.margin.right", 2,
			2, Setting.OPT_TRIM),

		new Operator(tableBkgrColorId, "table.bkgr.color", 7),

		new Operator(tableBorderStyleId, "table.border.style", Constants.borderStyleCodes, Constants.borderStyleKeywords,
			102, new OptionAttribute(2, 1)),
		new Operator(tableBorderThicknessId, "table.border.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(tableBorderColorId, "table.border.color", 7,
			Setting.OPT_DEFAULT_BLACK),
		
		new Operator(tableBorderLeftStyleId, "table.border.left.style", Constants.borderStyleCodes,
				Constants.borderStyleKeywords, 102),
		new Operator(tableBorderLeftThicknessId, "table.border.left.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(tableBorderLeftColorId, "table.border.left.color", 7),

		new Operator(tableBorderRightStyleId, "table.border.right.style", Constants.borderStyleCodes,
				Constants.borderStyleKeywords, 102),
		new Operator(tableBorderRightThicknessId, "table.border.right.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(tableBorderRightColorId, "table.border.right.color", 7),

		new Operator(tableBorderTopStyleId, "table.border.top.style", Constants.borderStyleCodes,
				Constants.borderStyleKeywords, 102),
		new Operator(tableBorderTopThicknessId, "table.border.top.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(tableBorderTopColorId, "table.border.top.color", 7),

		new Operator(tableBorderBottomStyleId, "table.border.bottom.style", Constants.borderStyleCodes,
				Constants.borderStyleKeywords, 102),
		new Operator(tableBorderBottomThicknessId, "table.border.bottom.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(tableBorderBottomColorId, "table.border.bottom.color",
				7),
		
		new Operator(tableBorderHorzStyleId, "table.border.horz.style", Constants.borderStyleCodes,
				Constants.borderStyleKeywords, 102),
		new Operator(tableBorderHorzThicknessId, "table.border.horz.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(tableBorderHorzColorId, "table.border.horz.color", 7),

		new Operator(tableBorderVertStyleId, "table.border.vert.style", Constants.borderStyleCodes,
				Constants.borderStyleKeywords, 102),
		new Operator(tableBorderVertThicknessId, "table.border.vert.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(tableBorderVertColorId, "table.border.vert.color", 7),

		new Operator(tablePageRepeatHeaderId, "table.page.repeatHeader", 4, Setting.OPT_TRIM),
		new Operator(tablePageKeepTogetherId, "table.page.keepTogether", 4, Setting.OPT_TRIM),

		new Operator(tableOptionBorderStylesInHtmlId, "table.option.borderStylesInHTML", 4,
				Setting.OPT_TRIM),
	};

	/**
	 * Fourteen group entries, including the nested cellpadding.extra group and all six border
	 * sides. There is no entry for tableGroupBase.
	 */
	static final NamedItem[] tableGroupDescriptors = {
		new NamedItem(tableCellspacingGroupId, "table.cellspacing"),
		new NamedItem(tableCellpaddingGroupId, "table.cellpadding"),
		new NamedItem(tableCellpaddingExtraGroupId, "table.cellpadding.extra"),
		new NamedItem(tableMarginGroupId, "table.margin"),
		new NamedItem(tableBkgrGroupId, "table.bkgr"),
		new NamedItem(tableBorderGroupId, "table.border"),
		new NamedItem(tableBorderLeftGroupId, "table.border.left"),
		new NamedItem(tableBorderRightGroupId, "table.border.right"),
		new NamedItem(tableBorderTopGroupId, "table.border.top"),
		new NamedItem(tableBorderBottomGroupId, "table.border.bottom"),
		new NamedItem(tableBorderHorzGroupId, "table.border.horz"),
		new NamedItem(tableBorderVertGroupId, "table.border.vert"),
		new NamedItem(tablePageGroupId, "table.page"),
		new NamedItem(tableOptionGroupId, "table.option"),
	};

	static final int[] tableWidthIds = {tableMarginLeftId, tableMarginRightId};
	/**
	 * Six side groups in the order left, right, top, bottom, horz, vert, so element i gives (i +
	 * 1) * 0x100 under maskFieldHigh. For example, tableBorderGroupIds[4] is 0x06500500 and gives
	 * 0x500.
	 */
	static final int[] tableBorderGroupIds = {tableBorderLeftGroupId, tableBorderRightGroupId,
		tableBorderTopGroupId, tableBorderBottomGroupId, tableBorderHorzGroupId, tableBorderVertGroupId};
	
	//  Table row formatting parameters ------------------------------------------------------------------------

	int rowGroupBase = 0x07000000;
    /**
     * rowGroupBase only marks category 0x07. The row ids keep the short name row while their keys
     * start with trow, for example rowHeightValueId with trow.height.value.
     */
    int rowHeightGroupId = 0x07100000;
    int rowHeightValueId = rowHeightGroupId + 1;
    int rowHeightSetMinId = rowHeightGroupId + 2;

	int rowAlignGroupId = 0x07200000;
    int rowAlignHorzId = rowAlignGroupId + 1;
    int rowAlignVertId = rowAlignGroupId + 2;

	int rowBkgrGroupId = 0x07300000;
    int rowBkgrColorId = rowBkgrGroupId + 1;

    /**
     * The row border layout repeats the table one: whole-border members at +1 to +3 and six side
     * groups 0x100 to 0x600 under 0x07400000.
     */
    int rowBorderGroupId = 0x07400000;
    int rowBorderStyleId = rowBorderGroupId + 1;
    int rowBorderThicknessId = rowBorderGroupId + 2;
    int rowBorderColorId = rowBorderGroupId + 3;

    int rowBorderLeftGroupId = 0x07400100;
    int rowBorderLeftStyleId = rowBorderLeftGroupId + 1;
    int rowBorderLeftThicknessId = rowBorderLeftGroupId + 2;
    int rowBorderLeftColorId = rowBorderLeftGroupId + 3;

    int rowBorderRightGroupId = 0x07400200;
    int rowBorderRightStyleId = rowBorderRightGroupId + 1;
    int rowBorderRightThicknessId = rowBorderRightGroupId + 2;
    int rowBorderRightColorId = rowBorderRightGroupId + 3;

    int rowBorderTopGroupId = 0x07400300;
    int rowBorderTopStyleId = rowBorderTopGroupId + 1;
    int rowBorderTopThicknessId = rowBorderTopGroupId + 2;
    int rowBorderTopColorId = rowBorderTopGroupId + 3;

    int rowBorderBottomGroupId = 0x07400400;
    int rowBorderBottomStyleId = rowBorderBottomGroupId + 1;
    int rowBorderBottomThicknessId = rowBorderBottomGroupId + 2;
    int rowBorderBottomColorId = rowBorderBottomGroupId + 3;

    int rowBorderHorzGroupId = 0x07400500;
    int rowBorderHorzStyleId = rowBorderHorzGroupId + 1;
    int rowBorderHorzThicknessId = rowBorderHorzGroupId + 2;
    int rowBorderHorzColorId = rowBorderHorzGroupId + 3;

    int rowBorderVertGroupId = 0x07400600;
    int rowBorderVertStyleId = rowBorderVertGroupId + 1;
    int rowBorderVertThicknessId = rowBorderVertGroupId + 2;
    int rowBorderVertColorId = rowBorderVertGroupId + 3;

    /**
     * Both ids carry the 0x1000 bit under the border group: maskLevel4 gives 0x07401000 for both,
     * and maskLevel2 gives rowBorderGroupId. The extra cell padding and row page members below are
     * built on rowCellpaddingExtraGroup2Id and rowPageGroup2Id instead, and those are the ids
     * registered in rowGroupDescriptors.
     */
    int rowCellpaddingExtraGroupId = 0x07401300;
    int rowPageGroupId = 0x07401400;

    int rowPaddingGroupId = 0x07500000;
    /**
     * 0x07500100 & maskLevel4 gives rowPaddingGroupId, 0x07500000. rowGroupDescriptors registers
     * this id as trow.cellpadding.extra and has no entry for rowPaddingGroupId.
     */
    int rowCellpaddingExtraGroup2Id = 0x07500100;
    int rowCellpaddingExtraLeftId = rowCellpaddingExtraGroup2Id + 1;
    int rowCellpaddingExtraRightId = rowCellpaddingExtraGroup2Id + 2;
    int rowCellpaddingExtraTopId = rowCellpaddingExtraGroup2Id + 3;
    int rowCellpaddingExtraBottomId = rowCellpaddingExtraGroup2Id + 4;

    int rowPageGroup2Id = 0x07600000;
    int rowPageKeepTogetherId = rowPageGroup2Id + 1;
    int rowPageKeepWithNextId = rowPageGroup2Id + 2;

	/**
	 * trow.height.value alone carries two options, OPT_TRIM and OPT_USE_STORE. trow.align.vert
	 * adds OptionAttribute(2, 1), the same form tcell.align.vert uses. No row border color carries
	 * OPT_DEFAULT_BLACK. This same array sits in secFormatDescriptors, secSubDescriptors and
	 * rowFormatDescriptors2.
	 */
	static final Operator[] rowFormatDescriptors = {
		new Operator(rowHeightValueId, "trow.height.value", 2, 2,
			Setting.OPT_TRIM, Setting.OPT_USE_STORE),
		new Operator(rowHeightSetMinId, "trow.height.setMin", 4, Setting.OPT_TRIM),
		new Operator(rowAlignHorzId, "trow.align.horz", Constants.horzAlignCodes, Constants.horzAlignNames),
		new Operator(rowAlignVertId, "trow.align.vert", Constants.vertAlignCodes, Constants.vertAlignNames, 
			new OptionAttribute(2, 1)),

		new Operator(rowBkgrColorId, "trow.bkgr.color", 7),

		new Operator(rowBorderStyleId, "trow.border.style", Constants.borderStyleCodes,
				Constants.borderStyleKeywords, 102),
		new Operator(rowBorderThicknessId, "trow.border.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(rowBorderColorId, "trow.border.color", 7),
		
		new Operator(rowBorderLeftStyleId, "trow.border.left.style", Constants.borderStyleCodes,
				Constants.borderStyleKeywords, 102),
		new Operator(rowBorderLeftThicknessId, "trow.border.left.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(rowBorderLeftColorId, "trow.border.left.color", 7),

		new Operator(rowBorderRightStyleId, "trow.border.right.style", Constants.borderStyleCodes,
				Constants.borderStyleKeywords, 102),
		new Operator(rowBorderRightThicknessId, "trow.border.right.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(rowBorderRightColorId, "trow.border.right.color", 7),

		new Operator(rowBorderTopStyleId, "trow.border.top.style", Constants.borderStyleCodes,
				Constants.borderStyleKeywords, 102),
		new Operator(rowBorderTopThicknessId, "trow.border.top.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(rowBorderTopColorId, "trow.border.top.color", 7),

		new Operator(rowBorderBottomStyleId, "trow.border.bottom.style", Constants.borderStyleCodes,
				Constants.borderStyleKeywords, 102),
		new Operator(rowBorderBottomThicknessId, "trow.border.bottom.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(rowBorderBottomColorId, "trow.border.bottom.color",
				7),
		
		new Operator(rowBorderHorzStyleId, "trow.border.horz.style", Constants.borderStyleCodes,
				Constants.borderStyleKeywords, 102),
		new Operator(rowBorderHorzThicknessId, "trow.border.horz.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(rowBorderHorzColorId, "trow.border.horz.color", 7),

		new Operator(rowBorderVertStyleId, "trow.border.vert.style", Constants.borderStyleCodes,
				Constants.borderStyleKeywords, 102),
		new Operator(rowBorderVertThicknessId, "trow.border.vert.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(rowBorderVertColorId, "trow.border.vert.color", 7),

		new Operator(rowCellpaddingExtraLeftId, "trow.cellpadding.extra.left", 2,
			2),
		new Operator(rowCellpaddingExtraRightId, "trow.cellpadding.extra.right", 2,
			2),
		new Operator(rowCellpaddingExtraTopId, "trow.cellpadding.extra.top", 2,
			2),
		new Operator(rowCellpaddingExtraBottomId, "trow.cellpadding.extra.bottom", 2,
			2),

		new Operator(rowPageKeepTogetherId, "trow.page.keepTogether", 4),
		new Operator(rowPageKeepWithNextId, "trow.page.keepWithNext", 4),
	};

	/**
	 * Twelve groups. The extra padding and page entries use the Group2 ids (0x07500100 and
	 * 0x07600000), not rowCellpaddingExtraGroupId or rowPageGroupId.
	 */
	static final NamedItem[] rowGroupDescriptors = {
		new NamedItem(rowHeightGroupId, "trow.height"),
		new NamedItem(rowAlignGroupId, "trow.align"),
		new NamedItem(rowBkgrGroupId, "trow.bkgr"),
		new NamedItem(rowBorderGroupId, "trow.border"),
		new NamedItem(rowBorderLeftGroupId, "trow.border.left"),
		new NamedItem(rowBorderRightGroupId, "trow.border.right"),
		new NamedItem(rowBorderTopGroupId, "trow.border.top"),
		new NamedItem(rowBorderBottomGroupId, "trow.border.bottom"),
		new NamedItem(rowBorderHorzGroupId, "trow.border.horz"),
		new NamedItem(rowBorderVertGroupId, "trow.border.vert"),
		new NamedItem(rowCellpaddingExtraGroup2Id, "trow.cellpadding.extra"),
		new NamedItem(rowPageGroup2Id, "trow.page"),
	};
	
	/**
	 * The same six-side order as tableBorderGroupIds, so index i gives (i + 1) * 0x100 under
	 * maskFieldHigh.
	 */
	static final int[] rowBorderGroupIds = {rowBorderLeftGroupId, rowBorderRightGroupId,
		rowBorderTopGroupId, rowBorderBottomGroupId, rowBorderHorzGroupId, rowBorderVertGroupId};
	
	//  Table cell (tcell) formatting parameters ------------------------------------------------------------------------

	int cellGroupBase = 0x08000000;
    /**
     * cellSizingId, 0x08000001, is the only member directly under category 0x08.
     */
    int cellSizingId = cellGroupBase + 1;

	/**
	 * Despite its general name, this group holds the two alignment members, and
	 * cellGroupDescriptors registers it as tcell.align.
	 */
	int cellGroupId = 0x08100000;
    int cellAlignHorzId = cellGroupId + 1;
    int cellAlignVertId = cellGroupId + 2;

	int cellBkgrGroupId = 0x08200000;
    int cellBkgrColorId = cellBkgrGroupId + 1;

    int cellBorderGroupId = 0x08300000;
    int cellBorderStyleId = cellBorderGroupId + 1;
    int cellBorderThicknessId = cellBorderGroupId + 2;
    int cellBorderColorId = cellBorderGroupId + 3;

    int cellBorderLeftGroupId = 0x08300100;
    int cellBorderLeftStyleId = cellBorderLeftGroupId + 1;
    int cellBorderLeftThicknessId = cellBorderLeftGroupId + 2;
    int cellBorderLeftColorId = cellBorderLeftGroupId + 3;

    int cellBorderRightGroupId = 0x08300200;
    int cellBorderRightStyleId = cellBorderRightGroupId + 1;
    int cellBorderRightThicknessId = cellBorderRightGroupId + 2;
    int cellBorderRightColorId = cellBorderRightGroupId + 3;

    int cellBorderTopGroupId = 0x08300300;
    int cellBorderTopStyleId = cellBorderTopGroupId + 1;
    int cellBorderTopThicknessId = cellBorderTopGroupId + 2;
    int cellBorderTopColorId = cellBorderTopGroupId + 3;

    int cellBorderBottomGroupId = 0x08300400;
    int cellBorderBottomStyleId = cellBorderBottomGroupId + 1;
    int cellBorderBottomThicknessId = cellBorderBottomGroupId + 2;
    int cellBorderBottomColorId = cellBorderBottomGroupId + 3;

    int cellBorderHorzGroupId = 0x08300500;
    int cellBorderHorzStyleId = cellBorderHorzGroupId + 1;
    int cellBorderHorzThicknessId = cellBorderHorzGroupId + 2;
    int cellBorderHorzColorId = cellBorderHorzGroupId + 3;

    int cellBorderVertGroupId = 0x08300600;
    int cellBorderVertStyleId = cellBorderVertGroupId + 1;
    int cellBorderVertThicknessId = cellBorderVertGroupId + 2;
    int cellBorderVertColorId = cellBorderVertGroupId + 3;

    /**
     * cellPaddingGroupId has no members of its own. The extra group, 0x08400100, reduces to it
     * under maskLevel4, and only the extra group is registered, as tcell.padding.extra.
     */
    int cellPaddingGroupId = 0x08400000;
    int cellPaddingExtraGroupId = 0x08400100;
    int cellPaddingExtraLeftId = cellPaddingExtraGroupId + 1;
    int cellPaddingExtraRightId = cellPaddingExtraGroupId + 2;
    int cellPaddingExtraTopId = cellPaddingExtraGroupId + 3;
    int cellPaddingExtraBottomId = cellPaddingExtraGroupId + 4;

    int cellOptionGroupId = 0x08500000;
    int cellOptionNowrapId = cellOptionGroupId + 1;

	/**
	 * Inside borders reuse the side codes of the outer cell borders and add 0x1000. So
	 * cellInsideTopId is 0x08301300, against 0x08300300 for cellBorderTopGroupId. Both give 0x300
	 * under maskFieldHigh. Under maskLevel4 the inside ids fall to this base, not to
	 * cellBorderGroupId (0x08300000).
	 */
	int cellInsideGroupBase = 0x08301000;
    int cellInsideLeftId = cellInsideGroupBase + 0x100;
    int cellInsideRightId = cellInsideGroupBase + 0x200;
    int cellInsideTopId = cellInsideGroupBase + 0x300;
    int cellInsideBottomId = cellInsideGroupBase + 0x400;

    /**
     * Four inside ids in left, right, top, bottom order. cellInsideBorderKeys lists the matching
     * keys at the same indexes, so index 2 pairs 0x08301300 with tcell.border.inside.top.
     */
    static final int [] cellInsideBorderIds = {cellInsideLeftId, cellInsideRightId, cellInsideTopId, cellInsideBottomId};

    /**
     * No operator or NamedItem in this interface uses these keys or the inside ids. These two
     * arrays are the only place here that pairs them, so their order must stay in step.
     */
    static final String[] cellInsideBorderKeys = {"tcell.border.inside.left", "tcell.border.inside.right",
			"tcell.border.inside.top", "tcell.border.inside.bottom"};

	/**
	 * Eight entries: the four edge groups 0x08300100 to 0x08300400, then the four inside ids
	 * 0x08301100 to 0x08301400. Element i and element i + 4 give the same side code under
	 * maskFieldHigh, and differ only in the 0x1000 bit.
	 */
	static final int[] cellBorderGroupIds = {cellBorderLeftGroupId, cellBorderRightGroupId, cellBorderTopGroupId,
		cellBorderBottomGroupId, cellInsideLeftId, cellInsideRightId, cellInsideTopId, cellInsideBottomId};

    /**
     * Left, right, top, bottom, matching the +1 to +4 member offsets.
     */
    static final int[] cellPaddingExtraIds = {cellPaddingExtraLeftId, cellPaddingExtraRightId,
		cellPaddingExtraTopId, cellPaddingExtraBottomId};

	/**
	 * tcell.align.vert adds OptionAttribute(2, 1), and tcell.sizing and tcell.option.nowrap carry
	 * Setting.OPT_TRIM. The cell border block repeats the row one, horz and vert included, with no
	 * OPT_DEFAULT_BLACK on any color. Within this interface the array appears only as row 1 of
	 * ctrlFormatDescriptors.
	 */
	static final Operator[] cellFormatDescriptors = {
		new Operator(cellSizingId, "tcell.sizing", Constants.sizeCodes, Constants.sizeLabels, Setting.OPT_TRIM),

		new Operator(cellAlignHorzId, "tcell.align.horz", Constants.horzAlignCodes, Constants.horzAlignNames),
		new Operator(cellAlignVertId, "tcell.align.vert", Constants.vertAlignCodes, Constants.vertAlignNames,
			new OptionAttribute( 2, 1)),

		new Operator(cellBkgrColorId, "tcell.bkgr.color", 7),

		new Operator(cellBorderStyleId, "tcell.border.style", Constants.borderStyleCodes, Constants.borderStyleKeywords,
			102),
		new Operator(cellBorderThicknessId, "tcell.border.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(cellBorderColorId, "tcell.border.color", 7),
			
		new Operator(cellBorderLeftStyleId, "tcell.border.left.style", Constants.borderStyleCodes,
			Constants.borderStyleKeywords, 102),
		new Operator(cellBorderLeftThicknessId, "tcell.border.left.thickness", Constants.borderWidthCodes,
			Constants.borderWidthKeywords),
		new Operator(cellBorderLeftColorId, "tcell.border.left.color", 7),

		new Operator(cellBorderRightStyleId, "tcell.border.right.style", Constants.borderStyleCodes,
			Constants.borderStyleKeywords, 102),
		new Operator(cellBorderRightThicknessId, "tcell.border.right.thickness", Constants.borderWidthCodes,
			Constants.borderWidthKeywords),
		new Operator(cellBorderRightColorId, "tcell.border.right.color", 7),

		new Operator(cellBorderTopStyleId, "tcell.border.top.style", Constants.borderStyleCodes,
			Constants.borderStyleKeywords, 102),
		new Operator(cellBorderTopThicknessId, "tcell.border.top.thickness", Constants.borderWidthCodes,
			Constants.borderWidthKeywords),
		new Operator(cellBorderTopColorId, "tcell.border.top.color", 7),

		new Operator(cellBorderBottomStyleId, "tcell.border.bottom.style", Constants.borderStyleCodes,
			Constants.borderStyleKeywords, 102),
		new Operator(cellBorderBottomThicknessId, "tcell.border.bottom.thickness", Constants.borderWidthCodes,
			Constants.borderWidthKeywords),
		new Operator(cellBorderBottomColorId, "tcell.border.bottom.color",
				7),
			
		new Operator(cellBorderHorzStyleId, "tcell.border.horz.style", Constants.borderStyleCodes,
			Constants.borderStyleKeywords, 102),
		new Operator(cellBorderHorzThicknessId, "tcell.border.horz.thickness", Constants.borderWidthCodes,
			Constants.borderWidthKeywords),
		new Operator(cellBorderHorzColorId, "tcell.border.horz.color", 7),

		new Operator(cellBorderVertStyleId, "tcell.border.vert.style", Constants.borderStyleCodes,
			Constants.borderStyleKeywords, 102),
		new Operator(cellBorderVertThicknessId, "tcell.border.vert.thickness", Constants.borderWidthCodes,
			Constants.borderWidthKeywords),
		new Operator(cellBorderVertColorId, "tcell.border.vert.color", 7),

		new Operator(cellPaddingExtraLeftId, "tcell.padding.extra.left", 2,
			2),
		new Operator(cellPaddingExtraRightId, "tcell.padding.extra.right", 2,
			2),
		new Operator(cellPaddingExtraTopId, "tcell.padding.extra.top", 2,
			2),
		new Operator(cellPaddingExtraBottomId, "tcell.padding.extra.bottom", 2,
			2),

		new Operator(cellOptionNowrapId, "tcell.option.nowrap", 4, Setting.OPT_TRIM),
	};

	/**
	 * Eleven groups. cellGroupId appears under the key tcell.align. Neither cellPaddingGroupId nor
	 * the inside border ids have an entry.
	 */
	static final NamedItem[] cellGroupDescriptors = {
		new NamedItem(cellGroupId, "tcell.align"),
		new NamedItem(cellBkgrGroupId, "tcell.bkgr"),
		new NamedItem(cellBorderGroupId, "tcell.border"),
		new NamedItem(cellBorderLeftGroupId, "tcell.border.left"),
		new NamedItem(cellBorderRightGroupId, "tcell.border.right"),
		new NamedItem(cellBorderTopGroupId, "tcell.border.top"),
		new NamedItem(cellBorderBottomGroupId, "tcell.border.bottom"),
		new NamedItem(cellBorderHorzGroupId, "tcell.border.horz"),
		new NamedItem(cellBorderVertGroupId, "tcell.border.vert"),
		new NamedItem(cellPaddingExtraGroupId, "tcell.padding.extra"),
		new NamedItem(cellOptionGroupId, "tcell.option"),
	};

	//  List formatting parameters --------------------------------------------------------------------------

	int listGroupBase = 0x09000000;
    int listTypeId = listGroupBase + 1;
    /**
     * Adding 0x00100001 gives 0x09100001, member 1 of group 0x09100000. No constant or NamedItem
     * is declared for that group, while listTypeId, 0x09000001, sits directly under the category.
     */
    int listStyleTypeId = listGroupBase + 0x00100001;

    /**
     * Margins use +1 to +4 for left, right, top, bottom plus +5 for block. listMarginIds leaves
     * out the block id.
     */
    int listMarginGroupId = 0x09200000;
    int listMarginLeftId = listMarginGroupId + 1;
    int listMarginRightId = listMarginGroupId + 2;
    int listMarginTopId = listMarginGroupId + 3;
    int listMarginBottomId = listMarginGroupId + 4;
    int listMarginBlockId = listMarginGroupId + 5;

    /**
     * Both item groups nest under 0x09300000: 0x09310000 and 0x09320000 give it under maskLevel2.
     * No constant or NamedItem names that parent, though the keys list.item.margin and
     * list.item.delimiter share the list.item prefix.
     */
    int listItemMarginGroupId = 0x09310000;
    int listItemMarginTopId = listItemMarginGroupId + 1;
    int listItemMarginBottomId = listItemMarginGroupId + 2;

    int listItemDelimiterGroupId = 0x09320000;
    int listItemDelimiterTypeId = listItemDelimiterGroupId + 1;
    int listItemDelimiterTextId = listItemDelimiterGroupId + 2;

	/**
	 * list.style.type passes 105 and an OptionAttribute[] that holds Setting.OPT_READ_ONLY and a
	 * label attribute. list.margin.block (+5) comes before the four side margins, which are all
	 * read-only. The delimiter pair passes OptionAttribute(2, 2) for the type and
	 * OptionAttribute(2, ", ") for the text, where txtfl.delimiter.type passes 2, 1. The array is
	 * used only as row 6 of secFormatDescriptors.
	 */
	static final Operator[] listFormatDescriptors = {
		new Operator(listTypeId, "list.type", Constants.listTypeCodes, Constants.listTypeKeywords,
			Setting.OPT_TRIM, new OptionAttribute( 4, Constants.listTypeLabels)),

		new Operator(listStyleTypeId, "list.style.type", Constants.listStyleCodes, Constants.listStyleKeywords,
			105,
			new OptionAttribute[] { Setting.OPT_READ_ONLY, new OptionAttribute(
				4, Constants.listStyleLabels) }),

		new Operator(listMarginBlockId, "list.margin.block", 4, Setting.OPT_TRIM),
		new Operator(listMarginLeftId, "list.margin.left", 2, 2,
				Setting.OPT_READ_ONLY),
		new Operator(listMarginRightId, "list.margin.right", 2, 2,
				Setting.OPT_READ_ONLY),
		new Operator(listMarginTopId, "list.margin.top", 2, 2,
				Setting.OPT_READ_ONLY),
		new Operator(listMarginBottomId, "list.margin.bottom", 2, 2,
				Setting.OPT_READ_ONLY),

		new Operator(listItemMarginTopId, "list.item.margin.top", 2, 2,
				Setting.OPT_READ_ONLY),
		new Operator(listItemMarginBottomId, "list.item.margin.bottom", 2, 2,
				Setting.OPT_READ_ONLY),

		new Operator(listItemDelimiterTypeId, "list.item.delimiter.type", Constants.delimiterCodes,
				Constants.delimiterKeywords, delimiterTypeDefault,
			Setting.OPT_TRIM, new OptionAttribute( 2, 2)),
		new Operator(listItemDelimiterTextId, "list.item.delimiter.text", 0,
				  Setting.OPT_TRIM, new OptionAttribute( 2, ", ")),
	};

	/**
	 * Three groups. There is no entry for listGroupBase or for the 0x09100000 group of
	 * list.style.type.
	 */
	static final NamedItem[] listGroupDescriptors = {
		new NamedItem(listMarginGroupId, "list.margin"),
		new NamedItem(listItemMarginGroupId, "list.item.margin"),
		new NamedItem(listItemDelimiterGroupId, "list.item.delimiter"),
	};

	static final int[] listMarginIds = {listMarginLeftId, listMarginRightId, listMarginTopId, listMarginBottomId};

	//  List item (<li>) parameters ---------------------------------------------------------------------

	int liGroupBase = 0x0a000000;
    /**
     * 0x0a000000 + 0x00100000 gives 0x0a100000, so li.margin.top is 0x0a100001 and
     * li.margin.bottom is 0x0a100002.
     */
    int liMarginGroupId = liGroupBase + 0x00100000;
    int liMarginTopId = liMarginGroupId + 1;
    int liMarginBottomId = liMarginGroupId + 2;

	static final Operator[] liFormatDescriptors = {
		new Operator(liMarginTopId, "li.margin.top", 2, 2),
		new Operator(liMarginBottomId, "li.margin.bottom", 2, 2),
	};

	static final NamedItem[] liGroupDescriptors = {
		new NamedItem(liMarginGroupId, "li.margin"),
	};

	/**
	 * The zeros keep top and bottom at indexes 2 and 3, so an index picks the same side here as in
	 * listMarginIds, parMarginIds and docPageMarginIds.
	 */
	static final int[] liMarginIds = {0, 0, liMarginTopId, liMarginBottomId}; // no left/right margins

	// Image formatting parameters --------------------------------------------------------------------
	
	int imageGroupBase = 0x0b000000;
    /**
     * imageAlignmentId, 0x0b000001, is the only member directly under category 0x0b.
     */
    int imageAlignmentId = imageGroupBase + 1;

    /**
     * The zoom factor is member 1 of the scale group itself, beside the fitSize and fitFrame
     * subgroups declared next.
     */
    int imageScaleGroupId = 0x0b100000;
    int imageScaleZoomFactorId = imageScaleGroupId + 1;

    /**
     * Nested under imageScaleGroupId: 0x0b110000 & maskLevel2 gives 0x0b100000. The fitFrame group,
     * 0x0b120000, nests the same way, matching the keys image.scale.fitSize and
     * image.scale.fitFrame.
     */
    int imageScaleFitSizeGroupId = 0x0b110000;
    int imageScaleFitSizeWidthId = imageScaleFitSizeGroupId + 1;
    int imageScaleFitSizeHeightId = imageScaleFitSizeGroupId + 2;

    int imageScaleFitFrameGroupId = 0x0b120000;
    int imageScaleFitFrameWidthId = imageScaleFitFrameGroupId + 1;
    int imageScaleFitFrameHeightId = imageScaleFitFrameGroupId + 2;

    /**
     * Image borders have only the four edge sides, 0x100 to 0x400, and no horz or vert groups.
     */
    int imageBorderGroupId = 0x0b200000;
    int imageBorderStyleId = imageBorderGroupId + 1;
    int imageBorderThicknessId = imageBorderGroupId + 2;
    int imageBorderColorId = imageBorderGroupId + 3;

    int imageBorderLeftGroupId = 0x0b200100;
    int imageBorderLeftStyleId = imageBorderLeftGroupId + 1;
    int imageBorderLeftThicknessId = imageBorderLeftGroupId + 2;
    int imageBorderLeftColorId = imageBorderLeftGroupId + 3;

    int imageBorderRightGroupId = 0x0b200200;
    int imageBorderRightStyleId = imageBorderRightGroupId + 1;
    int imageBorderRightThicknessId = imageBorderRightGroupId + 2;
    int imageBorderRightColorId = imageBorderRightGroupId + 3;

    int imageBorderTopGroupId = 0x0b200300;
    int imageBorderTopStyleId = imageBorderTopGroupId + 1;
    int imageBorderTopThicknessId = imageBorderTopGroupId + 2;
    int imageBorderTopColorId = imageBorderTopGroupId + 3;

    int imageBorderBottomGroupId = 0x0b200400;
    int imageBorderBottomStyleId = imageBorderBottomGroupId + 1;
    int imageBorderBottomThicknessId = imageBorderBottomGroupId + 2;
    int imageBorderBottomColorId = imageBorderBottomGroupId + 3;

    /**
     * Three option flags at +1 to +3. Their keys end in allowRotation, allowScalingInHTML and
     * enableHLinkBorder, and each carries Setting.OPT_TRIM in imageFormatDescriptors.
     */
    int imageOptionGroupId = 0x0b300000;
    int imageOptionAllowRotationId = imageOptionGroupId + 1;
    int imageOptionAllowScalingInHtmlId = imageOptionGroupId + 2;
    int imageOptionHlinkBorderId = imageOptionGroupId + 3;

	/**
	 * image.alignment passes an OptionAttribute[] of Setting.OPT_READ_ONLY and a label attribute,
	 * the same form as list.style.type. The zoom factor and both fitFrame sizes pass 3 with
	 * OPT_DEFAULT_ALTERNATE, while the fitSize sizes pass 2. Within this interface the array
	 * appears only as row 2 of ctrlFormatDescriptors.
	 */
	static final Operator[] imageFormatDescriptors = {
		new Operator(imageAlignmentId, "image.alignment", Constants.imageAlignCodes, Constants.imageAlignKeywords,
			new OptionAttribute[] { Setting.OPT_READ_ONLY, new OptionAttribute(
				4, Constants.imageAlignLabels) }),

		new Operator(imageScaleZoomFactorId, "image.scale.zoomFactor", 2,
				3, Setting.OPT_DEFAULT_ALTERNATE),
		new Operator(imageScaleFitSizeWidthId, "image.scale.fitSize.width", 2,
				2),
		new Operator(imageScaleFitSizeHeightId, "image.scale.fitSize.height", 2,
				2),

		new Operator(imageScaleFitFrameWidthId, "image.scale.fitFrame.width", 2,
				3, Setting.OPT_DEFAULT_ALTERNATE),
		new Operator(imageScaleFitFrameHeightId, "image.scale.fitFrame.height", 2,
				3, Setting.OPT_DEFAULT_ALTERNATE),

		new Operator(imageBorderStyleId, "image.border.style", Constants.borderStyleCodes, Constants.borderStyleKeywords,
			102),
		new Operator(imageBorderThicknessId, "image.border.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(imageBorderColorId, "image.border.color", 7),

		new Operator(imageBorderLeftStyleId, "image.border.left.style", Constants.borderStyleCodes,
				Constants.borderStyleKeywords, 102),
		new Operator(imageBorderLeftThicknessId, "image.border.left.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(imageBorderLeftColorId, "image.border.left.color", 7),

		new Operator(imageBorderRightStyleId, "image.border.right.style", Constants.borderStyleCodes,
				Constants.borderStyleKeywords, 102),
		new Operator(imageBorderRightThicknessId, "image.border.right.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(imageBorderRightColorId, "image.border.right.color", 7),

		new Operator(imageBorderTopStyleId, "image.border.top.style", Constants.borderStyleCodes,
				Constants.borderStyleKeywords, 102),
		new Operator(imageBorderTopThicknessId, "image.border.top.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(imageBorderTopColorId, "image.border.top.color", 7),

		new Operator(imageBorderBottomStyleId, "image.border.bottom.style", Constants.borderStyleCodes,
				Constants.borderStyleKeywords, 102),
		new Operator(imageBorderBottomThicknessId, "image.border.bottom.thickness", Constants.borderWidthCodes,
				Constants.borderWidthKeywords),
		new Operator(imageBorderBottomColorId, "image.border.bottom.color",
				7),

		new Operator(imageOptionAllowRotationId, "image.option.allowRotation",
				4, Setting.OPT_TRIM),
		new Operator(imageOptionAllowScalingInHtmlId, "image.option.allowScalingInHTML",
				4, Setting.OPT_TRIM),
		new Operator(imageOptionHlinkBorderId, "image.option.enableHLinkBorder",
				4, Setting.OPT_TRIM),
	};

	/**
	 * Nine groups, listing the fitSize and fitFrame subgroups separately from image.scale.
	 */
	static final NamedItem[] imageGroupDescriptors = {
		new NamedItem(imageScaleGroupId, "image.scale"),
		new NamedItem(imageScaleFitSizeGroupId, "image.scale.fitSize"),
		new NamedItem(imageScaleFitFrameGroupId, "image.scale.fitFrame"),
		new NamedItem(imageBorderGroupId, "image.border"),
		new NamedItem(imageBorderLeftGroupId, "image.border.left"),
		new NamedItem(imageBorderRightGroupId, "image.border.right"),
		new NamedItem(imageBorderTopGroupId, "image.border.top"),
		new NamedItem(imageBorderBottomGroupId, "image.border.bottom"),
		new NamedItem(imageOptionGroupId, "image.option"),
	};

	/**
	 * Left, right, top, bottom, giving 0x100 to 0x400 under maskFieldHigh.
	 */
	static final int[] imageBorderGroupIds = {imageBorderLeftGroupId, imageBorderRightGroupId, 
		imageBorderTopGroupId, imageBorderBottomGroupId};
	
	// Style container parameters
	int styleNameId = 0x0c000001;
    /**
     * The style ids run 0x0c000001 to 0x0c000004 directly under category 0x0c, with no group
     * digits and no NamedItem.
     */
    int styleIdId = styleNameId + 1;
    int styleDefaultId = styleNameId + 2;
    int styleLocalId = styleNameId + 3;

	/**
	 * Row 0 holds the style container's own operators, and rows 1 and 2 are the shared text and
	 * paragraph arrays. styleGroupDescriptors has no row for row 0, so its index k pairs with
	 * index k + 1 here: the text groups at 0 go with textFormatDescriptors at 1.
	 */
	static final Operator[][] styleFormatDescriptors = {
		{ 	new Operator(styleNameId, "style.name", 0,
			Setting.OPT_TRIM),
			new Operator(styleIdId, "style.id", 0,
				Setting.OPT_TRIM),
			new Operator(styleDefaultId, "style.default", 4, Setting.OPT_TRIM),
			new Operator(styleLocalId, "style.local", 4, Setting.OPT_TRIM)
		},
		textFormatDescriptors, parFormatDescriptors
	};

	/**
	 * Two rows, text then paragraph, offset by one against styleFormatDescriptors as that table's
	 * comment shows.
	 */
	static final NamedItem[][] styleGroupDescriptors = {
		textGroupDescriptors, parGroupDescriptors
	};
	
	// Document formatting parameters ----------------------------------------------------------------------

    int docGroupBase = 0x0d000000;
    /**
     * Length units and dots per inch are members 1 and 2 directly under category 0x0d.
     * doc.lengthUnits takes its codes, abbreviations and long names from MeasureUnit and carries
     * both OPT_TRIM and OPT_CACHED.
     */
    int docLengthUnitsId = docGroupBase + 1;
    int docDotsPerInchId = docGroupBase + 2;

    int docDefaultGroupId = 0x0d100000;
    int docDefaultFontId = docDefaultGroupId + 1;
    int docDefaultColorId = docDefaultGroupId + 2;
    int docDefaultBackgroundId = docDefaultGroupId + 3;

    /**
     * Nested one level down: 0x0d210000 & maskLevel2 gives 0x0d200000, which has no constant or
     * NamedItem. The three members are registered under the key doc.hlink.style.
     */
    int docHlinkGroupId = 0x0d210000;
    int docHlinkStyleLinkId = docHlinkGroupId + 1;
    int docHlinkStyleVisitedId = docHlinkGroupId + 2;
    int docHlinkStyleActiveId = docHlinkGroupId + 3;

    int docPaperGroupId = 0x0d300000;
    int docPaperSizeId = docPaperGroupId + 1;
    int docPaperWidthId = docPaperGroupId + 2;
    int docPaperHeightId = docPaperGroupId + 3;
    int docPaperOrientationId = docPaperGroupId + 4;

    /**
     * docPageGroupId has no members of its own. docPageMarginGroupId, 0x0d410000, reduces to it
     * under maskLevel2.
     */
    int docPageGroupId = 0x0d400000;

    int docPageMarginGroupId = 0x0d410000;
    int docPageMarginLeftId = docPageMarginGroupId + 1;
    int docPageMarginRightId = docPageMarginGroupId + 2;
    int docPageMarginTopId = docPageMarginGroupId + 3;
    int docPageMarginBottomId = docPageMarginGroupId + 4;
    /**
     * Header, footer and mirror use +6, +7 and +8. Offset +5 is not assigned, so these ids are
     * 0x0d410006 to 0x0d410008.
     */
    int docPageMarginHeaderId = docPageMarginGroupId + 6;
    int docPageMarginFooterId = docPageMarginGroupId + 7;
    int docPageMarginMirrorId = docPageMarginGroupId + 8;

	/**
	 * Row 0 holds the document's own operators and row 1 is HtmlTags.STYLE_DEFS, which must be an
	 * Operator[] to fit this array type. The three hyperlink style entries are ExpressionParam
	 * with 101, like text.style and text.hlink.style. The page margins are listed top, bottom,
	 * left, right, although their ids and docPageMarginIds run left, right, top, bottom.
	 * doc.default.font passes OptionAttribute(2, "Arial") before OPT_TRIM.
	 */
	static final Operator[][] docFormatDescriptors = {
		{
			new Operator(docLengthUnitsId, "doc.lengthUnits", MeasureUnit.SELECTABLE_UNITS, MeasureUnit.ABBREVIATIONS,
				new OptionAttribute[] { Setting.OPT_TRIM, Setting.OPT_CACHED,
					new OptionAttribute(4, MeasureUnit.LONG_NAMES) }),
			new Operator(docDotsPerInchId, "doc.dotsPerInch", 3),
			new Operator(docDefaultFontId, "doc.default.font", 0, 4,
				new OptionAttribute(2, "Arial"), Setting.OPT_TRIM),
			
			new Operator(docDefaultBackgroundId, "doc.default.background", 7),
			
			new ExpressionParam(docHlinkStyleLinkId, "doc.hlink.style.link", 101),
			new ExpressionParam(docHlinkStyleVisitedId, "doc.hlink.style.visited", 101),
			new ExpressionParam(docHlinkStyleActiveId, "doc.hlink.style.active", 101),

			new Operator(docPaperSizeId, "doc.paper.size", Constants.paperCodes, Constants.paperNames),
			new Operator(docPaperWidthId, "doc.paper.width", 2, 2),
			new Operator(docPaperHeightId, "doc.paper.height", 2, 2),
			new Operator(docPaperOrientationId, "doc.paper.orientation", Constants.orientationCodes,
				Constants.orientationNames),

			new Operator(docPageMarginTopId, "doc.page.margin.top", 2, 2),
			new Operator(docPageMarginBottomId, "doc.page.margin.bottom", 2, 2),
			new Operator(docPageMarginLeftId, "doc.page.margin.left", 2, 2),
			new Operator(docPageMarginRightId, "doc.page.margin.right", 2, 2),
			new Operator(docPageMarginHeaderId, "doc.page.margin.header", 2, 2),
			new Operator(docPageMarginFooterId, "doc.page.margin.footer", 2, 2),
			new Operator(docPageMarginMirrorId, "doc.page.margin.mirror", 4)
		},
		HtmlTags.STYLE_DEFS
	};

	/**
	 * Holds groups for row 0 of docFormatDescriptors only; no row here matches HtmlTags.STYLE_DEFS.
	 */
	static final NamedItem[][] docGroupDescriptors = {
		{
			new NamedItem(docDefaultGroupId, "doc.default"),
			new NamedItem(docHlinkGroupId, "doc.hlink.style"),
			new NamedItem(docPaperGroupId, "doc.paper"),
			new NamedItem(docPageMarginGroupId, "doc.page.margin"),
		}
	};

	/**
	 * Width then height, the two paper members at +2 and +3.
	 */
	static final int[] docPaperDimensionIds = {docPaperWidthId, docPaperHeightId};
	/**
	 * Left, right, top, bottom, leaving out header, footer and mirror.
	 */
	static final int[] docPageMarginIds = {docPageMarginLeftId, docPageMarginRightId, docPageMarginTopId, docPageMarginBottomId};
	/**
	 * Link, visited, active, the same order as the three ExpressionParam entries in
	 * docFormatDescriptors.
	 */
	static final int[] docHlinkStyleIds = {docHlinkStyleLinkId, docHlinkStyleVisitedId, docHlinkStyleActiveId};

	// Template section formatting parameters --------------------------------------------------------------

	int secSpacingGroupId = 0x0e100000;
    /**
     * Section settings start at 0x0e100000. Category 0x0e has no base constant, and the section's
     * own output style uses secOutputStyleId from category 0x73.
     */
    int secSpacingBeforeId = secSpacingGroupId + 1;
    int secSpacingAfterId = secSpacingGroupId + 2;

    int secIndentGroupId = 0x0e200000;
    int secIndentLeftId = secIndentGroupId + 1;
    int secIndentRightId = secIndentGroupId + 2;
    /**
     * The block flag is member +3 after left and right. rowIndentBlockId uses the same +3 in group
     * 0x0f200000.
     */
    int secIndentBlockId = secIndentGroupId + 3;

    int secPageGroupId = 0x0e300000;
    int secPageKeepTogetherId = secPageGroupId + 1;
    int secPageKeepWithNextId = secPageGroupId + 2;
    int secPageBreakBeforeId = secPageGroupId + 3;
    int secPageBreakAfterId = secPageGroupId + 4;

	/**
	 * Row 0 lists the output style settings in the order comp, context, the section's own
	 * (secOutputStyleId), then content, followed by the section's spacing, indent and page settings.
	 * rowFormatDescriptors2 and ctrlFormatDescriptors use the same comp, context, own, content
	 * order. Rows 1 to 7 are the shared text, txtfl, paragraph, table, row, list and li arrays.
	 */
	static final Operator[][] secFormatDescriptors = {
		{
			new Operator(compOutputStyleId, "comp.outputStyle", 3, Setting.OPT_STORED_ABSOLUTE),
			new Operator(contextOutputStyleId, "context.outputStyle", ElementTypes.ORDINALS,
				ElementTypes.TAG_NAMES, 103, Setting.OPT_STORED_REQUIRED),
			new Operator(secOutputStyleId, "sec.outputStyle",	ElementTypes.ORDINALS,
				ElementTypes.TAG_NAMES, 103),
			new Operator(contentOutputStyleId, "content.outputStyle", ElementTypes.ORDINALS,
				ElementTypes.TAG_NAMES, 103, Setting.OPT_STORED_REQUIRED),

			new Operator(secSpacingBeforeId, "sec.spacing.before", 2, 2,
				Setting.OPT_TRIM),
			new Operator(secSpacingAfterId, "sec.spacing.after", 2, 2,
				Setting.OPT_TRIM),
			new Operator(secIndentBlockId, "sec.indent.block", 4, Setting.OPT_TRIM),
			new Operator(secIndentLeftId, "sec.indent.left", 2, 2,
				Setting.OPT_TRIM),
			new Operator(secIndentRightId, "sec.indent.right", 2, 2,
				Setting.OPT_TRIM),

			new Operator(secPageKeepTogetherId, "sec.page.keepTogether", 4, Setting.OPT_TRIM),
			new Operator(secPageKeepWithNextId, "sec.page.keepWithNext", 4, Setting.OPT_TRIM),
			new Operator(secPageBreakBeforeId, "sec.page.breakBefore", 4, Setting.OPT_TRIM),
			new Operator(secPageBreakAfterId, "sec.page.breakAfter", 4, Setting.OPT_TRIM),
		},
		textFormatDescriptors, txtflFormatDescriptors, parFormatDescriptors,
		tableFormatDescriptors, rowFormatDescriptors, listFormatDescriptors, liFormatDescriptors
	};

	/**
	 * Eight rows that line up one to one with the eight rows of secFormatDescriptors. Row 0 holds
	 * the spacing, indent and page groups but nothing for the four output style ids, which have no
	 * group digits.
	 */
	static final NamedItem[][] secGroupDescriptors = {
		{
			new NamedItem(secSpacingGroupId, "sec.spacing"), new NamedItem(secIndentGroupId, "sec.indent"),
			new NamedItem(secPageGroupId, "sec.page"),
		},
			
		textGroupDescriptors, txtflGroupDescriptors, parGroupDescriptors,
		tableGroupDescriptors, rowGroupDescriptors, listGroupDescriptors, liGroupDescriptors,
	};

	/**
	 * Four rows: text, txtfl, paragraph, row. txtGroupDescriptors holds the matching group arrays
	 * at the same indexes. Here the row array comes third after paragraph at index 3, while in
	 * secFormatDescriptors it is at index 5 after the table array.
	 */
	static final Operator[][] secSubDescriptors = {
		textFormatDescriptors, txtflFormatDescriptors, parFormatDescriptors, rowFormatDescriptors,
	};

	/**
	 * Lines up index by index with secSubDescriptors: text, txtfl, paragraph, row.
	 */
	static final NamedItem[][] txtGroupDescriptors = {
		textGroupDescriptors, txtflGroupDescriptors, parGroupDescriptors, rowGroupDescriptors,
	};
	
	// Row section parameters

    int rowIndentGroupId = 0x0f200000;
    /**
     * 0x0f200003, built on the indent group of category 0x0f. It is the only member of
     * rowIndentGroupId, which rowGroupDescriptors2 registers as row.indent.
     */
    int rowIndentBlockId = rowIndentGroupId + 3;

    /**
     * ruleGroupId fills the whole category byte 0x10, so its members 0x10000001 to 0x10000004
     * reduce to it under every maskLevel. spacerGroupId does the same in category 0x11.
     */
    int ruleGroupId = 0x10000000;
    int ruleStyleId = ruleGroupId + 1;
	int ruleThicknessId = ruleGroupId + 2;
	int ruleColorId = ruleGroupId + 3;
	int ruleSizingId = ruleGroupId + 4;

    int spacerGroupId = 0x11000000;
    int spacerHeightId = spacerGroupId + 1;	

	/**
	 * Row 0 lists the output style settings in the order comp, context, own, content. Here the own
	 * setting, row.outputStyle, carries OPT_REQUIRED, where sec.outputStyle in
	 * secFormatDescriptors has no option. rule.style pairs an inline code array of four values
	 * with Constants.borderStyleKeywords instead of borderStyleCodes. rule.color alone adds
	 * OPT_HIDDEN. Rows 1 to 5 are the shared row, li, text, txtfl and paragraph arrays, and
	 * rowGroupDescriptors2 pairs with them index for index.
	 */
	static final Operator[][] rowFormatDescriptors2 = {
		{
			new Operator(compOutputStyleId, "comp.outputStyle", 3, Setting.OPT_STORED_ABSOLUTE),
			new Operator(contextOutputStyleId, "context.outputStyle", ElementTypes.ORDINALS,
				ElementTypes.TAG_NAMES, 103, Setting.OPT_STORED_REQUIRED),
			new Operator(rowOutputStyleId, "row.outputStyle",	ElementTypes.ORDINALS,
				ElementTypes.TAG_NAMES, 103, Setting.OPT_REQUIRED),
			new Operator(contentOutputStyleId, "content.outputStyle", ElementTypes.ORDINALS,
				ElementTypes.TAG_NAMES, 103, Setting.OPT_STORED_REQUIRED),

			new Operator(ruleStyleId, "rule.style", new int [] {1,
				2, 3, 4
			}, Constants.borderStyleKeywords, 102),
			new Operator(rowIndentBlockId, "row.indent.block", 4, Setting.OPT_TRIM),

			new Operator(ruleThicknessId, "rule.thickness", 2, 2),
			new Operator(ruleColorId, "rule.color", 7,
				Setting.OPT_DEFAULT_BLACK,
				Setting.OPT_HIDDEN),
			new Operator(ruleSizingId, "rule.sizing", Constants.sizeCodes, Constants.sizeLabels, Setting.OPT_TRIM),

			new Operator(spacerHeightId, "spacer.height", 2, 2,
				Setting.OPT_TRIM),
		},
		rowFormatDescriptors, liFormatDescriptors, textFormatDescriptors,
		txtflFormatDescriptors, parFormatDescriptors
	};

	/**
	 * Six rows that line up one to one with rowFormatDescriptors2. Row 0 has only row.indent, with
	 * no group for the rule or spacer ids.
	 */
	static final NamedItem[][] rowGroupDescriptors2 = {
		{ new NamedItem( rowIndentGroupId, "row.indent"), },
			
		rowGroupDescriptors, liGroupDescriptors, textGroupDescriptors,
		txtflGroupDescriptors, parGroupDescriptors,
	};

	// Control parameters ----------------------------------------------------------------------------

    int ctrlGroupBase = 0x12100000;
    /**
     * ctrlGroupBase is already a group-level id, 0x12100000, and not a bare category. So
     * ctrlSizeWidthId is 0x12100001, and maskLevel2 takes both size ids back to 0x12100000. Both
     * are read-only in ctrlFormatDescriptors.
     */
    int ctrlSizeWidthId = ctrlGroupBase + 1;
    int ctrlSizeHeightId = ctrlGroupBase + 2;
	
    int ctrlOptionGroupId = 0x12200000;
    /**
     * Subgroup of ctrlOptionGroupId: 0x12210000 & maskLevel2 gives 0x12200000.
     * ctrlOptionNoHlinkFmtId is member 1 of the option group itself, so it sits beside this
     * subgroup rather than in it.
     */
    int ctrlOptionTextGroupId = 0x12210000;
    int ctrlOptionTrimSpacesId = ctrlOptionTextGroupId + 1;
    int ctrlOptionCollapseSpacesId = ctrlOptionTextGroupId + 2;
    int ctrlOptionNoBlankOutputId = ctrlOptionTextGroupId + 3;

    int ctrlOptionNoHlinkFmtId = ctrlOptionGroupId + 1;

	/**
	 * Row 0 uses the same comp, context, own, content order as the section and row tables. Here,
	 * though, ctrl.outputStyle carries OPT_STORED_REQUIRED and content.outputStyle carries
	 * OPT_REQUIRED. ctrl.option.noHLinkFmt carries both OPT_TRIM and OPT_ABSOLUTE. Rows 1 to 5 are
	 * the cell, image, text, txtfl and paragraph arrays.
	 */
	static final Operator[][] ctrlFormatDescriptors = {
		{
			new Operator(compOutputStyleId, "comp.outputStyle", 3, Setting.OPT_STORED_ABSOLUTE),
			new Operator(contextOutputStyleId, "context.outputStyle", ElementTypes.ORDINALS,
				ElementTypes.TAG_NAMES, 103, Setting.OPT_STORED_REQUIRED),
			new Operator(ctrlOutputStyleId, "ctrl.outputStyle", ElementTypes.ORDINALS,
				ElementTypes.TAG_NAMES, 103, Setting.OPT_STORED_REQUIRED),
			new Operator(contentOutputStyleId, "content.outputStyle", ElementTypes.ORDINALS,
				ElementTypes.TAG_NAMES, 103, Setting.OPT_REQUIRED),

			new Operator(ctrlSizeWidthId, "ctrl.size.width", 2, 2,
				Setting.OPT_READ_ONLY),
			new Operator(ctrlSizeHeightId, "ctrl.size.height", 2, 2,
				Setting.OPT_READ_ONLY),

			new Operator(ctrlOptionTrimSpacesId, "ctrl.option.text.trimSpaces", 4, Setting.OPT_TRIM),
			new Operator(ctrlOptionCollapseSpacesId, "ctrl.option.text.collapseSpaces",
				4, Setting.OPT_TRIM),
			new Operator(ctrlOptionNoBlankOutputId, "ctrl.option.text.noBlankOutput",
				4, Setting.OPT_TRIM),

			new Operator(ctrlOptionNoHlinkFmtId, "ctrl.option.noHLinkFmt",
				4, Setting.OPT_TRIM, Setting.OPT_ABSOLUTE),
		},
		cellFormatDescriptors, imageFormatDescriptors, textFormatDescriptors, 
			txtflFormatDescriptors, parFormatDescriptors
	};

	/**
	 * Five rows that match rows 1 to 5 of ctrlFormatDescriptors, with no row for the control's own
	 * operators. Index k here therefore pairs with index k + 1 there, and the text groups at 2 go
	 * with textFormatDescriptors at 3.
	 */
	static final NamedItem[][] ctrlGroupDescriptors = {
		cellGroupDescriptors, imageGroupDescriptors, textGroupDescriptors,
		txtflGroupDescriptors, parGroupDescriptors
	};
}
