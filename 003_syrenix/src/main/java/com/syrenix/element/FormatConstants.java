/*
 * Defines the shared vocabulary for element formatting: small integer value codes with parallel
 * name and label arrays, 32-bit option ids arranged as nested groups, dotted string keys, and
 * ParamOption and OptionBase tables built from all of these. The mask constants split an id into
 * its ancestor groups, so any option id can be traced back to the group constants declared beside
 * it. Each element kind gets a ParamOption array of its options and an OptionBase array of its
 * groups. The two-dimensional tables then bundle those per-kind arrays for styles, the document,
 * components, rows and controls. The array fields are created in declaration order, and each table
 * refers to the earlier arrays by the same instance, so a table can only name arrays declared
 * above it.
 */
package com.syrenix.element;

import com.syrenix.option.Option;
import com.syrenix.option.OptionBase;
import com.syrenix.option.OptionFlag;
import com.syrenix.ui.MeasureUnit;

import static com.syrenix.element.HtmlTagStyles.HTML_TAG_STYLES;

/**
 * Format option identifiers, keys and option specifications for elements.
 */
public interface FormatConstants
{
	// ---- value codes and their names ----

	int DEFAULT_SPACING = 10;

	/**
	 * Horizontal alignment codes run 0 to 2, so each code is also its index into HALIGN_VALUES and
	 * HALIGN_LABELS; HALIGN_RIGHT = 2 reads HALIGN_LABELS[2] = "Right". The paragraph, table, row
	 * and cell alignment specs all share these two arrays.
	 */
	int HALIGN_LEFT = 0;
	int HALIGN_CENTER = 1;
	int HALIGN_RIGHT = 2;
	/**
	 * The value and label arrays are parallel: position i of one describes position i of the
	 * other, so a new code has to be appended to both at the same index.
	 */
	int[] HALIGN_VALUES = { 0, 1, 2 };
	String[] HALIGN_LABELS = { "Left", "Center", "Right" };

	/**
	 * Vertical alignment codes use the same 0 to 2 numbering as the horizontal ones. In this
	 * interface they are used only by the row and cell vertical alignment specs.
	 */
	int VALIGN_TOP = 0;
	int VALIGN_CENTER = 1;
	int VALIGN_BOTTOM = 2;

	int[] VALIGN_VALUES = { 0, 1, 2 };
	String[] VALIGN_LABELS = { "Top", "Center", "Bottom" };

	/**
	 * Image alignment codes. ALIGN_NAMES holds the spelled names and ALIGN_LABELS the display
	 * texts, both indexed by code, so ALIGN_MIDDLE = 2 maps to "middle" and "Middle (baseline)".
	 * The image alignment spec is the only one here that takes these three arrays.
	 */
	int ALIGN_DEFAULT = 0;
	int ALIGN_BOTTOM = 1;
	int ALIGN_MIDDLE = 2;
	int ALIGN_TOP = 3;
	int ALIGN_LEFT = 4;
	int ALIGN_RIGHT = 5;

	int[] ALIGN_VALUES = { 0, 1, 2, 3, 4, 5 };
	String[] ALIGN_NAMES = { "default", "bottom", "middle", "top", "left", "right" };
	String[] ALIGN_LABELS = { "Default", "Bottom (baseline)", "Middle (baseline)",
							  "Top (text line)", "Left (margin)", "Right (margin)" };

	/**
	 * Vertical shift codes for text. TEXT_DECOR_VSHIFT_ID takes SCRIPT_VALUES and SCRIPT_NAMES and
	 * wraps SCRIPT_LABELS in an OptionFlag, so the name "super" and the label "Superscript" for
	 * SCRIPT_SUPER both sit at index 2.
	 */
	int SCRIPT_NONE = 0;
	int SCRIPT_SUB = 1;
	int SCRIPT_SUPER = 2;

	int[] SCRIPT_VALUES = { 0, 1, 2 };
	String[] SCRIPT_NAMES = { "none", "sub", "super" };
	String[] SCRIPT_LABELS = { "None", "Subscript", "Superscript" };

	/**
	 * Style mode codes, taken only by the text hyperlink format spec. STYLE_MODE_STYLE = 2 pairs
	 * with the name "style" and the label "With special style".
	 */
	int STYLE_MODE_DEFAULT = 0;
	int STYLE_MODE_NONE = 1;
	int STYLE_MODE_STYLE = 2;

	int[] STYLE_MODE_VALUES = { 0, 1, 2 };
	String[] STYLE_MODE_NAMES = { "default", "none", "style" };
	String[] STYLE_MODE_LABELS = { "Default", "None", "With special style" };

	/**
	 * Paper codes double as indexes into PAPER_LABELS and into every per-unit size array below, so
	 * PAPER_A4 = 3 selects 210 by 297 mm. PAPER_CUSTOM is last, and its entry is 0 in every size
	 * array.
	 */
	int PAPER_LETTER = 0;
	int PAPER_LEGAL = 1;
	int PAPER_A3 = 2;
	int PAPER_A4 = 3;
	int PAPER_CUSTOM = 4;

	int[] PAPER_VALUES = { 0, 1, 2, 3, 4 };
	String[] PAPER_LABELS = { "Letter", "Legal", "A3", "A4", "Custom" };
	// paper sizes in millimetres
	float[] PAPER_WIDTH_MM = { 215.9f, 215.9f, 297f, 210f, 0f };
	/**
	 * Heights pair with PAPER_WIDTH_MM by paper code. Letter is 215.9 by 279.4 mm, which is 8.5 by
	 * 11 inches times 25.4.
	 */
	float[] PAPER_HEIGHT_MM = { 279.4f, 355.6f, 420f, 297f, 0f };

	// paper sizes in inches
	float[] PAPER_WIDTH_INCH = { 8.5f, 8.5f, 11.69f, 8.27f, 0f };
	/**
	 * The inch sizes are the millimetre sizes divided by 25.4. They are exact for Letter and Legal
	 * but rounded to two decimals for A3 and A4, for example 297 / 25.4 ≈ 11.69.
	 */
	float[] PAPER_HEIGHT_INCH = { 11f, 14f, 16.54f, 11.69f, 0f };

	// paper sizes in points
	float[] PAPER_WIDTH_PT = { 612.0f, 612.0f, 841.7f, 595.4f, 0f };
	/**
	 * The point sizes are the inch sizes times 72: Letter gives 8.5 × 72 = 612 by 11 × 72 = 792,
	 * and the Legal height is 14 × 72 = 1008. The A3 and A4 entries are rounded to one decimal.
	 */
	float[] PAPER_HEIGHT_PT = { 792.0f, 1008.0f, 1190.9f, 841.7f, 0f };

	// paper sizes in twips
	float[] PAPER_WIDTH_TWIPS = { 12240f, 12240f, 16833.6f, 11908.801f, 0f };
	/**
	 * The twip sizes are 20 times the point sizes: 612 × 20 = 12240 and 792 × 20 = 15840. For A4
	 * the entry is 11908.801, not 595.4 × 20 = 11908, so for A3 and A4 these are not exactly
	 * twenty times the rounded point entries.
	 */
	float[] PAPER_HEIGHT_TWIPS = { 15840f, 20160f, 23817.602f, 16833.6f, 0f };

	/**
	 * Orientation codes index ORIENTATION_LABELS. They are taken only by the document paper
	 * orientation spec.
	 */
	int ORIENTATION_PORTRAIT = 0;
	int ORIENTATION_LANDSCAPE = 1;

	int[] ORIENTATION_VALUES = { 0, 1 };
	String[] ORIENTATION_LABELS = { "Portrait", "Landscape" };

	/**
	 * Border style codes, with BORDER_NONE first at 0. BORDER_STYLE_NAMES is indexed by code and
	 * is shared by every border style spec and by rule.style.
	 */
	int BORDER_NONE = 0;
	int BORDER_SOLID = 1;
	int BORDER_DOUBLE = 2;
	int BORDER_DASHED = 3;
	int BORDER_DOTTED = 4;

	/**
	 * The text, paragraph, table, row, cell and image border specs all take these two arrays, so
	 * reordering them changes the code-to-name pairing for all of them at once.
	 */
	int[] BORDER_STYLE_VALUES = { 0, 1, 2, 3, 4 };
	String[] BORDER_STYLE_NAMES = { "none", "solid", "double", "dashed", "dotted" };

	/**
	 * Border width codes 0 to 2 map by index to "thin", "medium" and "thick", and every border
	 * thickness spec takes these two arrays. BORDER_THIN shares the value 0 with BORDER_NONE; only
	 * the option that holds the value tells them apart.
	 */
	int BORDER_THIN = 0;
	int BORDER_MEDIUM = 1;
	int BORDER_THICK = 2;

	int[] BORDER_WIDTH_VALUES = { 0, 1, 2 };
	String[] BORDER_WIDTH_NAMES = { "thin", "medium", "thick" };

	int BORDER_OPTION_0 = 0;
	int BORDER_OPTION_1 = 1;
	int BORDER_OPTION_2 = 2;
	int BORDER_OPTION_3 = 3;
	int BORDER_OPTION_4 = 4;
	int BORDER_OPTION_5 = 5;

	int[] BORDER_OPTION_VALUES = { 0, 1, 2, 3, 4, 5 };

	/**
	 * Separator codes. The names use the short forms "nbsp", "nbtxt" and "nl" at indexes 3, 4 and
	 * 5, and the labels spell them out. The text flow delimiter type and the list item delimiter
	 * type both take these codes, with their labels attached through DELIMITER_FLAG_OPTION.
	 */
	int SEPARATOR_NONE = 0;
	int SEPARATOR_SPACE = 1;
	int SEPARATOR_TEXT = 2;
	int SEPARATOR_NBSP = 3;
	int SEPARATOR_NBTXT = 4;
	int SEPARATOR_NEW_LINE = 5;

	int[] SEPARATOR_VALUES = { 0, 1, 2, 3, 4, 5 };
	String[] SEPARATOR_NAMES = { "none", "space", "text", "nbsp", "nbtxt", "nl" };
	String[] SEPARATOR_LABELS = { "None", "Space", "Text", "Nonbreaking Space",
								  "Nonbreaking Text", "New Line" };
	int FLAG_OFF = 0;
	int FLAG_ON = 1;

	/**
	 * Sizing codes are taken by table.sizing, tcell.sizing and rule.sizing; for example
	 * SIZING_FIXED = 2 maps to the label "Fixed".
	 */
	int SIZING_AUTO = 0;
	int SIZING_RELATIVE = 1;
	int SIZING_FIXED = 2;

	int[] SIZING_VALUES = { 0, 1, 2 };
	String[] SIZING_LABELS = { "Auto", "Relative", "Fixed" };

	/**
	 * List type codes index LIST_TYPE_NAMES and LIST_TYPE_LABELS; LIST_DELIMITED = 2 gives
	 * "delimited" and "Delimited List".
	 */
	int LIST_UNORDERED = 0;
	int LIST_ORDERED = 1;
	int LIST_DELIMITED = 2;

	int[] LIST_TYPE_VALUES = { 0, 1, 2 };
	String[] LIST_TYPE_NAMES = { "unordered", "ordered", "delimited" };
	String[] LIST_TYPE_LABELS = { "Bulleted List", "Numbered List", "Delimited List" };

	/**
	 * Bullet and numbering codes share one sequence: 0 to 3 are bullet marks and 4 to 8 are
	 * numbering schemes, so a single list.style.type value covers both. Each code indexes
	 * LIST_STYLE_NAMES and LIST_STYLE_LABELS; NUMBERING_LOWER_ROMAN = 6 gives "lower-roman" and
	 * "i, ii, iii, ...". The names are spelled as the CSS list-style-type keywords.
	 */
	int BULLET_DISC = 0;
	int BULLET_CIRCLE = 1;
	int BULLET_SQUARE = 2;
	int BULLET_NONE = 3;
	int NUMBERING_DECIMAL = 4;
	int NUMBERING_UPPER_ROMAN = 5;
	int NUMBERING_LOWER_ROMAN = 6;
	int NUMBERING_UPPER_ALPHA = 7;
	int NUMBERING_LOWER_ALPHA = 8;

	int[] LIST_STYLE_VALUES = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
	String[] LIST_STYLE_NAMES = { "disc", "circle", "square", "none", "decimal",
								  "upper-roman", "lower-roman", "upper-alpha", "lower-alpha" };
	String[] LIST_STYLE_LABELS = { "disc", "circle", "square", "none", "1, 2, 3, ...",
								   "I, II, III, ...", "i, ii, iii, ...", "A, B, C, ...", "a, b, c, ..." };

	/**
	 * These two arrays split LIST_STYLE_VALUES at 4. A code c is a bullet when c <= BULLET_NONE
	 * and a numbering scheme when c >= NUMBERING_DECIMAL, and together the arrays hold each of the
	 * nine codes exactly once.
	 */
	int[] BULLET_STYLE_VALUES = { 0, 1, 2, 3 };
	int[] NUMBERING_STYLE_VALUES = { 4, 5, 6, 7, 8 };

	/**
	 * id level masks
	 */
	public static final int MASK_LEVEL_1 = 0x7f000000;
	/**
	 * MASK_LEVEL_1 keeps the top byte without the sign bit, and each later level keeps one more
	 * hex digit. MASK_LEVELS lists them so that index k keeps k + 1 levels, and its final -1 keeps
	 * all 32 bits. Tracing TEXT_FONT_SIZE_ABSOLUTE_ID = 0x02110001: level 1 gives 0x02000000
	 * (TEXT_GROUP_BASE), level 2 gives 0x02100000 (TEXT_FONT_GROUP), levels 3 to 5 give 0x02110000
	 * (TEXT_FONT_SIZE_GROUP), and -1 returns the id itself.
	 */
	public static final int MASK_LEVEL_2 = 0x7ff00000;
	public static final int MASK_LEVEL_3 = 0x7fff0000;
	public static final int MASK_LEVEL_4 = 0x7ffff000;
	public static final int MASK_LEVEL_5 = 0x7fffff00;

	/**
	 * Keeps the member number inside a group. PAR_BORDER_LEFT_COLOR_ID = 0x04200103 masks to 3,
	 * the same offset that every border color id adds to its group.
	 */
	public static final int MASK_BYTE = 0xff;			// last byte

	// the last mask (-1) keeps the whole id
	public static final int[] MASK_LEVELS = new int[]
	{ 
		MASK_LEVEL_1, MASK_LEVEL_2, MASK_LEVEL_3,
		MASK_LEVEL_4, MASK_LEVEL_5, -1
	};

	/**
	 * Isolates the hex digit that per-side groups occupy. Under each border group, 0x100 is left,
	 * 0x200 right, 0x300 top, 0x400 bottom, 0x500 horz and 0x600 vert, so
	 * TABLE_BORDER_TOP_STYLE_ID = 0x06500301 yields 0x300. Under TABLE_CELLPADDING_GROUP the same
	 * 0x100 marks the extra padding group instead, so the digit only means something together with
	 * its enclosing group.
	 */
	public static final int MASK_NIBBLE	= 0x00000f00;

	public static final int DEPTH_1 = 1;
	public static final int DEPTH_2 = 2;
	public static final int DEPTH_3 = 3;

	/**
	 * Shared OptionFlag built with code 4 from BlockTypes.TYPE_TITLES. Code 4 is the same flag
	 * code that the specs below use when they attach label arrays such as SCRIPT_LABELS or
	 * STYLE_MODE_LABELS.
	 */
	public static final OptionFlag TITLES_FLAG_OPTION = new OptionFlag(4, BlockTypes.TYPE_TITLES);
	/**
	 * One instance serves both txtfl.delimiter.type and list.item.delimiter.type, so both specs
	 * carry the same SEPARATOR_LABELS. It is declared before TEXT_FLOW_SPECS and LIST_SPECS
	 * because an initialiser may not name a later field by its simple name.
	 */
	public static final OptionFlag DELIMITER_FLAG_OPTION = new OptionFlag(4, SEPARATOR_LABELS);

	/**
	 * component and context option IDs 
	 */
	public static final int COMP_OUTPUT_STYLE_ID = 0x70000000;
	/**
	 * Output style ids take the top bytes 0x70 to 0x75, above the element ranges 0x01 to 0x12. The
	 * 0x7f of MASK_LEVEL_1 keeps these ids distinct from each other at level 1.
	 */
	public static final int CONTEXT_OUTPUT_STYLE_ID = 0x71000000;
	public static final int CONTENT_OUTPUT_STYLE_ID = 0x72000000;
	public static final int SEC_OUTPUT_STYLE_ID = 0x73000000;
	public static final int ROW_OUTPUT_STYLE_ID = 0x74000000;
	public static final int CTRL_OUTPUT_STYLE_ID = 0x75000000;

	/**
	 * component and context option keys in map  
	 */
	public static final String COMP_OUTPUT_STYLE_KEY = "comp.outputStyle";
	/**
	 * The spec entries below spell these key strings out as literals rather than naming the *_KEY
	 * constants, so renaming a key means changing both places.
	 */
	public static final String CONTEXT_OUTPUT_STYLE_KEY = "context.outputStyle";
	public static final String CONTENT_OUTPUT_STYLE_KEY = "content.outputStyle";
	public static final String SEC_OUTPUT_STYLE_KEY = "sec.outputStyle";
	public static final String ROW_OUTPUT_STYLE_KEY = "row.outputStyle";
	public static final String CTRL_OUTPUT_STYLE_KEY = "ctrl.outputStyle";

	/** text style options */

	public static final int TEXT_STYLE_ID = 0x01000000;
	/**
	 * TEXT_STYLE_ID sits alone in the 0x01 top byte, while every other text option lives under
	 * TEXT_GROUP_BASE at 0x02. Text groups then take the next hex digits, as in
	 * TEXT_FONT_SIZE_GROUP = 0x02110000, a child of TEXT_FONT_GROUP = 0x02100000.
	 */
	public static final int TEXT_GROUP_BASE = 0x02000000;

	/**
	 * Members are numbered from 1 upward inside their group, so the last byte tells siblings apart
	 * and the rest of the id names the group.
	 */
	public static final int TEXT_FONT_GROUP = TEXT_GROUP_BASE + 0x00100000;
	public static final int TEXT_FONT_NAME_ID = 		TEXT_FONT_GROUP + 1;

	/**
	 * Absolute and relative font size share one group, so both ids mask to TEXT_FONT_SIZE_GROUP at
	 * level 3. Only the absolute spec carries TEXT_FONT_SIZE_KEY and the list of point sizes from
	 * 8 to 72.
	 */
	public static final int TEXT_FONT_SIZE_GROUP = TEXT_GROUP_BASE + 0x00110000;
	public static final int TEXT_FONT_SIZE_ABSOLUTE_ID = 	TEXT_FONT_SIZE_GROUP + 1;	// absolute
	public static final int TEXT_FONT_SIZE_RELATIVE_ID = 	TEXT_FONT_SIZE_GROUP + 2;	// relative

	public static final int TEXT_FONT_STYLE_GROUP = TEXT_GROUP_BASE + 0x00120000;
	public static final int TEXT_FONT_STYLE_BOLD_ID = 		TEXT_FONT_STYLE_GROUP + 1;
	public static final int TEXT_FONT_STYLE_ITALIC_ID = 	TEXT_FONT_STYLE_GROUP + 2;

	/**
	 * Underline and strikethrough are members +1 and +2 and take the single parameter 5. The
	 * vertical shift at +3 instead takes the SCRIPT value and name arrays.
	 */
	public static final int TEXT_DECOR_GROUP = TEXT_GROUP_BASE + 0x00200000;
	public static final int TEXT_DECOR_UNDERLINE_ID = 	TEXT_DECOR_GROUP + 1;
	public static final int TEXT_DECOR_STRIKE_ID = 		TEXT_DECOR_GROUP + 2;

	public static final int TEXT_DECOR_VSHIFT_ID = 		TEXT_DECOR_GROUP + 3;

	/**
	 * Member numbers do not follow the spec order: TEXT_COLOR_OPAQUE_ID is +2 and the background
	 * is +3, yet TEXT_SPECS lists the background before opaque. A spec's position in its array is
	 * therefore not its member number.
	 */
	public static final int TEXT_COLOR_GROUP = TEXT_GROUP_BASE + 0x00300000;
	public static final int TEXT_COLOR_FOREGROUND_ID = 	TEXT_COLOR_GROUP + 1;
	public static final int TEXT_COLOR_OPAQUE_ID = 			TEXT_COLOR_GROUP + 2;
	public static final int TEXT_COLOR_BACKGROUND_ID = 	TEXT_COLOR_GROUP + 3;

	/**
	 * Style, thickness and color are members +1, +2 and +3. The paragraph, table, row, cell and
	 * image border groups below repeat this layout.
	 */
	public static final int TEXT_BORDER_GROUP = TEXT_GROUP_BASE + 0x00400000;
	public static final int TEXT_BORDER_STYLE_ID = 		TEXT_BORDER_GROUP + 1;
	public static final int TEXT_BORDER_THICKNESS_ID = 	TEXT_BORDER_GROUP + 2;
	public static final int TEXT_BORDER_COLOR_ID = 		TEXT_BORDER_GROUP + 3;

	/**
	 * The hyperlink format takes the STYLE_MODE arrays. The hyperlink style entry takes the same
	 * parameters, 100 and 101, as TEXT_STYLE_ID and the three document hyperlink style ids.
	 */
	public static final int TEXT_HLINK_GROUP = TEXT_GROUP_BASE + 0x00500000;
	public static final int TEXT_HLINK_FMT_ID = 			TEXT_HLINK_GROUP + 1;
	public static final int TEXT_HLINK_STYLE_ID = 		TEXT_HLINK_GROUP + 2;

	public static final int TEXT_OPTION_GROUP = TEXT_GROUP_BASE + 0x00600000;
	public static final int TEXT_OPTION_NBSPS_ID = 		TEXT_OPTION_GROUP + 1;
	public static final int TEXT_OPTION_RENDER_NLS_ID = TEXT_OPTION_GROUP + 2;

	/** parent property for the font size options */
	public static final String TEXT_FONT_SIZE_KEY = "text.font.size";

	/**
	 * Each entry binds an id to a dotted key, and the key follows the id's group path:
	 * text.font.size.absolute sits under TEXT_FONT_SIZE_GROUP, whose group key is text.font.size.
	 * The entries are not in member-number order. This array is reused as is in STYLE_SPECS,
	 * COMPONENT_SPECS, COMMON_SPEC_SETS, ROW_SPECS and CONTROL_SPECS, so an edit here reaches all
	 * of them.
	 */
	public static final ParamOption[] TEXT_SPECS = 
	{
		new ParamOption(TEXT_STYLE_ID, "text.style", 100, 101),
		new ParamOption(TEXT_FONT_NAME_ID, "text.font.name", 1, 4),
		new ParamOption(TEXT_FONT_SIZE_ABSOLUTE_ID, "text.font.size.absolute", 3, 5,
			new OptionFlag[]
			{
				new OptionFlag(6, TEXT_FONT_SIZE_KEY),
				new OptionFlag(3, new int[] { 8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 26, 28, 36, 48, 72 }),
				new OptionFlag(2, 10)
			}),
		new ParamOption(TEXT_FONT_SIZE_RELATIVE_ID, "text.font.size.relative", 3, 3,
			Option.DEFAULT_BYTE),
		new ParamOption(TEXT_FONT_STYLE_BOLD_ID, "text.font.style.bold", 5),
		new ParamOption(TEXT_FONT_STYLE_ITALIC_ID, "text.font.style.italic", 5),
		new ParamOption(TEXT_DECOR_UNDERLINE_ID, "text.decor.underline", 5),
		new ParamOption(TEXT_DECOR_STRIKE_ID, "text.decor.strikethrough", 5),
		new ParamOption(TEXT_DECOR_VSHIFT_ID, "text.decor.vshift", SCRIPT_VALUES, SCRIPT_NAMES, new OptionFlag(4, SCRIPT_LABELS)),
		new ParamOption(TEXT_COLOR_FOREGROUND_ID, "text.color.foreground", 8, Option.DEFAULT_COLOR),
		new ParamOption(TEXT_COLOR_BACKGROUND_ID, "text.color.background", 8),
		new ParamOption(TEXT_COLOR_OPAQUE_ID, "text.color.opaque", 5),
		new ParamOption(TEXT_BORDER_STYLE_ID, "text.border.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(TEXT_BORDER_THICKNESS_ID, "text.border.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TEXT_BORDER_COLOR_ID, "text.border.color", 8, Option.DEFAULT_COLOR),
		new ParamOption(TEXT_HLINK_FMT_ID, "text.hlink.fmt", STYLE_MODE_VALUES, STYLE_MODE_NAMES, 
			new OptionFlag(4, STYLE_MODE_LABELS)),
		new ParamOption(TEXT_HLINK_STYLE_ID, "text.hlink.style", 100, 101),
		new ParamOption(TEXT_OPTION_NBSPS_ID, "text.option.nbsps", 5),
		new ParamOption(TEXT_OPTION_RENDER_NLS_ID, "text.option.renderNLs", 5),
	};

	/**
	 * Pairs each text group id with the key prefix that its members' keys start with;
	 * TEXT_GROUP_BASE itself has no entry. The "text.font.size" key here is the same text as
	 * TEXT_FONT_SIZE_KEY, which is declared separately.
	 */
	public static final OptionBase[] TEXT_GROUPS = 
	{
		new OptionBase(TEXT_FONT_GROUP, "text.font"),
		new OptionBase(TEXT_FONT_SIZE_GROUP, "text.font.size"),
		new OptionBase(TEXT_FONT_STYLE_GROUP, "text.font.style"),
		new OptionBase(TEXT_DECOR_GROUP, "text.decor"),
		new OptionBase(TEXT_COLOR_GROUP, "text.color"),
		new OptionBase(TEXT_BORDER_GROUP, "text.border"),
		new OptionBase(TEXT_HLINK_GROUP, "text.hlink"),
		new OptionBase(TEXT_OPTION_GROUP, "text.option"),
	};

	/** paragraph style options */

	public static final int PAR_STYLE_ID = 0x03000000;
	/**
	 * PAR_STYLE_ID sits alone at 0x03, and the other paragraph options sit at 0x04. The direct
	 * members of PAR_LEVEL_GROUP are numbered from 2, so +1 is unused. PARAGRAPH_GROUPS lists
	 * every subgroup from 0x041 to 0x047 but not PAR_LEVEL_GROUP.
	 */
	public static final int PAR_LEVEL_GROUP = 0x04000000;
	public static final int PAR_LEVEL_ID = 				PAR_LEVEL_GROUP + 2;				// style level 
	public static final int PAR_ALIGNMENT_ID = 			PAR_LEVEL_GROUP + 3;				// text alignment
	public static final int PAR_LINE_HEIGHT_ID = 			PAR_LEVEL_GROUP + 4;

	public static final int PAR_BKGR_GROUP = 0x04100000;
	public static final int PAR_BKGR_OPAQUE_ID = 			PAR_BKGR_GROUP + 1;
	public static final int PAR_BKGR_COLOR_ID = 			PAR_BKGR_GROUP + 2;

	/**
	 * This group holds the all-sides style, thickness and color. The four side groups below hang
	 * under it at 0x100 to 0x400 with the same +1 to +3 layout, so PAR_BORDER_LEFT_GROUP &
	 * MASK_LEVEL_2 gives 0x04200000.
	 */
	public static final int PAR_BORDER_GROUP = 0x04200000;
	public static final int PAR_BORDER_STYLE_ID = 			PAR_BORDER_GROUP + 1;
	public static final int PAR_BORDER_THICKNESS_ID = 		PAR_BORDER_GROUP + 2;
	public static final int PAR_BORDER_COLOR_ID = 			PAR_BORDER_GROUP + 3;

	public static final int PAR_BORDER_LEFT_GROUP = 0x04200100;
	public static final int PAR_BORDER_LEFT_STYLE_ID = 		PAR_BORDER_LEFT_GROUP + 1;
	public static final int PAR_BORDER_LEFT_THICKNESS_ID = 	PAR_BORDER_LEFT_GROUP + 2;
	public static final int PAR_BORDER_LEFT_COLOR_ID = 	PAR_BORDER_LEFT_GROUP + 3;

	public static final int PAR_BORDER_RIGHT_GROUP = 0x04200200;
	public static final int PAR_BORDER_RIGHT_STYLE_ID = 		PAR_BORDER_RIGHT_GROUP + 1;
	public static final int PAR_BORDER_RIGHT_THICKNESS_ID = 	PAR_BORDER_RIGHT_GROUP + 2;
	public static final int PAR_BORDER_RIGHT_COLOR_ID = 	PAR_BORDER_RIGHT_GROUP + 3;

	public static final int PAR_BORDER_TOP_GROUP = 0x04200300;
	public static final int PAR_BORDER_TOP_STYLE_ID = 		PAR_BORDER_TOP_GROUP + 1;
	public static final int PAR_BORDER_TOP_THICKNESS_ID = 	PAR_BORDER_TOP_GROUP + 2;
	public static final int PAR_BORDER_TOP_COLOR_ID = 	PAR_BORDER_TOP_GROUP + 3;

	public static final int PAR_BORDER_BOTTOM_GROUP = 0x04200400;
	public static final int PAR_BORDER_BOTTOM_STYLE_ID = 		PAR_BORDER_BOTTOM_GROUP + 1;
	public static final int PAR_BORDER_BOTTOM_THICKNESS_ID = 	PAR_BORDER_BOTTOM_GROUP + 2;
	public static final int PAR_BORDER_BOTTOM_COLOR_ID = 	PAR_BORDER_BOTTOM_GROUP + 3;

	/**
	 * Margin and padding members are left, right, top and bottom as +1 to +4, the same order as
	 * PAR_MARGIN_IDS and PAR_PADDING_IDS.
	 */
	public static final int PAR_MARGIN_GROUP = 0x04300000;
	public static final int PAR_MARGIN_LEFT_ID = 			PAR_MARGIN_GROUP + 1;
	public static final int PAR_MARGIN_RIGHT_ID = 			PAR_MARGIN_GROUP + 2;
	public static final int PAR_MARGIN_TOP_ID = 			PAR_MARGIN_GROUP + 3;
	public static final int PAR_MARGIN_BOTTOM_ID =			PAR_MARGIN_GROUP + 4;

	public static final int PAR_PADDING_GROUP = 0x04400000;
	public static final int PAR_PADDING_LEFT_ID = 			PAR_PADDING_GROUP + 1;
	public static final int PAR_PADDING_RIGHT_ID = 			PAR_PADDING_GROUP + 2;
	public static final int PAR_PADDING_TOP_ID = 			PAR_PADDING_GROUP + 3;
	public static final int PAR_PADDING_BOTTOM_ID =			PAR_PADDING_GROUP + 4;

	public static final int PAR_INDENT_GROUP = 0x04500000;
	public static final int PAR_INDENT_FIRST_LINE_ID = 		PAR_INDENT_GROUP + 1;

	/**
	 * Of the four page members, only the widow and orphan control spec carries
	 * Option.DEFAULT_TRUE; the others take only the parameter 5.
	 */
	public static final int PAR_PAGE_GROUP = 0x04600000;
	public static final int PAR_PAGE_WIDOW_ORPHAN_ID =	 	PAR_PAGE_GROUP + 1;
	public static final int PAR_PAGE_KEEP_TOGETHER_ID = 	PAR_PAGE_GROUP + 2;
	public static final int PAR_PAGE_KEEP_WITH_NEXT_ID = 	PAR_PAGE_GROUP + 3;
	public static final int PAR_PAGE_BREAK_BEFORE_ID = 	PAR_PAGE_GROUP + 4;

	public static final int PAR_OPTION_GROUP = 0x04700000;
	public static final int PAR_OPTION_NOWRAP_ID = 	PAR_OPTION_GROUP + 1;

	/**
	 * The paragraph option table, reused in STYLE_SPECS, COMPONENT_SPECS, COMMON_SPEC_SETS,
	 * ROW_SPECS and CONTROL_SPECS. par.level is the only entry here with inline value and label
	 * arrays: code 0 is "Body text" and code n is "Level n". It is also the only entry in the
	 * interface with Option.FLAG_NOT_EMPTY. The border entries repeat one pattern, first for the
	 * whole box and then for each of the four sides.
	 */
	public static final ParamOption[] PARAGRAPH_SPECS = 
	{
		new ParamOption(PAR_STYLE_ID, "par.style", 100, 100),
		new ParamOption(PAR_LEVEL_ID, "par.level", new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, 
			new String[] { "Body text", "Level 1", "Level 2", "Level 3", "Level 4", "Level 5", 
				"Level 6", "Level 7", "Level 8", "Level 9" }, Option.FLAG_NOT_EMPTY),
		new ParamOption(PAR_ALIGNMENT_ID, "par.alignment", HALIGN_VALUES, HALIGN_LABELS),
		new ParamOption(PAR_LINE_HEIGHT_ID, "par.lineHeight", 3, 5),
		new ParamOption(PAR_BKGR_OPAQUE_ID, "par.bkgr.opaque", 5),
		new ParamOption(PAR_BKGR_COLOR_ID, "par.bkgr.color", 8),
		new ParamOption(PAR_BORDER_STYLE_ID, "par.border.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(PAR_BORDER_THICKNESS_ID, "par.border.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(PAR_BORDER_COLOR_ID, "par.border.color", 8, Option.DEFAULT_COLOR),
		new ParamOption(PAR_BORDER_LEFT_STYLE_ID, "par.border.left.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(PAR_BORDER_LEFT_THICKNESS_ID, "par.border.left.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(PAR_BORDER_LEFT_COLOR_ID, "par.border.left.color", 8, Option.DEFAULT_COLOR),
		new ParamOption(PAR_BORDER_RIGHT_STYLE_ID, "par.border.right.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(PAR_BORDER_RIGHT_THICKNESS_ID, "par.border.right.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(PAR_BORDER_RIGHT_COLOR_ID, "par.border.right.color", 8, Option.DEFAULT_COLOR),
		new ParamOption(PAR_BORDER_TOP_STYLE_ID, "par.border.top.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(PAR_BORDER_TOP_THICKNESS_ID, "par.border.top.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(PAR_BORDER_TOP_COLOR_ID, "par.border.top.color", 8, Option.DEFAULT_COLOR),
		new ParamOption(PAR_BORDER_BOTTOM_STYLE_ID, "par.border.bottom.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(PAR_BORDER_BOTTOM_THICKNESS_ID, "par.border.bottom.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(PAR_BORDER_BOTTOM_COLOR_ID, "par.border.bottom.color", 8, Option.DEFAULT_COLOR),
		new ParamOption(PAR_MARGIN_LEFT_ID, "par.margin.left", 3, 2),
		new ParamOption(PAR_MARGIN_RIGHT_ID, "par.margin.right", 3, 2),
		new ParamOption(PAR_MARGIN_TOP_ID, "par.margin.top", 3, 2),
		new ParamOption(PAR_MARGIN_BOTTOM_ID, "par.margin.bottom", 3, 2),
		new ParamOption(PAR_PADDING_LEFT_ID, "par.padding.left", 3, 2),
		new ParamOption(PAR_PADDING_RIGHT_ID, "par.padding.right", 3, 2),
		new ParamOption(PAR_PADDING_TOP_ID, "par.padding.top", 3, 2),
		new ParamOption(PAR_PADDING_BOTTOM_ID, "par.padding.bottom", 3, 2),
		new ParamOption(PAR_INDENT_FIRST_LINE_ID, "par.indent.firstLine", 3, 2),
		new ParamOption(PAR_PAGE_WIDOW_ORPHAN_ID, "par.page.widowOrphanControl", 5, Option.DEFAULT_TRUE),
		new ParamOption(PAR_PAGE_KEEP_TOGETHER_ID, "par.page.keepTogether", 5),
		new ParamOption(PAR_PAGE_KEEP_WITH_NEXT_ID, "par.page.keepWithNext", 5),
		new ParamOption(PAR_PAGE_BREAK_BEFORE_ID, "par.page.breakBefore", 5),
		new ParamOption(PAR_OPTION_NOWRAP_ID, "par.option.nowrap", 5),
	};

	/**
	 * Parent groups come before their children, as par.border before par.border.left, and the keys
	 * nest by dots in the same way.
	 */
	public static final OptionBase[] PARAGRAPH_GROUPS = 
	{
		new OptionBase(PAR_BKGR_GROUP, "par.bkgr"),
		new OptionBase(PAR_BORDER_GROUP, "par.border"),
		new OptionBase(PAR_BORDER_LEFT_GROUP, "par.border.left"),
		new OptionBase(PAR_BORDER_RIGHT_GROUP, "par.border.right"),
		new OptionBase(PAR_BORDER_TOP_GROUP, "par.border.top"),
		new OptionBase(PAR_BORDER_BOTTOM_GROUP, "par.border.bottom"),
		new OptionBase(PAR_MARGIN_GROUP, "par.margin"),
		new OptionBase(PAR_PADDING_GROUP, "par.padding"),
		new OptionBase(PAR_INDENT_GROUP, "par.indent"),
		new OptionBase(PAR_PAGE_GROUP, "par.page"),
		new OptionBase(PAR_OPTION_GROUP, "par.option"),
	};

	// per-side ids in left, right, top, bottom order
	public static final int[] PAR_MARGIN_IDS = new int[]
	{ 
		PAR_MARGIN_LEFT_ID, PAR_MARGIN_RIGHT_ID, PAR_MARGIN_TOP_ID, PAR_MARGIN_BOTTOM_ID
	};

	/**
	 * Uses the same left, right, top, bottom slots as PAR_MARGIN_IDS, so one side index picks both
	 * the margin id and the padding id for a side.
	 */
	public static final int[] PAR_PADDING_IDS = new int[]
	{ 
		PAR_PADDING_LEFT_ID, PAR_PADDING_RIGHT_ID, PAR_PADDING_TOP_ID, PAR_PADDING_BOTTOM_ID
	};
	
	/**
	 * Holds side groups, not member ids, in left, right, top, bottom order. Adding 1, 2 or 3 to an
	 * entry gives that side's style, thickness or color id; PAR_BORDER_SIDE_GROUPS[2] + 3 equals
	 * PAR_BORDER_TOP_COLOR_ID.
	 */
	public static final int[] PAR_BORDER_SIDE_GROUPS = new int[]
	{ 
		PAR_BORDER_LEFT_GROUP, PAR_BORDER_RIGHT_GROUP, PAR_BORDER_TOP_GROUP, PAR_BORDER_BOTTOM_GROUP
	};

	/** text flow style options */

	public static final int TXTFL_GROUP = 					0x05000000;
	/**
	 * The text flow ids are written as literals rather than group + n, but follow the same layout:
	 * 0x05100001 is member 1 of TXTFL_DELIMITER_GROUP. TXTFL_GROUP at 0x05 has no direct members
	 * and no group entry.
	 */
	public static final int TXTFL_DELIMITER_GROUP = 		0x05100000;
	public static final int TXTFL_DELIMITER_TYPE_ID =		0x05100001;
	public static final int TXTFL_DELIMITER_TEXT_ID =		0x05100002;
	public static final int TXTFL_DELIMITER_OVERRIDE_ID =	0x05100003;

	public static final int TXTFL_OPTION_GROUP = 			0x05200000;
	public static final int TXTFL_OPTION_RENDER_EMBEDDED_HTML_ID = TXTFL_OPTION_GROUP + 1;

	/**
	 * Appears in COMPONENT_SPECS, COMMON_SPEC_SETS, ROW_SPECS and CONTROL_SPECS but not in
	 * STYLE_SPECS. The delimiter type takes the separator codes and the shared
	 * DELIMITER_FLAG_OPTION.
	 */
	public static final ParamOption[] TEXT_FLOW_SPECS = 
	{
		new ParamOption(TXTFL_DELIMITER_TYPE_ID, "txtfl.delimiter.type", SEPARATOR_VALUES, SEPARATOR_NAMES, DELIMITER_FLAG_OPTION, 
			new OptionFlag(2, 1)),
		new ParamOption(TXTFL_DELIMITER_TEXT_ID, "txtfl.delimiter.text", 1),	
		new ParamOption(TXTFL_DELIMITER_OVERRIDE_ID, "txtfl.delimiter.override", 5, Option.FLAG_ESCAPE),
	
		new ParamOption(TXTFL_OPTION_RENDER_EMBEDDED_HTML_ID, "txtfl.option.renderEmbeddedHTML", 5),
	};

	/**
	 * The delimiter group is the only OptionBase in this interface built with a third string,
	 * txtfl.delimiter.default.
	 */
	public static final OptionBase[] TEXT_FLOW_GROUPS = 
	{
		new OptionBase(TXTFL_DELIMITER_GROUP, "txtfl.delimiter", "txtfl.delimiter.default"),
		new OptionBase(TXTFL_OPTION_GROUP, "txtfl.option"),
	};

	/** table style */

	public static final int TABLE_GROUP = 					0x06000000;
	/**
	 * The direct table members +1 to +4 sit under TABLE_GROUP, which has no group entry of its
	 * own. In TABLE_SPECS, autofit (+4) is listed before alignment (+3).
	 */
	public static final int TABLE_SIZING_ID = 				TABLE_GROUP + 1;
	public static final int TABLE_WIDTH_ID = 				TABLE_GROUP + 2;
	public static final int TABLE_ALIGNMENT_ID = 			TABLE_GROUP + 3;
	public static final int TABLE_AUTOFIT_ID =				TABLE_GROUP + 4;

	/**
	 * Cell spacing and cell padding each have a both, a horz and a vert member. The per-side extra
	 * padding is a nested group at 0x100 under TABLE_CELLPADDING_GROUP.
	 */
	public static final int TABLE_CELLSPACING_GROUP = 		0x06100000;
	public static final int TABLE_CELLSPACING_BOTH_ID =	 	TABLE_CELLSPACING_GROUP + 1;
	public static final int TABLE_CELLSPACING_HORZ_ID = 	TABLE_CELLSPACING_GROUP + 2;
	public static final int TABLE_CELLSPACING_VERT_ID = 	TABLE_CELLSPACING_GROUP + 3;

	public static final int TABLE_CELLPADDING_GROUP = 		0x06200000;
	public static final int TABLE_CELLPADDING_BOTH_ID = 	TABLE_CELLPADDING_GROUP + 1;
	public static final int TABLE_CELLPADDING_HORZ_ID = 	TABLE_CELLPADDING_GROUP + 2;
	public static final int TABLE_CELLPADDING_VERT_ID = 	TABLE_CELLPADDING_GROUP + 3;

	public static final int TABLE_CELLPADDING_EXTRA_GROUP = 0x06200100;
	public static final int TABLE_CELLPADDING_EXTRA_LEFT_ID = 	TABLE_CELLPADDING_EXTRA_GROUP + 1;
	public static final int TABLE_CELLPADDING_EXTRA_RIGHT_ID = 	TABLE_CELLPADDING_EXTRA_GROUP + 2;
	public static final int TABLE_CELLPADDING_EXTRA_TOP_ID = 	TABLE_CELLPADDING_EXTRA_GROUP + 3;
	public static final int TABLE_CELLPADDING_EXTRA_BOTTOM_ID = TABLE_CELLPADDING_EXTRA_GROUP + 4;

	/**
	 * Table margins have only left and right members, so TABLE_MARGIN_IDS has two slots, unlike
	 * the four-slot paragraph and list margin arrays.
	 */
	public static final int TABLE_MARGIN_GROUP = 			0x06300000;
	public static final int TABLE_MARGIN_LEFT_ID = 			TABLE_MARGIN_GROUP + 1;
	public static final int TABLE_MARGIN_RIGHT_ID = 		TABLE_MARGIN_GROUP + 2;
	
	public static final int TABLE_BKGR_GROUP = 				0x06400000;
	public static final int TABLE_BKGR_COLOR_ID =			TABLE_BKGR_GROUP + 1;

	/**
	 * Table borders add horz (0x500) and vert (0x600) side groups to the four sides, and all six
	 * appear in TABLE_BORDER_SIDE_GROUPS and TABLE_GROUPS.
	 */
	public static final int TABLE_BORDER_GROUP = 			0x06500000;
	public static final int TABLE_BORDER_STYLE_ID = 		TABLE_BORDER_GROUP + 1;
	public static final int TABLE_BORDER_THICKNESS_ID = 	TABLE_BORDER_GROUP + 2;
	public static final int TABLE_BORDER_COLOR_ID = 		TABLE_BORDER_GROUP + 3;

	public static final int TABLE_BORDER_LEFT_GROUP = 		0x06500100;
	public static final int TABLE_BORDER_LEFT_STYLE_ID = 		TABLE_BORDER_LEFT_GROUP + 1;
	public static final int TABLE_BORDER_LEFT_THICKNESS_ID = 	TABLE_BORDER_LEFT_GROUP + 2;
	public static final int TABLE_BORDER_LEFT_COLOR_ID = 		TABLE_BORDER_LEFT_GROUP + 3;

	public static final int TABLE_BORDER_RIGHT_GROUP = 		0x06500200;
	public static final int TABLE_BORDER_RIGHT_STYLE_ID = 		TABLE_BORDER_RIGHT_GROUP + 1;
	public static final int TABLE_BORDER_RIGHT_THICKNESS_ID = 	TABLE_BORDER_RIGHT_GROUP + 2;
	public static final int TABLE_BORDER_RIGHT_COLOR_ID = 		TABLE_BORDER_RIGHT_GROUP + 3;

	public static final int TABLE_BORDER_TOP_GROUP = 		0x06500300;
	public static final int TABLE_BORDER_TOP_STYLE_ID = 		TABLE_BORDER_TOP_GROUP + 1;
	public static final int TABLE_BORDER_TOP_THICKNESS_ID = 	TABLE_BORDER_TOP_GROUP + 2;
	public static final int TABLE_BORDER_TOP_COLOR_ID = 		TABLE_BORDER_TOP_GROUP + 3;

	public static final int TABLE_BORDER_BOTTOM_GROUP = 	0x06500400;
	public static final int TABLE_BORDER_BOTTOM_STYLE_ID = 		TABLE_BORDER_BOTTOM_GROUP + 1;
	public static final int TABLE_BORDER_BOTTOM_THICKNESS_ID = 	TABLE_BORDER_BOTTOM_GROUP + 2;
	public static final int TABLE_BORDER_BOTTOM_COLOR_ID = 		TABLE_BORDER_BOTTOM_GROUP + 3;

	public static final int TABLE_BORDER_HORZ_GROUP = 	0x06500500;
	public static final int TABLE_BORDER_HORZ_STYLE_ID = 		TABLE_BORDER_HORZ_GROUP + 1;
	public static final int TABLE_BORDER_HORZ_THICKNESS_ID = 	TABLE_BORDER_HORZ_GROUP + 2;
	public static final int TABLE_BORDER_HORZ_COLOR_ID = 		TABLE_BORDER_HORZ_GROUP + 3;

	public static final int TABLE_BORDER_VERT_GROUP = 	0x06500600;
	public static final int TABLE_BORDER_VERT_STYLE_ID = 		TABLE_BORDER_VERT_GROUP + 1;
	public static final int TABLE_BORDER_VERT_THICKNESS_ID = 	TABLE_BORDER_VERT_GROUP + 2;
	public static final int TABLE_BORDER_VERT_COLOR_ID = 		TABLE_BORDER_VERT_GROUP + 3;

	public static final int TABLE_PAGE_GROUP = 				0x06600000;
	public static final int TABLE_PAGE_REPEAT_HEADER_ID = 	TABLE_PAGE_GROUP + 1;
	public static final int TABLE_PAGE_KEEP_TOGETHER_ID = 	TABLE_PAGE_GROUP + 2;

	public static final int TABLE_OPTION_GROUP = 			0x06700000;
	// first member of the option group
	public static final int TABLE_OPTION_BORDER_STYLES_HTML_ID = TABLE_OPTION_GROUP + 1;

	/**
	 * The table option table, reused only in COMPONENT_SPECS. The whole-table border style is the
	 * only border style entry with an extra OptionFlag(2, 1). The side and inner border colors
	 * lack the Option.DEFAULT_COLOR that the whole-table color carries.
	 */
	public static final ParamOption[] TABLE_SPECS = 
	{
		new ParamOption(TABLE_SIZING_ID, "table.sizing", SIZING_VALUES, SIZING_LABELS, 
			Option.FLAG_REQUIRED),
		new ParamOption(TABLE_WIDTH_ID, "table.width", 3, 3, Option.FLAG_ESCAPE),
		new ParamOption(TABLE_AUTOFIT_ID, "table.autofit", 5, Option.DEFAULT_TRUE, Option.FLAG_REQUIRED),
		new ParamOption(TABLE_ALIGNMENT_ID, "table.alignment", HALIGN_VALUES, HALIGN_LABELS),
			
		new ParamOption(TABLE_CELLSPACING_BOTH_ID, "table.cellspacing.both", 3, 2),
		new ParamOption(TABLE_CELLSPACING_HORZ_ID, "table.cellspacing.horz", 3, 2),
		new ParamOption(TABLE_CELLSPACING_VERT_ID, "table.cellspacing.vert", 3, 2),

		new ParamOption(TABLE_CELLPADDING_BOTH_ID, "table.cellpadding.both", 3, 2),
		new ParamOption(TABLE_CELLPADDING_HORZ_ID, "table.cellpadding.horz", 3, 2),
		new ParamOption(TABLE_CELLPADDING_VERT_ID, "table.cellpadding.vert", 3, 2),

		new ParamOption(TABLE_CELLPADDING_EXTRA_LEFT_ID, "table.cellpadding.extra.left", 3, 2,
			Option.FLAG_UPPERCASE),
		new ParamOption(TABLE_CELLPADDING_EXTRA_RIGHT_ID, "table.cellpadding.extra.right", 3, 2,
			Option.FLAG_UPPERCASE),
		new ParamOption(TABLE_CELLPADDING_EXTRA_TOP_ID, "table.cellpadding.extra.top", 3, 2,
			Option.FLAG_UPPERCASE),
		new ParamOption(TABLE_CELLPADDING_EXTRA_BOTTOM_ID, "table.cellpadding.extra.bottom", 3, 2,
			Option.FLAG_UPPERCASE),

		new ParamOption(TABLE_MARGIN_LEFT_ID, "table.margin.left", 3, 2,
			Option.FLAG_REQUIRED),
		new ParamOption(TABLE_MARGIN_RIGHT_ID, "table.margin.right", 3, 2, 
			Option.FLAG_REQUIRED),

		new ParamOption(TABLE_BKGR_COLOR_ID, "table.bkgr.color", 8),
		new ParamOption(TABLE_BORDER_STYLE_ID, "table.border.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102,
			new OptionFlag(2, 1)),	
		new ParamOption(TABLE_BORDER_THICKNESS_ID, "table.border.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TABLE_BORDER_COLOR_ID, "table.border.color", 8, Option.DEFAULT_COLOR),
		new ParamOption(TABLE_BORDER_LEFT_STYLE_ID, "table.border.left.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(TABLE_BORDER_LEFT_THICKNESS_ID, "table.border.left.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TABLE_BORDER_LEFT_COLOR_ID, "table.border.left.color", 8),
		new ParamOption(TABLE_BORDER_RIGHT_STYLE_ID, "table.border.right.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(TABLE_BORDER_RIGHT_THICKNESS_ID, "table.border.right.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TABLE_BORDER_RIGHT_COLOR_ID, "table.border.right.color", 8),
		new ParamOption(TABLE_BORDER_TOP_STYLE_ID, "table.border.top.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(TABLE_BORDER_TOP_THICKNESS_ID, "table.border.top.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TABLE_BORDER_TOP_COLOR_ID, "table.border.top.color", 8),
		new ParamOption(TABLE_BORDER_BOTTOM_STYLE_ID, "table.border.bottom.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(TABLE_BORDER_BOTTOM_THICKNESS_ID, "table.border.bottom.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TABLE_BORDER_BOTTOM_COLOR_ID, "table.border.bottom.color", 8),
		new ParamOption(TABLE_BORDER_HORZ_STYLE_ID, "table.border.horz.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(TABLE_BORDER_HORZ_THICKNESS_ID, "table.border.horz.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TABLE_BORDER_HORZ_COLOR_ID, "table.border.horz.color", 8),
		new ParamOption(TABLE_BORDER_VERT_STYLE_ID, "table.border.vert.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(TABLE_BORDER_VERT_THICKNESS_ID, "table.border.vert.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TABLE_BORDER_VERT_COLOR_ID, "table.border.vert.color", 8),
							
		new ParamOption(TABLE_PAGE_REPEAT_HEADER_ID, "table.page.repeatHeader", 5,
			Option.FLAG_REQUIRED),
		new ParamOption(TABLE_PAGE_KEEP_TOGETHER_ID, "table.page.keepTogether", 5,
			Option.FLAG_REQUIRED),
	
		new ParamOption(TABLE_OPTION_BORDER_STYLES_HTML_ID, "table.option.borderStylesInHTML", 5,
			Option.FLAG_REQUIRED),
	};

	/**
	 * One entry per table subgroup, including the nested extra cell padding group and all six
	 * border side groups. TABLE_GROUP itself is not listed.
	 */
	public static final OptionBase[] TABLE_GROUPS = 
	{
		new OptionBase(TABLE_CELLSPACING_GROUP, "table.cellspacing"),
		new OptionBase(TABLE_CELLPADDING_GROUP, "table.cellpadding"),
		new OptionBase(TABLE_CELLPADDING_EXTRA_GROUP, "table.cellpadding.extra"),
		new OptionBase(TABLE_MARGIN_GROUP, "table.margin"),
		new OptionBase(TABLE_BKGR_GROUP, "table.bkgr"),
		new OptionBase(TABLE_BORDER_GROUP, "table.border"),
		new OptionBase(TABLE_BORDER_LEFT_GROUP, "table.border.left"),
		new OptionBase(TABLE_BORDER_RIGHT_GROUP, "table.border.right"),
		new OptionBase(TABLE_BORDER_TOP_GROUP, "table.border.top"),
		new OptionBase(TABLE_BORDER_BOTTOM_GROUP, "table.border.bottom"),
		new OptionBase(TABLE_BORDER_HORZ_GROUP, "table.border.horz"),
		new OptionBase(TABLE_BORDER_VERT_GROUP, "table.border.vert"),
		new OptionBase(TABLE_PAGE_GROUP, "table.page"),
		new OptionBase(TABLE_OPTION_GROUP, "table.option"),
	};

	/**
	 * Two slots only, left then right, matching the two members of TABLE_MARGIN_GROUP.
	 */
	public static final int[] TABLE_MARGIN_IDS = new int[]
	{ 
		TABLE_MARGIN_LEFT_ID, TABLE_MARGIN_RIGHT_ID
	};

	/**
	 * Six side groups: left, right, top and bottom, then horz and vert. The first four slots line
	 * up with PAR_BORDER_SIDE_GROUPS.
	 */
	public static final int[] TABLE_BORDER_SIDE_GROUPS = new int[]
	{ 
		TABLE_BORDER_LEFT_GROUP, TABLE_BORDER_RIGHT_GROUP, TABLE_BORDER_TOP_GROUP, 
		TABLE_BORDER_BOTTOM_GROUP, TABLE_BORDER_HORZ_GROUP, TABLE_BORDER_VERT_GROUP 
	};

	/** table row style */

	public static final int TROW_RESERVED_GROUP = 			0x07000000;

	/**
	 * Row options start at subgroup 0x071 because TROW_RESERVED_GROUP at 0x07000000 has no
	 * members. The height value and set-min flag are members +1 and +2 of TROW_HEIGHT_GROUP.
	 */
	public static final int TROW_HEIGHT_GROUP = 				0x07100000;
	public static final int TROW_HEIGHT_VALUE_ID = 			TROW_HEIGHT_GROUP + 1;
	public static final int TROW_HEIGHT_SET_MIN_ID = 		TROW_HEIGHT_GROUP + 2;
	
	public static final int TROW_ALIGN_GROUP = 				0x07200000;
	public static final int TROW_ALIGN_HORZ_ID =		 	TROW_ALIGN_GROUP + 1;
	public static final int TROW_ALIGN_VERT_ID = 			TROW_ALIGN_GROUP + 2;
	
	public static final int TROW_BKGR_GROUP =				0x07300000;
	public static final int TROW_BKGR_COLOR_ID =			TROW_BKGR_GROUP + 1;
	
	public static final int TROW_BORDER_GROUP = 			0x07400000;
	public static final int TROW_BORDER_STYLE_ID = 			TROW_BORDER_GROUP + 1;
	public static final int TROW_BORDER_THICKNESS_ID = 		TROW_BORDER_GROUP + 2;
	public static final int TROW_BORDER_COLOR_ID = 			TROW_BORDER_GROUP + 3;

	public static final int TROW_BORDER_LEFT_GROUP = 		0x07400100;
	public static final int TROW_BORDER_LEFT_STYLE_ID = 	TROW_BORDER_LEFT_GROUP + 1;
	public static final int TROW_BORDER_LEFT_THICKNESS_ID = TROW_BORDER_LEFT_GROUP + 2;
	public static final int TROW_BORDER_LEFT_COLOR_ID = 	TROW_BORDER_LEFT_GROUP + 3;

	public static final int TROW_BORDER_RIGHT_GROUP = 		0x07400200;
	public static final int TROW_BORDER_RIGHT_STYLE_ID = 		TROW_BORDER_RIGHT_GROUP + 1;
	public static final int TROW_BORDER_RIGHT_THICKNESS_ID = 	TROW_BORDER_RIGHT_GROUP + 2;
	public static final int TROW_BORDER_RIGHT_COLOR_ID = 	TROW_BORDER_RIGHT_GROUP + 3;

	public static final int TROW_BORDER_TOP_GROUP = 		0x07400300;
	public static final int TROW_BORDER_TOP_STYLE_ID = 		TROW_BORDER_TOP_GROUP + 1;
	public static final int TROW_BORDER_TOP_THICKNESS_ID = 	TROW_BORDER_TOP_GROUP + 2;
	public static final int TROW_BORDER_TOP_COLOR_ID =		TROW_BORDER_TOP_GROUP + 3;

	public static final int TROW_BORDER_BOTTOM_GROUP = 		0x07400400;
	public static final int TROW_BORDER_BOTTOM_STYLE_ID = 		TROW_BORDER_BOTTOM_GROUP + 1;
	public static final int TROW_BORDER_BOTTOM_THICKNESS_ID = 	TROW_BORDER_BOTTOM_GROUP + 2;
	public static final int TROW_BORDER_BOTTOM_COLOR_ID = 	TROW_BORDER_BOTTOM_GROUP + 3;

	public static final int TROW_BORDER_HORZ_GROUP = 		0x07400500;
	public static final int TROW_BORDER_HORZ_STYLE_ID = 		TROW_BORDER_HORZ_GROUP + 1;
	public static final int TROW_BORDER_HORZ_THICKNESS_ID = 	TROW_BORDER_HORZ_GROUP + 2;
	public static final int TROW_BORDER_HORZ_COLOR_ID = 		TROW_BORDER_HORZ_GROUP + 3;

	public static final int TROW_BORDER_VERT_GROUP = 		0x07400600;
	public static final int TROW_BORDER_VERT_STYLE_ID = 		TROW_BORDER_VERT_GROUP + 1;
	public static final int TROW_BORDER_VERT_THICKNESS_ID = 	TROW_BORDER_VERT_GROUP + 2;
	public static final int TROW_BORDER_VERT_COLOR_ID = 		TROW_BORDER_VERT_GROUP + 3;

	/**
	 * These two reserved values sit in TROW_BORDER_GROUP at 0x1300 and 0x1400. MASK_NIBBLE reads
	 * 0x300 and 0x400 from them, the same digits as the top and bottom side groups, and only the
	 * 0x1000 digit tells them apart. TCELL_INSIDE_TOP_ID and TCELL_INSIDE_BOTTOM_ID use the same
	 * layout.
	 */
	public static final int TROW_RESERVED_1 =			0x07401300;
	public static final int TROW_RESERVED_2 =			0x07401400;

	/**
	 * The row extra cell padding group hangs under this reserved subgroup at 0x100. Its members
	 * are left, right, top and bottom as +1 to +4.
	 */
	public static final int TROW_RESERVED_3 =				0x07500000;

	public static final int TROW_CELLPADDING_EXTRA_GROUP = 0x07500100;
	public static final int TROW_CELLPADDING_EXTRA_LEFT_ID = 	TROW_CELLPADDING_EXTRA_GROUP + 1;
	public static final int TROW_CELLPADDING_EXTRA_RIGHT_ID = 	TROW_CELLPADDING_EXTRA_GROUP + 2;
	public static final int TROW_CELLPADDING_EXTRA_TOP_ID = 	TROW_CELLPADDING_EXTRA_GROUP + 3;
	public static final int TROW_CELLPADDING_EXTRA_BOTTOM_ID = TROW_CELLPADDING_EXTRA_GROUP + 4;

	public static final int TROW_PAGE_GROUP = 				0x07600000;
	public static final int TROW_PAGE_KEEP_TOGETHER_ID =	TROW_PAGE_GROUP + 1;
	public static final int TROW_PAGE_KEEP_WITH_NEXT_ID = 	TROW_PAGE_GROUP + 2;

	/**
	 * The row option table, reused in COMPONENT_SPECS, COMMON_SPEC_SETS and ROW_SPECS.
	 * trow.height.value is the only entry in the interface with Option.FLAG_TRIM. The row vertical
	 * alignment carries OptionFlag(2, 1), as the cell vertical alignment does.
	 */
	public static final ParamOption[] TABLE_ROW_SPECS = 
	{
		new ParamOption(TROW_HEIGHT_VALUE_ID, "trow.height.value", 3, 2,
			Option.FLAG_REQUIRED, Option.FLAG_TRIM),
		new ParamOption(TROW_HEIGHT_SET_MIN_ID, "trow.height.setMin", 5,
			Option.FLAG_REQUIRED),
		new ParamOption(TROW_ALIGN_HORZ_ID, "trow.align.horz", HALIGN_VALUES, HALIGN_LABELS),
		new ParamOption(TROW_ALIGN_VERT_ID, "trow.align.vert", VALIGN_VALUES, VALIGN_LABELS,
			new OptionFlag(2, 1)),
		new ParamOption(TROW_BKGR_COLOR_ID, "trow.bkgr.color", 8),
		new ParamOption(TROW_BORDER_STYLE_ID, "trow.border.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(TROW_BORDER_THICKNESS_ID, "trow.border.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TROW_BORDER_COLOR_ID, "trow.border.color", 8),
		new ParamOption(TROW_BORDER_LEFT_STYLE_ID, "trow.border.left.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(TROW_BORDER_LEFT_THICKNESS_ID, "trow.border.left.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TROW_BORDER_LEFT_COLOR_ID, "trow.border.left.color", 8),
		new ParamOption(TROW_BORDER_RIGHT_STYLE_ID, "trow.border.right.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(TROW_BORDER_RIGHT_THICKNESS_ID, "trow.border.right.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TROW_BORDER_RIGHT_COLOR_ID, "trow.border.right.color", 8),
		new ParamOption(TROW_BORDER_TOP_STYLE_ID, "trow.border.top.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(TROW_BORDER_TOP_THICKNESS_ID, "trow.border.top.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TROW_BORDER_TOP_COLOR_ID, "trow.border.top.color", 8),
		new ParamOption(TROW_BORDER_BOTTOM_STYLE_ID, "trow.border.bottom.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(TROW_BORDER_BOTTOM_THICKNESS_ID, "trow.border.bottom.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TROW_BORDER_BOTTOM_COLOR_ID, "trow.border.bottom.color", 8),
		new ParamOption(TROW_BORDER_HORZ_STYLE_ID, "trow.border.horz.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(TROW_BORDER_HORZ_THICKNESS_ID, "trow.border.horz.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TROW_BORDER_HORZ_COLOR_ID, "trow.border.horz.color", 8),
		new ParamOption(TROW_BORDER_VERT_STYLE_ID, "trow.border.vert.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(TROW_BORDER_VERT_THICKNESS_ID, "trow.border.vert.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TROW_BORDER_VERT_COLOR_ID, "trow.border.vert.color", 8),
		new ParamOption(TROW_CELLPADDING_EXTRA_LEFT_ID, "trow.cellpadding.extra.left", 3, 2),
		new ParamOption(TROW_CELLPADDING_EXTRA_RIGHT_ID, "trow.cellpadding.extra.right", 3, 2),
		new ParamOption(TROW_CELLPADDING_EXTRA_TOP_ID, "trow.cellpadding.extra.top", 3, 2),
		new ParamOption(TROW_CELLPADDING_EXTRA_BOTTOM_ID, "trow.cellpadding.extra.bottom", 3, 2),
		new ParamOption(TROW_PAGE_KEEP_TOGETHER_ID, "trow.page.keepTogether", 5),
		new ParamOption(TROW_PAGE_KEEP_WITH_NEXT_ID, "trow.page.keepWithNext", 5),
	};
	/**
	 * TROW_RESERVED_3 is not listed, while its child TROW_CELLPADDING_EXTRA_GROUP is.
	 */
	public static final OptionBase[] TABLE_ROW_GROUPS = 
	{
		new OptionBase(TROW_HEIGHT_GROUP, "trow.height"),
		new OptionBase(TROW_ALIGN_GROUP, "trow.align"),
		new OptionBase(TROW_BKGR_GROUP, "trow.bkgr"),
		new OptionBase(TROW_BORDER_GROUP, "trow.border"),
		new OptionBase(TROW_BORDER_LEFT_GROUP, "trow.border.left"),
		new OptionBase(TROW_BORDER_RIGHT_GROUP, "trow.border.right"),
		new OptionBase(TROW_BORDER_TOP_GROUP, "trow.border.top"),
		new OptionBase(TROW_BORDER_BOTTOM_GROUP, "trow.border.bottom"),
		new OptionBase(TROW_BORDER_HORZ_GROUP, "trow.border.horz"),
		new OptionBase(TROW_BORDER_VERT_GROUP, "trow.border.vert"),
		new OptionBase(TROW_CELLPADDING_EXTRA_GROUP, "trow.cellpadding.extra"),
		new OptionBase(TROW_PAGE_GROUP, "trow.page"),
	};

	/**
	 * Six side groups in the same order as TABLE_BORDER_SIDE_GROUPS, so one index names the same
	 * side for tables and rows.
	 */
	public static final int[] TROW_BORDER_SIDE_GROUPS = new int[]
	{ 
		TROW_BORDER_LEFT_GROUP, TROW_BORDER_RIGHT_GROUP, TROW_BORDER_TOP_GROUP, 
		TROW_BORDER_BOTTOM_GROUP, TROW_BORDER_HORZ_GROUP, TROW_BORDER_VERT_GROUP 
	};

	/** table cell style */
	public static final int TCELL_RESERVED_1 =		0x08000000;
	/**
	 * Cell ids hang off TCELL_RESERVED_1 at 0x08000000, with the sizing option as its direct
	 * member 1. The subgroups step by 0x00100000: align 0x081, background 0x082, border 0x083,
	 * reserved 0x084 and options 0x085.
	 */
	public static final int TCELL_SIZING_ID = 		TCELL_RESERVED_1 + 1;

	public static final int TCELL_ALIGN_GROUP = 	TCELL_RESERVED_1 + 0x00100000;
	public static final int TCELL_ALIGN_HORZ_ID =	TCELL_ALIGN_GROUP + 1;
	public static final int TCELL_ALIGN_VERT_ID = 	TCELL_ALIGN_GROUP + 2;

	public static final int TCELL_BKGR_GROUP =		TCELL_RESERVED_1 + 0x00200000;
	public static final int TCELL_BKGR_COLOR_ID =	TCELL_BKGR_GROUP + 1;

	public static final int TCELL_BORDER_GROUP = 			TCELL_RESERVED_1 + 0x00300000;
	public static final int TCELL_BORDER_STYLE_ID = 		TCELL_BORDER_GROUP + 1;
	public static final int TCELL_BORDER_THICKNESS_ID = 	TCELL_BORDER_GROUP + 2;
	public static final int TCELL_BORDER_COLOR_ID = 		TCELL_BORDER_GROUP + 3;

	/**
	 * The cell border side groups take 0x100 to 0x600 under 0x08300000, the same side digits as in
	 * the table and row border groups.
	 */
	public static final int TCELL_BORDER_LEFT_GROUP = 			TCELL_RESERVED_1 + 0x00300100;
	public static final int TCELL_BORDER_LEFT_STYLE_ID = 		TCELL_BORDER_LEFT_GROUP + 1;
	public static final int TCELL_BORDER_LEFT_THICKNESS_ID = 	TCELL_BORDER_LEFT_GROUP + 2;
	public static final int TCELL_BORDER_LEFT_COLOR_ID = 		TCELL_BORDER_LEFT_GROUP + 3;

	public static final int TCELL_BORDER_RIGHT_GROUP = 			TCELL_RESERVED_1 + 0x00300200;
	public static final int TCELL_BORDER_RIGHT_STYLE_ID = 		TCELL_BORDER_RIGHT_GROUP + 1;
	public static final int TCELL_BORDER_RIGHT_THICKNESS_ID = 	TCELL_BORDER_RIGHT_GROUP + 2;
	public static final int TCELL_BORDER_RIGHT_COLOR_ID = 		TCELL_BORDER_RIGHT_GROUP + 3;

	public static final int TCELL_BORDER_TOP_GROUP = 			TCELL_RESERVED_1 + 0x00300300;
	public static final int TCELL_BORDER_TOP_STYLE_ID = 		TCELL_BORDER_TOP_GROUP + 1;
	public static final int TCELL_BORDER_TOP_THICKNESS_ID = 	TCELL_BORDER_TOP_GROUP + 2;
	public static final int TCELL_BORDER_TOP_COLOR_ID =			TCELL_BORDER_TOP_GROUP + 3;

	public static final int TCELL_BORDER_BOTTOM_GROUP = 		TCELL_RESERVED_1 + 0x00300400;
	public static final int TCELL_BORDER_BOTTOM_STYLE_ID = 		TCELL_BORDER_BOTTOM_GROUP + 1;
	public static final int TCELL_BORDER_BOTTOM_THICKNESS_ID = 	TCELL_BORDER_BOTTOM_GROUP + 2;
	public static final int TCELL_BORDER_BOTTOM_COLOR_ID = 		TCELL_BORDER_BOTTOM_GROUP + 3;

	public static final int TCELL_BORDER_HORZ_GROUP = 			TCELL_RESERVED_1 + 0x00300500;
	public static final int TCELL_BORDER_HORZ_STYLE_ID = 		TCELL_BORDER_HORZ_GROUP + 1;
	public static final int TCELL_BORDER_HORZ_THICKNESS_ID = 	TCELL_BORDER_HORZ_GROUP + 2;
	public static final int TCELL_BORDER_HORZ_COLOR_ID = 		TCELL_BORDER_HORZ_GROUP + 3;

	public static final int TCELL_BORDER_VERT_GROUP = 			TCELL_RESERVED_1 + 0x00300600;
	public static final int TCELL_BORDER_VERT_STYLE_ID = 		TCELL_BORDER_VERT_GROUP + 1;
	public static final int TCELL_BORDER_VERT_THICKNESS_ID = 	TCELL_BORDER_VERT_GROUP + 2;
	public static final int TCELL_BORDER_VERT_COLOR_ID = 		TCELL_BORDER_VERT_GROUP + 3;

	/**
	 * TCELL_RESERVED_2 is only a parent: its one child is the extra padding group at 0x100, whose
	 * members are left, right, top and bottom.
	 */
	public static final int TCELL_RESERVED_2 =				TCELL_RESERVED_1 + 0x00400000;

	public static final int TCELL_PADDING_EXTRA_GROUP = 	TCELL_RESERVED_2 + 0x00000100;
	public static final int TCELL_PADDING_EXTRA_LEFT_ID = 	TCELL_PADDING_EXTRA_GROUP + 1;
	public static final int TCELL_PADDING_EXTRA_RIGHT_ID = 	TCELL_PADDING_EXTRA_GROUP + 2;
	public static final int TCELL_PADDING_EXTRA_TOP_ID = 	TCELL_PADDING_EXTRA_GROUP + 3;
	public static final int TCELL_PADDING_EXTRA_BOTTOM_ID = TCELL_PADDING_EXTRA_GROUP + 4;

	public static final int TCELL_OPTION_GROUP = 	TCELL_RESERVED_1 + 0x00500000;
	public static final int TCELL_OPTION_NOWRAP_ID = TCELL_OPTION_GROUP + 1;

	/**
	 * The cell option table, used in CONTROL_SPECS as the row after the control-only entries.
	 * tcell.option.nowrap carries Option.FLAG_REQUIRED, while par.option.nowrap carries no flag.
	 */
	public static final ParamOption[] TABLE_CELL_SPECS = 
	{
		new ParamOption(TCELL_SIZING_ID, "tcell.sizing", SIZING_VALUES, SIZING_LABELS, Option.FLAG_REQUIRED),
		new ParamOption(TCELL_ALIGN_HORZ_ID, "tcell.align.horz", HALIGN_VALUES, HALIGN_LABELS),
		new ParamOption(TCELL_ALIGN_VERT_ID, "tcell.align.vert", VALIGN_VALUES, VALIGN_LABELS,
			new OptionFlag(2, 1)),
		new ParamOption(TCELL_BKGR_COLOR_ID, "tcell.bkgr.color", 8),
		new ParamOption(TCELL_BORDER_STYLE_ID, "tcell.border.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),
		new ParamOption(TCELL_BORDER_THICKNESS_ID, "tcell.border.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TCELL_BORDER_COLOR_ID, "tcell.border.color", 8),
		new ParamOption(TCELL_BORDER_LEFT_STYLE_ID, "tcell.border.left.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),
		new ParamOption(TCELL_BORDER_LEFT_THICKNESS_ID, "tcell.border.left.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TCELL_BORDER_LEFT_COLOR_ID, "tcell.border.left.color", 8),
		new ParamOption(TCELL_BORDER_RIGHT_STYLE_ID, "tcell.border.right.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),
		new ParamOption(TCELL_BORDER_RIGHT_THICKNESS_ID, "tcell.border.right.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TCELL_BORDER_RIGHT_COLOR_ID, "tcell.border.right.color", 8),
		new ParamOption(TCELL_BORDER_TOP_STYLE_ID, "tcell.border.top.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),
		new ParamOption(TCELL_BORDER_TOP_THICKNESS_ID, "tcell.border.top.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TCELL_BORDER_TOP_COLOR_ID, "tcell.border.top.color", 8),
		new ParamOption(TCELL_BORDER_BOTTOM_STYLE_ID, "tcell.border.bottom.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),
		new ParamOption(TCELL_BORDER_BOTTOM_THICKNESS_ID, "tcell.border.bottom.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TCELL_BORDER_BOTTOM_COLOR_ID, "tcell.border.bottom.color", 8),
		new ParamOption(TCELL_BORDER_HORZ_STYLE_ID, "tcell.border.horz.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),
		new ParamOption(TCELL_BORDER_HORZ_THICKNESS_ID, "tcell.border.horz.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TCELL_BORDER_HORZ_COLOR_ID, "tcell.border.horz.color", 8),
		new ParamOption(TCELL_BORDER_VERT_STYLE_ID, "tcell.border.vert.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),
		new ParamOption(TCELL_BORDER_VERT_THICKNESS_ID, "tcell.border.vert.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(TCELL_BORDER_VERT_COLOR_ID, "tcell.border.vert.color", 8),
		new ParamOption(TCELL_PADDING_EXTRA_LEFT_ID, "tcell.padding.extra.left", 3, 2),
		new ParamOption(TCELL_PADDING_EXTRA_RIGHT_ID, "tcell.padding.extra.right", 3, 2),
		new ParamOption(TCELL_PADDING_EXTRA_TOP_ID, "tcell.padding.extra.top", 3, 2),
		new ParamOption(TCELL_PADDING_EXTRA_BOTTOM_ID, "tcell.padding.extra.bottom", 3, 2),
		new ParamOption(TCELL_OPTION_NOWRAP_ID, "tcell.option.nowrap", 5, Option.FLAG_REQUIRED),
	};

	/**
	 * Neither TCELL_RESERVED_1 nor TCELL_RESERVED_2 has a group entry here, but their subgroups
	 * do.
	 */
	public static final OptionBase[] TABLE_CELL_GROUPS = 
	{
		new OptionBase(TCELL_ALIGN_GROUP, "tcell.align"),
		new OptionBase(TCELL_BKGR_GROUP, "tcell.bkgr"),
		new OptionBase(TCELL_BORDER_GROUP, "tcell.border"),
		new OptionBase(TCELL_BORDER_LEFT_GROUP, "tcell.border.left"),
		new OptionBase(TCELL_BORDER_RIGHT_GROUP, "tcell.border.right"),
		new OptionBase(TCELL_BORDER_TOP_GROUP, "tcell.border.top"),
		new OptionBase(TCELL_BORDER_BOTTOM_GROUP, "tcell.border.bottom"),
		new OptionBase(TCELL_BORDER_HORZ_GROUP, "tcell.border.horz"),
		new OptionBase(TCELL_BORDER_VERT_GROUP, "tcell.border.vert"),
		new OptionBase(TCELL_PADDING_EXTRA_GROUP, "tcell.padding.extra"),
		new OptionBase(TCELL_OPTION_GROUP, "tcell.option"),
	};

	/**
	 * TCELL_RESERVED_3 = 0x08301000 sits inside TCELL_BORDER_GROUP, above the side digit. The
	 * inside-border ids add 0x100 to 0x400 to it, so TCELL_INSIDE_LEFT_ID & MASK_LEVEL_2 gives
	 * TCELL_BORDER_GROUP.
	 */
	public static final int TCELL_RESERVED_3 =					0x08301000;

	// inside borders of a cell
	public static final int TCELL_INSIDE_LEFT_ID =	0x08301100;
	public static final int TCELL_INSIDE_RIGHT_ID =	0x08301200;
	public static final int TCELL_INSIDE_TOP_ID =	0x08301300;
	public static final int TCELL_INSIDE_BOTTOM_ID = 	0x08301400;

	/**
	 * Parallel to TCELL_INSIDE_BORDER_KEYS, with indexes 0 to 3 for left, right, top and bottom.
	 * These ids and keys have no entries in TABLE_CELL_SPECS.
	 */
	public static final int[] TCELL_INSIDE_BORDER_IDS = new int[]
	{
		TCELL_INSIDE_LEFT_ID, TCELL_INSIDE_RIGHT_ID, TCELL_INSIDE_TOP_ID, TCELL_INSIDE_BOTTOM_ID
	};
	
	// keys of the inside borders, in the order of TCELL_INSIDE_BORDER_IDS
	public static final String[] TCELL_INSIDE_BORDER_KEYS = new String[]
	{
		"tcell.border.inside.left", 
		"tcell.border.inside.right", 
		"tcell.border.inside.top", 
		"tcell.border.inside.bottom"
	};

	/**
	 * Eight entries, not six as in the table and row arrays: the four outer side groups, then the
	 * four inside border ids in place of horz and vert. Indexes i and i + 4 name the outer and the
	 * inside border of the same side, for example entries 2 and 6 for top.
	 */
	public static final int[] TCELL_BORDER_SIDE_GROUPS = new int[]
	{ 
		TCELL_BORDER_LEFT_GROUP, TCELL_BORDER_RIGHT_GROUP, TCELL_BORDER_TOP_GROUP, 
		TCELL_BORDER_BOTTOM_GROUP,
		// inside borders
		TCELL_INSIDE_LEFT_ID, TCELL_INSIDE_RIGHT_ID, TCELL_INSIDE_TOP_ID, 
		TCELL_INSIDE_BOTTOM_ID
	};

	/**
	 * Left, right, top, bottom slot order, the same as PAR_PADDING_IDS.
	 */
	public static final int[] TCELL_PADDING_IDS = new int[]
	{ 
		TCELL_PADDING_EXTRA_LEFT_ID, TCELL_PADDING_EXTRA_RIGHT_ID, TCELL_PADDING_EXTRA_TOP_ID, TCELL_PADDING_EXTRA_BOTTOM_ID
	};

	/** List attributes */
	public static final int LIST_GROUP = 					0x09000000;
	/**
	 * LIST_TYPE_ID is member 1 of LIST_GROUP. LIST_STYLE_TYPE_ID = 0x09100001 is member 1 of
	 * subgroup 0x09100000, which has no constant or group entry. The margin group at 0x092 has
	 * left, right, top and bottom as +1 to +4 and the block flag at +5.
	 */
	public static final int LIST_TYPE_ID = 					LIST_GROUP + 1;
	public static final int LIST_STYLE_TYPE_ID = 			0x09100001;
	public static final int LIST_MARGIN_GROUP = 			LIST_GROUP + 0x00200000;
	public static final int LIST_MARGIN_LEFT_ID = 			LIST_MARGIN_GROUP + 1;
	public static final int LIST_MARGIN_RIGHT_ID = 			LIST_MARGIN_GROUP + 2;
	public static final int LIST_MARGIN_TOP_ID = 			LIST_MARGIN_GROUP + 3;
	public static final int LIST_MARGIN_BOTTOM_ID = 		LIST_MARGIN_GROUP + 4;
	public static final int LIST_MARGIN_BLOCK_ID = 			LIST_MARGIN_GROUP + 5;

	/**
	 * The item margin and item delimiter groups are level-3 groups; under MASK_LEVEL_2 both reduce
	 * to 0x09300000, which no constant names.
	 */
	public static final int LIST_ITEM_MARGIN_GROUP = 		0x09310000;
	public static final int LIST_ITEM_MARGIN_TOP_ID = 		LIST_ITEM_MARGIN_GROUP + 1;
	public static final int LIST_ITEM_MARGIN_BOTTOM_ID = 	LIST_ITEM_MARGIN_GROUP + 2;

	public static final int LIST_ITEM_DELIMITER_GROUP = 	0x09320000;
	public static final int LIST_ITEM_DELIMITER_TYPE_ID =	LIST_ITEM_DELIMITER_GROUP + 1;
	public static final int LIST_ITEM_DELIMITER_TEXT_ID =	LIST_ITEM_DELIMITER_GROUP + 2;

	/**
	 * The list option table, reused only in COMPONENT_SPECS. list.style.type takes the full
	 * nine-code LIST_STYLE set, so bullets and numbering come from one value. Both item delimiter
	 * entries carry Option.FLAG_REQUIRED and an OptionFlag(2, ...), the text one holding ", ".
	 */
	public static final ParamOption[] LIST_SPECS = 
	{
		new ParamOption(LIST_TYPE_ID, "list.type", LIST_TYPE_VALUES, LIST_TYPE_NAMES,
			Option.FLAG_REQUIRED, new OptionFlag(4, LIST_TYPE_LABELS)),
		new ParamOption(LIST_STYLE_TYPE_ID, "list.style.type", LIST_STYLE_VALUES, LIST_STYLE_NAMES, 105,
			new OptionFlag[] { Option.FLAG_UPPERCASE, new OptionFlag(4, LIST_STYLE_LABELS) }),
		new ParamOption(LIST_MARGIN_BLOCK_ID, "list.margin.block", 5, 
			Option.FLAG_REQUIRED),
		new ParamOption(LIST_MARGIN_LEFT_ID, "list.margin.left", 3, 2, Option.FLAG_UPPERCASE),
		new ParamOption(LIST_MARGIN_RIGHT_ID, "list.margin.right", 3, 2, Option.FLAG_UPPERCASE),
		new ParamOption(LIST_MARGIN_TOP_ID, "list.margin.top", 3, 2, Option.FLAG_UPPERCASE),
		new ParamOption(LIST_MARGIN_BOTTOM_ID, "list.margin.bottom", 3, 2, Option.FLAG_UPPERCASE),
		
		new ParamOption(LIST_ITEM_MARGIN_TOP_ID, "list.item.margin.top", 3, 2, Option.FLAG_UPPERCASE),
		new ParamOption(LIST_ITEM_MARGIN_BOTTOM_ID, "list.item.margin.bottom", 3, 2, Option.FLAG_UPPERCASE),
		new ParamOption(LIST_ITEM_DELIMITER_TYPE_ID, "list.item.delimiter.type", SEPARATOR_VALUES, SEPARATOR_NAMES, 
			DELIMITER_FLAG_OPTION, Option.FLAG_REQUIRED, new OptionFlag(2, 2)),
		new ParamOption(LIST_ITEM_DELIMITER_TEXT_ID, "list.item.delimiter.text", 1, 
			Option.FLAG_REQUIRED, new OptionFlag(2, ", ")),
	};

	/**
	 * LIST_GROUP is not listed; only its three subgroups are.
	 */
	public static final OptionBase[] LIST_GROUPS = 
	{
		new OptionBase(LIST_MARGIN_GROUP, "list.margin"),
		new OptionBase(LIST_ITEM_MARGIN_GROUP, "list.item.margin"),
		new OptionBase(LIST_ITEM_DELIMITER_GROUP, "list.item.delimiter"),
	};

	/**
	 * Left, right, top, bottom slots, the same layout as PAR_MARGIN_IDS.
	 */
	public static final int[] LIST_MARGIN_IDS = new int[]
	{ 
		LIST_MARGIN_LEFT_ID, LIST_MARGIN_RIGHT_ID, LIST_MARGIN_TOP_ID, LIST_MARGIN_BOTTOM_ID
	};

	/** special listItem attributes */

	public static final int LIST_ITEM_GROUP = 				0x0a000000;
	/**
	 * List item options sit at 0x0a, and their only group is the margin group at 0x0a1.
	 * LIST_ITEM_GROUP itself has no members.
	 */
	public static final int LI_MARGIN_GROUP = 				0x0a100000;
	public static final int LI_MARGIN_TOP_ID = 				LI_MARGIN_GROUP + 1;
	public static final int LI_MARGIN_BOTTOM_ID = 			LI_MARGIN_GROUP + 2;

	/**
	 * Reused in COMPONENT_SPECS and ROW_SPECS.
	 */
	public static final ParamOption[] LIST_ITEM_SPECS = 
	{
		new ParamOption(LI_MARGIN_TOP_ID, "li.margin.top", 3, 2),
		new ParamOption(LI_MARGIN_BOTTOM_ID, "li.margin.bottom", 3, 2),
	};

	public static final OptionBase[] LIST_ITEM_GROUPS = 
	{
		new OptionBase(LI_MARGIN_GROUP, "li.margin"),
	};

	// left and right have no list item margin
	public static final int[] LI_MARGIN_IDS = new int[]
	{ 
		0, 0, LI_MARGIN_TOP_ID, LI_MARGIN_BOTTOM_ID
	};

	/** image style options */

	public static final int IMAGE_ALIGN_GROUP = 0x0b000000;
	/**
	 * Image alignment is the only member of IMAGE_ALIGN_GROUP, which IMAGE_GROUPS leaves out. It
	 * takes the ALIGN_* codes, names and labels.
	 */
	public static final int IMAGE_ALIGNMENT_ID = IMAGE_ALIGN_GROUP + 1;

	public static final int IMAGE_SCALE_GROUP = 0x0b100000;
	public static final int IMAGE_SCALE_ZOOM_ID = IMAGE_SCALE_GROUP + 1;

	/**
	 * Fit-size and fit-frame are level-3 groups under IMAGE_SCALE_GROUP. Both 0x0b110000 and
	 * 0x0b120000 give 0x0b100000 under MASK_LEVEL_2, matching their keys image.scale.fitSize and
	 * image.scale.fitFrame, which extend image.scale.
	 */
	public static final int IMAGE_SCALE_FIT_SIZE_GROUP = 0x0b110000;
	public static final int IMAGE_SCALE_FIT_WIDTH_ID = 		IMAGE_SCALE_FIT_SIZE_GROUP + 1;
	public static final int IMAGE_SCALE_FIT_HEIGHT_ID = 	IMAGE_SCALE_FIT_SIZE_GROUP + 2;

	public static final int IMAGE_FIT_FRAME_GROUP = 0x0b120000;
	public static final int IMAGE_FIT_FRAME_WIDTH_ID = 	IMAGE_FIT_FRAME_GROUP + 1;
	public static final int IMAGE_FIT_FRAME_HEIGHT_ID = IMAGE_FIT_FRAME_GROUP + 2;

	public static final int IMAGE_BORDER_GROUP = 			0x0b200000;
	public static final int IMAGE_BORDER_STYLE_ID = 		IMAGE_BORDER_GROUP + 1;
	public static final int IMAGE_BORDER_THICKNESS_ID = 	IMAGE_BORDER_GROUP + 2;
	public static final int IMAGE_BORDER_COLOR_ID = 		IMAGE_BORDER_GROUP + 3;

	/**
	 * Images have only the four outer side groups, with no horz or vert, so
	 * IMAGE_BORDER_SIDE_GROUPS has four slots.
	 */
	public static final int IMAGE_BORDER_LEFT_GROUP = 			0x0b200100;
	public static final int IMAGE_BORDER_LEFT_STYLE_ID = 		IMAGE_BORDER_LEFT_GROUP + 1;
	public static final int IMAGE_BORDER_LEFT_THICKNESS_ID = 	IMAGE_BORDER_LEFT_GROUP + 2;
	public static final int IMAGE_BORDER_LEFT_COLOR_ID = 		IMAGE_BORDER_LEFT_GROUP + 3;

	public static final int IMAGE_BORDER_RIGHT_GROUP = 			0x0b200200;
	public static final int IMAGE_BORDER_RIGHT_STYLE_ID = 		IMAGE_BORDER_RIGHT_GROUP + 1;
	public static final int IMAGE_BORDER_RIGHT_THICKNESS_ID = 	IMAGE_BORDER_RIGHT_GROUP + 2;
	public static final int IMAGE_BORDER_RIGHT_COLOR_ID = 		IMAGE_BORDER_RIGHT_GROUP + 3;

	public static final int IMAGE_BORDER_TOP_GROUP = 			0x0b200300;
	public static final int IMAGE_BORDER_TOP_STYLE_ID = 		IMAGE_BORDER_TOP_GROUP + 1;
	public static final int IMAGE_BORDER_TOP_THICKNESS_ID = 	IMAGE_BORDER_TOP_GROUP + 2;
	public static final int IMAGE_BORDER_TOP_COLOR_ID = 		IMAGE_BORDER_TOP_GROUP + 3;

	public static final int IMAGE_BORDER_BOTTOM_GROUP = 		0x0b200400;
	public static final int IMAGE_BORDER_BOTTOM_STYLE_ID = 		IMAGE_BORDER_BOTTOM_GROUP + 1;
	public static final int IMAGE_BORDER_BOTTOM_THICKNESS_ID =	IMAGE_BORDER_BOTTOM_GROUP + 2;
	public static final int IMAGE_BORDER_BOTTOM_COLOR_ID = 		IMAGE_BORDER_BOTTOM_GROUP + 3;

	/**
	 * Three option members, and each of their specs carries Option.FLAG_REQUIRED.
	 */
	public static final int IMAGE_OPTION_GROUP = 			0x0b300000;
	public static final int IMAGE_OPTION_ALLOW_ROTATION_ID = IMAGE_OPTION_GROUP + 1;
	public static final int IMAGE_OPTION_ALLOW_SCALING_HTML_ID = 	IMAGE_OPTION_GROUP + 2;
	public static final int IMAGE_OPTION_ENABLE_HLINK_BORDER_ID = 	IMAGE_OPTION_GROUP + 3;


	/**
	 * The image option table, reused only in CONTROL_SPECS. The zoom factor and both fit-frame
	 * entries take the parameters 3, 3 with Option.DEFAULT_BYTE, as text.font.size.relative and
	 * spacer.height.relative do. The fit-size width and height take 3, 2, like the margin entries.
	 */
	public static final ParamOption[] IMAGE_SPECS = 
	{
		new ParamOption(IMAGE_ALIGNMENT_ID, "image.alignment", ALIGN_VALUES, ALIGN_NAMES, 
			new OptionFlag[] { Option.FLAG_UPPERCASE, new OptionFlag(4, ALIGN_LABELS) }),
		new ParamOption(IMAGE_SCALE_ZOOM_ID, "image.scale.zoomFactor", 3, 3, Option.DEFAULT_BYTE),
		new ParamOption(IMAGE_SCALE_FIT_WIDTH_ID, "image.scale.fitSize.width", 3, 2),
		new ParamOption(IMAGE_SCALE_FIT_HEIGHT_ID, "image.scale.fitSize.height", 3, 2),
		new ParamOption(IMAGE_FIT_FRAME_WIDTH_ID, "image.scale.fitFrame.width", 3, 3, Option.DEFAULT_BYTE),
		new ParamOption(IMAGE_FIT_FRAME_HEIGHT_ID, "image.scale.fitFrame.height", 3, 3, Option.DEFAULT_BYTE),
		new ParamOption(IMAGE_BORDER_STYLE_ID, "image.border.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(IMAGE_BORDER_THICKNESS_ID, "image.border.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(IMAGE_BORDER_COLOR_ID, "image.border.color", 8),
		new ParamOption(IMAGE_BORDER_LEFT_STYLE_ID, "image.border.left.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(IMAGE_BORDER_LEFT_THICKNESS_ID, "image.border.left.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(IMAGE_BORDER_LEFT_COLOR_ID, "image.border.left.color", 8),
		new ParamOption(IMAGE_BORDER_RIGHT_STYLE_ID, "image.border.right.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(IMAGE_BORDER_RIGHT_THICKNESS_ID, "image.border.right.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(IMAGE_BORDER_RIGHT_COLOR_ID, "image.border.right.color", 8),
		new ParamOption(IMAGE_BORDER_TOP_STYLE_ID, "image.border.top.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(IMAGE_BORDER_TOP_THICKNESS_ID, "image.border.top.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(IMAGE_BORDER_TOP_COLOR_ID, "image.border.top.color", 8),
		new ParamOption(IMAGE_BORDER_BOTTOM_STYLE_ID, "image.border.bottom.style", BORDER_STYLE_VALUES, BORDER_STYLE_NAMES, 102),	
		new ParamOption(IMAGE_BORDER_BOTTOM_THICKNESS_ID, "image.border.bottom.thickness", BORDER_WIDTH_VALUES, BORDER_WIDTH_NAMES),
		new ParamOption(IMAGE_BORDER_BOTTOM_COLOR_ID, "image.border.bottom.color", 8),
		new ParamOption(IMAGE_OPTION_ALLOW_ROTATION_ID, "image.option.allowRotation", 5,
			Option.FLAG_REQUIRED),
		new ParamOption(IMAGE_OPTION_ALLOW_SCALING_HTML_ID, "image.option.allowScalingInHTML", 5,
			Option.FLAG_REQUIRED),
		new ParamOption(IMAGE_OPTION_ENABLE_HLINK_BORDER_ID, "image.option.enableHLinkBorder", 5,
			Option.FLAG_REQUIRED),	
	};

	/**
	 * IMAGE_ALIGN_GROUP has no entry here; the scale group comes before its two nested groups.
	 */
	public static final OptionBase[] IMAGE_GROUPS = 
	{
		new OptionBase(IMAGE_SCALE_GROUP, "image.scale"),
		new OptionBase(IMAGE_SCALE_FIT_SIZE_GROUP, "image.scale.fitSize"),
		new OptionBase(IMAGE_FIT_FRAME_GROUP, "image.scale.fitFrame"),
		new OptionBase(IMAGE_BORDER_GROUP, "image.border"),
		new OptionBase(IMAGE_BORDER_LEFT_GROUP, "image.border.left"),
		new OptionBase(IMAGE_BORDER_RIGHT_GROUP, "image.border.right"),
		new OptionBase(IMAGE_BORDER_TOP_GROUP, "image.border.top"),
		new OptionBase(IMAGE_BORDER_BOTTOM_GROUP, "image.border.bottom"),
		new OptionBase(IMAGE_OPTION_GROUP, "image.option"),
	};

	/**
	 * Left, right, top, bottom order, the same as PAR_BORDER_SIDE_GROUPS.
	 */
	public static final int[] IMAGE_BORDER_SIDE_GROUPS = new int[]
	{ 
		IMAGE_BORDER_LEFT_GROUP, IMAGE_BORDER_RIGHT_GROUP, IMAGE_BORDER_TOP_GROUP, IMAGE_BORDER_BOTTOM_GROUP
	};

	/** style definition options */

	public static final int STYLE_NAME_ID = 0x0c000001;
	/**
	 * The style definition ids are plain literals 0x0c000001 to 0x0c000005, with no group constant
	 * and no group entry. All five specs carry Option.FLAG_REQUIRED.
	 */
	public static final int STYLE_ID = 0x0c000002;
	public static final int STYLE_DEFAULT_ID = 0x0c000003;
	public static final int STYLE_LOCAL_ID = 0x0c000004;
	public static final int STYLE_DESCRIPTION_ID = 0x0c000005;

	/**
	 * Row 0 holds the style's own fields. The complete TEXT_SPECS and PARAGRAPH_SPECS arrays
	 * follow by reference as rows 1 and 2, so a style definition accepts every text and paragraph
	 * option.
	 */
	public static final ParamOption[][] STYLE_SPECS = 
	{
		new ParamOption[]
		{
			new ParamOption(STYLE_NAME_ID, "style.name", 1, 106, Option.FLAG_REQUIRED),
			new ParamOption(STYLE_ID, "style.id", 1, Option.FLAG_REQUIRED),
			new ParamOption(STYLE_DEFAULT_ID, "style.default", 5, Option.FLAG_REQUIRED),
			new ParamOption(STYLE_LOCAL_ID, "style.local", 5, Option.FLAG_REQUIRED),
			new ParamOption(STYLE_DESCRIPTION_ID, "style.description", 1, 106, Option.FLAG_REQUIRED),
		},
		TEXT_SPECS,
		PARAGRAPH_SPECS,
	};
	/**
	 * Two rows, TEXT_GROUPS then PARAGRAPH_GROUPS, at indexes 0 and 1, while the matching spec
	 * arrays sit at indexes 1 and 2 of STYLE_SPECS. Row 0 of STYLE_SPECS has no group row here.
	 */
	public static final OptionBase[][] STYLE_GROUPS = 
	{
		TEXT_GROUPS,
		PARAGRAPH_GROUPS,
	};

	/** document-wide parameters */

	public static final int DOC_GROUP = 					0x0d000000;
	/**
	 * Units and dots per inch are direct members of DOC_GROUP. DOC_DEFAULT_RESERVED takes member 2
	 * of the default group and has no spec, so the font and background are +1 and +3.
	 */
	public static final int DOC_LENGTH_UNITS_ID = 			DOC_GROUP + 1;
	public static final int DOC_DOTS_PER_INCH_ID = 		DOC_GROUP + 2;

	public static final int DOC_DEFAULT_GROUP = 			0x0d100000;
	public static final int DOC_DEFAULT_FONT_ID = 			DOC_DEFAULT_GROUP + 1;
	public static final int DOC_DEFAULT_RESERVED = 			DOC_DEFAULT_GROUP + 2;
	public static final int DOC_DEFAULT_BKGR_ID = 			DOC_DEFAULT_GROUP + 3;

	/**
	 * The hyperlink group is a level-3 id, 0x0d210000, under 0x0d200000, which has no constant.
	 * Its link, visited and active members appear in DOC_HLINK_IDS in the same order.
	 */
	public static final int DOC_HLINK_GROUP = 				0x0d210000;
	public static final int DOC_HLINK_LINK_ID = 			DOC_HLINK_GROUP + 1;
	public static final int DOC_HLINK_VISITED_ID = 			DOC_HLINK_GROUP + 2;
	public static final int DOC_HLINK_ACTIVE_ID = 			DOC_HLINK_GROUP + 3;

	/**
	 * The paper code, width, height and orientation are +1 to +4. DOC_PAPER_SIZE_IDS lists only
	 * the width and height.
	 */
	public static final int DOC_PAPER_GROUP = 				0x0d300000;
	public static final int DOC_PAPER_SIZE_ID = 			DOC_PAPER_GROUP + 1;
	public static final int DOC_PAPER_WIDTH_ID = 			DOC_PAPER_GROUP + 2;
	public static final int DOC_PAPER_HEIGHT_ID = 			DOC_PAPER_GROUP + 3;
	public static final int DOC_PAPER_ORIENTATION_ID = 		DOC_PAPER_GROUP + 4;

	public static final int DOC_RESERVED = 				0x0d400000;

	/**
	 * Page margins live at 0x0d410000 under DOC_RESERVED. Members +1 to +4 are left, right, top
	 * and bottom, and header, footer and mirror are +6 to +8, so +5 is unassigned.
	 */
	public static final int DOC_PAGE_MARGIN_GROUP = DOC_RESERVED + 0x00010000;
	public static final int DOC_PAGE_MARGIN_LEFT_ID = 	DOC_PAGE_MARGIN_GROUP + 1;
	public static final int DOC_PAGE_MARGIN_RIGHT_ID = 	DOC_PAGE_MARGIN_GROUP + 2;
	public static final int DOC_PAGE_MARGIN_TOP_ID = 	DOC_PAGE_MARGIN_GROUP + 3;
	public static final int DOC_PAGE_MARGIN_BOTTOM_ID = DOC_PAGE_MARGIN_GROUP + 4;
	public static final int DOC_PAGE_MARGIN_HEADER_ID = DOC_PAGE_MARGIN_GROUP + 6;
	public static final int DOC_PAGE_MARGIN_FOOTER_ID = DOC_PAGE_MARGIN_GROUP + 7;
	public static final int DOC_PAGE_MARGIN_MIRROR_ID = DOC_PAGE_MARGIN_GROUP + 8;
	
	/**
	 * Row 0 holds the document-wide options; its margin entries are listed top, bottom, left,
	 * right, not in id order. doc.lengthUnits takes its codes, abbreviations and long names from
	 * MeasureUnit. Row 1 is HTML_TAG_STYLES from HtmlTagStyles, which must be a ParamOption array
	 * for this initialiser to compile.
	 */
	public static final ParamOption[][] DOCUMENT_SPECS = 
	{
		new ParamOption[]
		{
			new ParamOption(DOC_LENGTH_UNITS_ID, "doc.lengthUnits", MeasureUnit.SELECTABLE_UNITS, MeasureUnit.ABBREVIATIONS, 
				new OptionFlag[] { Option.FLAG_REQUIRED, Option.FLAG_LOWERCASE, new OptionFlag(4, MeasureUnit.LONG_NAMES) }),
			new ParamOption(DOC_DOTS_PER_INCH_ID, "doc.dotsPerInch", 4),
	
			new ParamOption(DOC_DEFAULT_FONT_ID, "doc.default.font", 1, 4, new OptionFlag(2, "Arial"),
				Option.FLAG_REQUIRED),
			new ParamOption(DOC_DEFAULT_BKGR_ID, "doc.default.background", 8),
	
			new ParamOption(DOC_HLINK_LINK_ID, "doc.hlink.style.link", 100, 101),
			new ParamOption(DOC_HLINK_VISITED_ID, "doc.hlink.style.visited", 100, 101),
			new ParamOption(DOC_HLINK_ACTIVE_ID, "doc.hlink.style.active", 100, 101),
	
			new ParamOption(DOC_PAPER_SIZE_ID, "doc.paper.size", PAPER_VALUES, PAPER_LABELS),
			new ParamOption(DOC_PAPER_WIDTH_ID, "doc.paper.width", 3, 2),
			new ParamOption(DOC_PAPER_HEIGHT_ID, "doc.paper.height", 3, 2),
			new ParamOption(DOC_PAPER_ORIENTATION_ID, "doc.paper.orientation",
				ORIENTATION_VALUES, ORIENTATION_LABELS),
			
			new ParamOption(DOC_PAGE_MARGIN_TOP_ID, "doc.page.margin.top", 3, 2),
			new ParamOption(DOC_PAGE_MARGIN_BOTTOM_ID, "doc.page.margin.bottom", 3, 2),
			new ParamOption(DOC_PAGE_MARGIN_LEFT_ID, "doc.page.margin.left", 3, 2),
			new ParamOption(DOC_PAGE_MARGIN_RIGHT_ID, "doc.page.margin.right", 3, 2),
			
			new ParamOption(DOC_PAGE_MARGIN_HEADER_ID, "doc.page.margin.header", 3, 2),
			new ParamOption(DOC_PAGE_MARGIN_FOOTER_ID, "doc.page.margin.footer", 3, 2),
			new ParamOption(DOC_PAGE_MARGIN_MIRROR_ID, "doc.page.margin.mirror", 5),
	
		},
		HTML_TAG_STYLES,
	};
	/**
	 * There is only one row of groups, matching row 0 of DOCUMENT_SPECS. HTML_TAG_STYLES has no
	 * matching group row, and DOC_GROUP itself is not listed.
	 */
	public static final OptionBase[][] DOCUMENT_GROUPS = 
	{
		new OptionBase[]
		{
			new OptionBase(DOC_DEFAULT_GROUP, "doc.default"),
			new OptionBase(DOC_HLINK_GROUP, "doc.hlink.style"),
			new OptionBase(DOC_PAPER_GROUP, "doc.paper"),
			new OptionBase(DOC_PAGE_MARGIN_GROUP, "doc.page.margin"),
		},
	};
	
	public static final int[] DOC_PAPER_SIZE_IDS = new int[]
	{
		DOC_PAPER_WIDTH_ID, DOC_PAPER_HEIGHT_ID
	};
	/**
	 * Left, right, top, bottom slot order, matching PAR_MARGIN_IDS, although DOCUMENT_SPECS lists
	 * these ids as top, bottom, left, right.
	 */
	public static final int[] DOC_PAGE_MARGIN_IDS = new int[]
	{
		DOC_PAGE_MARGIN_LEFT_ID, DOC_PAGE_MARGIN_RIGHT_ID, DOC_PAGE_MARGIN_TOP_ID, DOC_PAGE_MARGIN_BOTTOM_ID
	};
	/**
	 * Same order as members +1 to +3 of DOC_HLINK_GROUP.
	 */
	public static final int[] DOC_HLINK_IDS = new int[]
	{
		DOC_HLINK_LINK_ID, DOC_HLINK_VISITED_ID, DOC_HLINK_ACTIVE_ID
	};

	/** section parameters */

	public static final int SEC_SPACING_GROUP = 			0x0e100000;
	/**
	 * Section options sit at 0x0e, with no constant for the 0x0e000000 level. Spacing, indent and
	 * page are the subgroups 0x0e1 to 0x0e3.
	 */
	public static final int SEC_SPACING_BEFORE_ID = 		SEC_SPACING_GROUP + 1;
	public static final int SEC_SPACING_AFTER_ID =	 		SEC_SPACING_GROUP + 2;

	public static final int SEC_INDENT_GROUP = 				0x0e200000;
	public static final int SEC_INDENT_LEFT_ID = 			SEC_INDENT_GROUP + 1;
	public static final int SEC_INDENT_RIGHT_ID = 			SEC_INDENT_GROUP + 2;
	public static final int SEC_INDENT_BLOCK_ID = 			SEC_INDENT_GROUP + 3;

	/**
	 * Keep together, keep with next, break before and break after are +1 to +4. Each of their
	 * specs carries Option.FLAG_REQUIRED.
	 */
	public static final int SEC_PAGE_GROUP = 				0x0e300000;
	public static final int SEC_PAGE_KEEP_TOGETHER_ID = 	SEC_PAGE_GROUP + 1;
	public static final int SEC_PAGE_KEEP_WITH_NEXT_ID =	SEC_PAGE_GROUP + 2;
	public static final int SEC_PAGE_BREAK_BEFORE_ID = 	SEC_PAGE_GROUP + 3;
	public static final int SEC_PAGE_BREAK_AFTER_ID = 	SEC_PAGE_GROUP + 4;

	/**
	 * Row 0 holds the output-style and section options. sec.outputStyle lacks the
	 * Option.TRIM_CASE_FOLD that the context and content entries carry. Rows 1 to 7 are the shared
	 * text, text flow, paragraph, table, table row, list and list item arrays, in the same order
	 * as COMPONENT_GROUPS, so index n in both refers to the same option family.
	 */
	public static final ParamOption[][] COMPONENT_SPECS = 
	{
		new ParamOption[]
		{
			new ParamOption(COMP_OUTPUT_STYLE_ID, "comp.outputStyle", 4, Option.TRIM_ESCAPE),
			new ParamOption(CONTEXT_OUTPUT_STYLE_ID, "context.outputStyle", BlockTypes.TYPE_IDS, BlockTypes.TYPE_NAMES,
				103, Option.TRIM_CASE_FOLD),
			new ParamOption(SEC_OUTPUT_STYLE_ID, "sec.outputStyle", BlockTypes.TYPE_IDS, BlockTypes.TYPE_NAMES, 103),
			new ParamOption(CONTENT_OUTPUT_STYLE_ID, "content.outputStyle", BlockTypes.TYPE_IDS, BlockTypes.TYPE_NAMES,
				103, Option.TRIM_CASE_FOLD),
			
			new ParamOption(SEC_SPACING_BEFORE_ID, "sec.spacing.before", 3, 2, 
				Option.FLAG_REQUIRED),
			new ParamOption(SEC_SPACING_AFTER_ID, "sec.spacing.after", 3, 2, 
				Option.FLAG_REQUIRED),
			new ParamOption(SEC_INDENT_BLOCK_ID, "sec.indent.block", 5, 
				Option.FLAG_REQUIRED),
			new ParamOption(SEC_INDENT_LEFT_ID, "sec.indent.left", 3, 2, 
				Option.FLAG_REQUIRED),
			new ParamOption(SEC_INDENT_RIGHT_ID, "sec.indent.right", 3, 2, 
				Option.FLAG_REQUIRED),
			new ParamOption(SEC_PAGE_KEEP_TOGETHER_ID, "sec.page.keepTogether", 5, 
				Option.FLAG_REQUIRED),
			new ParamOption(SEC_PAGE_KEEP_WITH_NEXT_ID, "sec.page.keepWithNext", 5, 
				Option.FLAG_REQUIRED),
			new ParamOption(SEC_PAGE_BREAK_BEFORE_ID, "sec.page.breakBefore", 5, 
				Option.FLAG_REQUIRED),
			new ParamOption(SEC_PAGE_BREAK_AFTER_ID, "sec.page.breakAfter", 5, 
				Option.FLAG_REQUIRED),
		},
		TEXT_SPECS, TEXT_FLOW_SPECS, PARAGRAPH_SPECS, TABLE_SPECS, TABLE_ROW_SPECS, LIST_SPECS, LIST_ITEM_SPECS,
	};

	/**
	 * Eight rows aligned with COMPONENT_SPECS: the section groups first, then the group arrays of
	 * the same seven families in the same order.
	 */
	public static final OptionBase[][] COMPONENT_GROUPS = 
	{
		new OptionBase[]
		{
			new OptionBase(SEC_SPACING_GROUP, "sec.spacing"),
			new OptionBase(SEC_INDENT_GROUP, "sec.indent"),
			new OptionBase(SEC_PAGE_GROUP, "sec.page"),
		},
		TEXT_GROUPS, TEXT_FLOW_GROUPS, PARAGRAPH_GROUPS, TABLE_GROUPS, TABLE_ROW_GROUPS, LIST_GROUPS, LIST_ITEM_GROUPS
	};

	/**
	 * Four spec arrays in text, text flow, paragraph, table row order. CONTROL_GROUPS_ROW lists
	 * the matching group arrays in the same order.
	 */
	public static final ParamOption[][] COMMON_SPEC_SETS = 
	{
		TEXT_SPECS, TEXT_FLOW_SPECS, PARAGRAPH_SPECS, TABLE_ROW_SPECS,
	};

	public static final OptionBase[][] CONTROL_GROUPS_ROW = 
	{
		TEXT_GROUPS, TEXT_FLOW_GROUPS, PARAGRAPH_GROUPS, TABLE_ROW_GROUPS,
	};

	/** row parameters */

	public static final int ROW_INDENT_GROUP = 				0x0f200000;
	/**
	 * ROW_INDENT_BLOCK_ID = 0x0f200003 uses member +3, as SEC_INDENT_BLOCK_ID does under
	 * SEC_INDENT_GROUP. The row indent group has no other members.
	 */
	public static final int ROW_INDENT_BLOCK_ID = 			ROW_INDENT_GROUP + 3;

	/**
	 * Rule options are direct members of RULE_GROUP, so each of them masks to 0x10000000 at every
	 * level from 1 to 5. RULE_GROUP has no group entry anywhere in this interface.
	 */
	public static final int RULE_GROUP = 					0x10000000;
	public static final int RULE_STYLE_ID = 				RULE_GROUP + 1;
	public static final int RULE_THICKNESS_ID = 			RULE_GROUP + 2;
	public static final int RULE_COLOR_ID = 				RULE_GROUP + 3;
	public static final int RULE_SIZING_ID = 				RULE_GROUP + 4;

	/**
	 * Spacer heights follow the font size pair: absolute and relative are +1 and +2 of one
	 * subgroup. SPACER_HEIGHT_KEY is attached to the absolute spec, just as TEXT_FONT_SIZE_KEY is
	 * attached to the absolute font size.
	 */
	public static final int SPACER_GROUP = 					0x11000000;
	public static final int SPACER_HEIGHT_GROUP = 			0x11100000;
	public static final int SPACER_HEIGHT_ABSOLUTE_ID = 	SPACER_HEIGHT_GROUP + 1;
	public static final int SPACER_HEIGHT_RELATIVE_ID = 	SPACER_HEIGHT_GROUP + 2;

	/** parent property for the spacer height options */
	public static final String SPACER_HEIGHT_KEY = "spacer.height";

	/**
	 * Row 0 builds its own new comp, context and content output-style entries, separate from those
	 * in COMPONENT_SPECS and CONTROL_SPECS, and adds the row, rule and spacer options. rule.style
	 * lists the values 1 to 4 against the five-entry BORDER_STYLE_NAMES, so its value and name
	 * arrays differ in length. rule.color is the only entry with Option.COLOR_OPTION. Rows 1 to 5
	 * are shared arrays.
	 */
	public static final ParamOption[][] ROW_SPECS = 
	{
		new ParamOption[]
		{
			new ParamOption(COMP_OUTPUT_STYLE_ID, "comp.outputStyle", 4, Option.TRIM_ESCAPE),
			new ParamOption(CONTEXT_OUTPUT_STYLE_ID, "context.outputStyle", BlockTypes.TYPE_IDS, BlockTypes.TYPE_NAMES,
				103, Option.TRIM_CASE_FOLD),
			new ParamOption(ROW_OUTPUT_STYLE_ID, "row.outputStyle", BlockTypes.TYPE_IDS, BlockTypes.TYPE_NAMES,
				103, Option.TRIM_CASE_FOLD),
			new ParamOption(CONTENT_OUTPUT_STYLE_ID, "content.outputStyle", BlockTypes.TYPE_IDS, BlockTypes.TYPE_NAMES,
				103, Option.TRIM_CASE_FOLD),
			new ParamOption(RULE_STYLE_ID, "rule.style", new int[] {1, 2, 3, 4 }, BORDER_STYLE_NAMES, 102),
			new ParamOption(ROW_INDENT_BLOCK_ID, "row.indent.block", 5, 
				Option.FLAG_REQUIRED),
			new ParamOption(RULE_THICKNESS_ID, "rule.thickness", 3, 2),
			new ParamOption(RULE_COLOR_ID, "rule.color", 8, 
				Option.DEFAULT_COLOR, Option.COLOR_OPTION),
			new ParamOption(RULE_SIZING_ID, "rule.sizing", SIZING_VALUES, SIZING_LABELS,
				Option.FLAG_REQUIRED),
			
			new ParamOption(SPACER_HEIGHT_ABSOLUTE_ID, "spacer.height.absolute", 3, 2, 
				new OptionFlag(6, SPACER_HEIGHT_KEY)),
			new ParamOption(SPACER_HEIGHT_RELATIVE_ID, "spacer.height.relative", 3, 3,
				Option.DEFAULT_BYTE),
		},

		TABLE_ROW_SPECS,

		LIST_ITEM_SPECS,

		TEXT_SPECS,
		TEXT_FLOW_SPECS,
		PARAGRAPH_SPECS,
	};

	/**
	 * Group rows for ROW_SPECS, index for index: the row indent and spacer groups first, then the
	 * table row, list item, text, text flow and paragraph groups.
	 */
	public static final OptionBase[][] CONTROL_GROUPS = 
	{
		new OptionBase[]
		{
			new OptionBase(ROW_INDENT_GROUP, "row.indent"),
			new OptionBase(SPACER_HEIGHT_GROUP, "spacer.height"),
		},
	
		TABLE_ROW_GROUPS,

		LIST_ITEM_GROUPS,

		TEXT_GROUPS,
		TEXT_FLOW_GROUPS,
		PARAGRAPH_GROUPS,
	};

	/** control parameters */

	public static final int CTRL_GROUP = 					0x12100000;
	/**
	 * Width and height are members 1 and 2 of CTRL_GROUP = 0x12100000; the 0x12000000 level has no
	 * constant.
	 */
	public static final int CTRL_SIZE_WIDTH_ID = 			CTRL_GROUP + 1;
	public static final int CTRL_SIZE_HEIGHT_ID = 			CTRL_GROUP + 2;

	public static final int CTRL_OPTION_GROUP = 			0x12200000;
	/**
	 * The text options form a level-3 group, 0x12210000, under CTRL_OPTION_GROUP.
	 * CTRL_NO_HLINK_FMT_ID is instead a direct member of CTRL_OPTION_GROUP, so MASK_LEVEL_3 gives
	 * 0x12210000 for the four text options and 0x12200000 for it.
	 */
	public static final int CTRL_TEXT_OPTION_GROUP = 		0x12210000;
	public static final int CTRL_COLLAPSE_SPACES_ID =		0x12210001;
	public static final int CTRL_TRIM_SPACES_ID = 			0x12210002;
	public static final int CTRL_NO_BLANK_OUTPUT_ID = 		0x12210003;
	public static final int CTRL_NO_EMPTY_OUTPUT_ID = 		0x12210004;
	public static final int CTRL_NO_HLINK_FMT_ID = 			0x12200001;
	
	/**
	 * Row 0 holds the output styles, control size and text options. ctrl.option.text.noEmptyOutput
	 * is the only entry with Option.NO_EMPTY_OUTPUT_OPTION. Rows 1 to 5 are the cell, image, text,
	 * text flow and paragraph arrays. No OptionBase array in this interface lists CTRL_GROUP,
	 * CTRL_OPTION_GROUP or CTRL_TEXT_OPTION_GROUP.
	 */
	public static final ParamOption[][] CONTROL_SPECS = 
	{	
		new ParamOption[]
		{
			new ParamOption(COMP_OUTPUT_STYLE_ID, "comp.outputStyle", 4, Option.TRIM_ESCAPE),
			new ParamOption(CONTEXT_OUTPUT_STYLE_ID, "context.outputStyle", BlockTypes.TYPE_IDS, BlockTypes.TYPE_NAMES,
				103, Option.TRIM_CASE_FOLD),
			new ParamOption(CTRL_OUTPUT_STYLE_ID, "ctrl.outputStyle", BlockTypes.TYPE_IDS, BlockTypes.TYPE_NAMES,
				103, Option.TRIM_CASE_FOLD),
			new ParamOption(CONTENT_OUTPUT_STYLE_ID, "content.outputStyle", BlockTypes.TYPE_IDS, BlockTypes.TYPE_NAMES,
				103, Option.TRIM_CASE_FOLD),

			new ParamOption(CTRL_SIZE_WIDTH_ID, "ctrl.size.width", 3, 2, 
				Option.FLAG_UPPERCASE),
			new ParamOption(CTRL_SIZE_HEIGHT_ID, "ctrl.size.height", 3, 2, 
				Option.FLAG_UPPERCASE),

			new ParamOption(CTRL_COLLAPSE_SPACES_ID, "ctrl.option.text.collapseSpaces", 5, Option.FLAG_REQUIRED),
			new ParamOption(CTRL_TRIM_SPACES_ID, "ctrl.option.text.trimSpaces", 5, Option.FLAG_REQUIRED),
			new ParamOption(CTRL_NO_BLANK_OUTPUT_ID, "ctrl.option.text.noBlankOutput", 5, Option.FLAG_REQUIRED),
			new ParamOption(CTRL_NO_EMPTY_OUTPUT_ID, "ctrl.option.text.noEmptyOutput", 5, Option.NO_EMPTY_OUTPUT_OPTION),

			new ParamOption(CTRL_NO_HLINK_FMT_ID, "ctrl.option.noHLinkFmt", 5, Option.FLAG_REQUIRED,
				Option.FLAG_ESCAPE),
		},
	
		TABLE_CELL_SPECS,

		IMAGE_SPECS,
		
		TEXT_SPECS,
		TEXT_FLOW_SPECS,
		PARAGRAPH_SPECS,
	}; 

	/**
	 * Five rows, for the cell, image, text, text flow and paragraph groups: the same families as
	 * rows 1 to 5 of CONTROL_SPECS. Since there is no row for the control-only options, index n
	 * here corresponds to index n + 1 there.
	 */
	public static final OptionBase[][] CONTROL_GROUPS_ALL = 
	{	
		TABLE_CELL_GROUPS, IMAGE_GROUPS, TEXT_GROUPS, TEXT_FLOW_GROUPS, PARAGRAPH_GROUPS,
	};

}
