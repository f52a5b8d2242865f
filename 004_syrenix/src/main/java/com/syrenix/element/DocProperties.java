/*
 * Defines a constant catalog of formatting properties: integer ids packed into hex levels,
 * ValueElement handlers that bind each leaf id to a dotted key and its value settings, and Item
 * groups that give interior levels a key. A member finds its group by ANDing its id with one of
 * the level masks, so every id must lie inside its group's numeric range. Per-kind tables for
 * styles, documents, sections, rows and controls are two-dimensional arrays whose later rows reuse
 * the same shared handler and group arrays. Nothing here runs code; interface field initializers
 * run in textual order, and Java rejects a forward reference by simple name, so an array must be
 * declared before another initializer names it.
 */
package com.syrenix.element;

import com.syrenix.option.settings.Option;

/**
 * Interface fields are implicitly public, static and final, and a class implementing this
 * interface can name them without a prefix. Final binds only the array references: element slots
 * stay writable. Because the tables share array objects, writing styleProperties[1][0] replaces
 * textProperties[0] for every table that holds that array. Ids are plain int values, so only the
 * masks tie a member to its group; a new member needs a value that masks back to its intended
 * group, usually the group id plus the next free offset.
 */
public interface DocProperties {

	/**
	 * Each mask keeps the bits above one level of the id hierarchy, and bit 31 is always cleared,
	 * so a masked id is never negative. Example for PAR_BORDER_LEFT_COLOR = 0x4200103: masking
	 * with maskLevel1 gives 0x4000000 (PAR_BASE), maskLevel2 gives 0x4200000 (PAR_BORDER),
	 * maskLevel3 and maskLevel4 also give 0x4200000, maskLevel5 gives 0x4200100
	 * (PAR_BORDER_LEFT), and the final -1 returns the id unchanged. byteMask extracts the member
	 * offset, which is 3 here. sizeMaskLow extracts the side code in bits 8 to 11: 0x100 left,
	 * 0x200 right, 0x300 top, 0x400 bottom, 0x500 horz, 0x600 vert. ruleStyleFlagC is 3, the OR of
	 * the other two flags.
	 */
	int
	maskLevel1 = 0x7F000000,
	maskLevel2 = 0x7FF00000,
	maskLevel3 = 0x7FFF0000,
	maskLevel4 = 0x7FFFF000,
	maskLevel5 = 0x7FFFFF00,
	
	byteMask = 0xFF, // 0x000000FF
	
	maskLevels[] = {
			maskLevel1, maskLevel2, maskLevel3, maskLevel4, 
			maskLevel5, -1	}, 
	
	sizeMaskLow = 0xF00, // 0000 1111 0000 0000
	
	ruleStyleFlagA = 1,
	ruleStyleFlagB = 2,
	ruleStyleFlagC = ruleStyleFlagA | ruleStyleFlagB;

	/**
	 * Attribute constants built once and reused by reference. delimiterTypeDefault is passed to
	 * both TXTFL_DELIMITER_TYPE and LIST_ITEM_DELIMITER_TYPE, so those two handlers hold the same
	 * Attribute object with code 4 and SEPARATOR_NAMES. Code 4 paired with a name array recurs
	 * through the file, for example with SCRIPT_NAMES, STYLING_NAMES, LIST_STYLE_NAMES,
	 * ALIGN_NAMES and LengthUnit.LONG_NAMES, and each time it sits beside the value and key arrays
	 * of the same handler. defaultFontSizeValue has the same shape with ElementType.TYPE_TITLES.
	 * Both use the fully qualified Attribute class because only Option is imported.
	 */
	com.syrenix.option.settings.Attribute 
	defaultFontSizeValue = new com.syrenix.option.settings.Attribute(4, 
			ElementType.TYPE_TITLES),
	delimiterTypeDefault = new com.syrenix.option.settings.Attribute(4, 
			ElementConstants.SEPARATOR_NAMES);
	
	// ////////////////////////////////////////////////////////////////////////
	
	int 
	// Top-Level (or Component)
	COMP_OUTPUT_STYLE = 0x70000000,
	
	CONTEXT_OUTPUT_STYLE = 0x71000000,
	CONTENT_OUTPUT_STYLE = 0x72000000,
	
	SEC_OUTPUT_STYLE = 0x73000000,
	
	ROW_OUTPUT_STYLE = 0x74000000,
	
	CTRL_OUTPUT_STYLE = 0x75000000;
	
	/**
	 * Keys for the output style handlers, kept as constants because one key is given to handlers
	 * in several tables: compOutputStyle, contextOutputStyle and contentOutputStyle each appear in
	 * secProperties, rowProperties and controlProperties. As compile-time constants they are
	 * inlined where used. The matching ids above fill whole top-level slots, so masking leaves
	 * them unchanged: 0x74000000 & maskLevel1 is 0x74000000. They stay positive because bit 31 is
	 * clear, and they lie above every other id here, the highest of which starts at 0x12.
	 * ROW_OUTPUT_STYLE (0x74000000) is a different slot from TROW_BASE (0x7000000), which has one
	 * hex digit fewer.
	 */
	String
	compOutputStyle = "comp.outputStyle",
	contextOutputStyle = "context.outputStyle",
	contentOutputStyle = "content.outputStyle",
	secOutputStyle = "sec.outputStyle",
	rowOutputStyle = "row.outputStyle",
	ctrlOutputStyle = "ctrl.outputStyle";
	
	
	/**
	 * TEXT_STYLE (0x1000000) lies outside TEXT_BASE (0x2000000), so masking a text member never
	 * reaches it. TEXT_FONT_NAME sits directly under TEXT_FONT (0x2100001), while the size members
	 * sit one level deeper in TEXT_FONT_SIZE (0x2110000), which maskLevel3 recovers.
	 * TEXT_HLINK_STYLE (0x2500100) is both a handler id and the parent of TEXT_HLINK_STYLE_USE
	 * (0x2500101). In the same way, TEXT_HLINK_FMT must stay below TEXT_HLINK + 0x100.
	 */
	int

	///////////////////////////////
	
		TEXT_STYLE = 0x1000000,
			TEXT_BASE = 0x2000000,
		TEXT_FONT = 0x2100000,
			TEXT_FONT_NAME = TEXT_FONT + 1,
			TEXT_FONT_SIZE = 0x2110000,
			TEXT_FONT_SIZE_ABSOLUTE = TEXT_FONT_SIZE + 1,
			TEXT_FONT_SIZE_RELATIVE = TEXT_FONT_SIZE_ABSOLUTE + 1,
		TEXT_FONT_STYLE = 0x2120000,
			TEXT_FONT_STYLE_BOLD = TEXT_FONT_STYLE + 1,
			TEXT_FONT_STYLE_ITALIC = TEXT_FONT_STYLE_BOLD + 1,
		TEXT_DECOR = 0x2200000,
			TEXT_DECOR_UNDERLINE = TEXT_DECOR + 1,
			TEXT_DECOR_STRIKETHROUGH = TEXT_DECOR_UNDERLINE + 1,
			TEXT_DECOR_VSHIFT = TEXT_DECOR_STRIKETHROUGH + 1,
		TEXT_COLOR = 0x2300000,
			TEXT_COLOR_FOREGROUND = TEXT_COLOR + 1,
			TEXT_COLOR_OPAQUE = TEXT_COLOR_FOREGROUND + 1,
			TEXT_COLOR_BACKGROUND = TEXT_COLOR_OPAQUE + 1,
		TEXT_BORDER = 0x2400000,
			TEXT_BORDER_STYLE = TEXT_BORDER + 1,
			TEXT_BORDER_THICKNESS = TEXT_BORDER_STYLE + 1,
			TEXT_BORDER_COLOR = TEXT_BORDER_THICKNESS + 1,
		TEXT_HLINK = 0x2500000,
			TEXT_HLINK_FMT = TEXT_HLINK + 1,
		TEXT_HLINK_STYLE = 0x2500100,
			TEXT_HLINK_STYLE_USE = TEXT_HLINK_STYLE + 1,
		TEXT_OPTION = 0x2600000,
			TEXT_OPTION_NBSPS = TEXT_OPTION + 1,
			TEXT_OPTION_RENDER_NLS = TEXT_OPTION_NBSPS + 1;
			
    /////////////////////////////

	String
		textFontSizeKey = "text.font.size";
			
	/**
	 * Handler order here does not follow id order; for example, background comes before opaque
	 * although OPAQUE = FOREGROUND + 1. An id therefore cannot be derived from a position in this
	 * array. This same array object is reused in styleProperties, secProperties, rowProperties,
	 * controlProperties and commonProperties, so any edit here shows up in all of them. The absolute
	 * font size handler points back to textFontSizeKey, which equals the key of the TEXT_FONT_SIZE
	 * group.
	 */
	ValueElement
		textProperties[] = {
			new ExprElement(TEXT_STYLE, "text.style", 101),
			new ValueElement(TEXT_FONT_NAME, "text.font.name", 
				1, 4,	Option.FLAG_HIDDEN),
			new ValueElement(TEXT_FONT_SIZE_ABSOLUTE, "text.font.size.absolute", 
					3, 5,
				new com.syrenix.option.settings.Attribute[] {
					new com.syrenix.option.settings.Attribute(
							6, 
							textFontSizeKey),
					new com.syrenix.option.settings.Attribute(
							3, 
							new int[] {8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 26, 28, 36, 48, 72}), 
					new com.syrenix.option.settings.Attribute(
							2, 
							10)}
				), 
			new ValueElement(TEXT_FONT_SIZE_RELATIVE, "text.font.size.relative", 
					3, 3, 
					Option.VALUE_DEFAULT_EMPTY),
			new ValueElement(TEXT_FONT_STYLE_BOLD, "text.font.style.bold", 
							5
				),
			new ValueElement(TEXT_FONT_STYLE_ITALIC, "text.font.style.italic", 
					5
					),
			
			new ValueElement(TEXT_DECOR_UNDERLINE, "text.decor.underline", 
					5
					),
			new ValueElement(TEXT_DECOR_STRIKETHROUGH, "text.decor.strikethrough", 
					5
					),
			new ValueElement(TEXT_DECOR_VSHIFT, "text.decor.vshift", 
					ElementConstants.SCRIPTS, 
							ElementConstants.SCRIPT_KEYS,
							new com.syrenix.option.settings.Attribute(
				            		4, 
				            		ElementConstants.SCRIPT_NAMES)
			        	),
			
			new ValueElement(TEXT_COLOR_FOREGROUND, "text.color.foreground", 
					8, 
					Option.VALUE_COLOR_BLACK),
			new ValueElement(TEXT_COLOR_BACKGROUND, "text.color.background", 
					8
					),
			new ValueElement(TEXT_COLOR_OPAQUE, "text.color.opaque", 
							5
							),
							
			new ValueElement(TEXT_BORDER_STYLE, "text.border.style", 
					ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS, 
					102
							),
			new ValueElement(TEXT_BORDER_THICKNESS, "text.border.thickness", 
					ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
					),
			new ValueElement(TEXT_BORDER_COLOR, "text.border.color", 
					8, 
					Option.VALUE_COLOR_BLACK
					),
			
			new ValueElement(TEXT_HLINK_FMT, "text.hlink.fmt", 
								ElementConstants.STYLINGS, ElementConstants.STYLING_KEYS,
								new com.syrenix.option.settings.Attribute(
							            		4, 
							            		ElementConstants.STYLING_NAMES)
			        						),
			new ExprElement(TEXT_HLINK_STYLE,
								"text.hlink.style", 101
			    ),
			new ValueElement(TEXT_HLINK_STYLE_USE, "text.hlink.style.use", 
								ElementConstants.FORMAT_MODES, ElementConstants.FORMAT_MODE_KEYS,
								new com.syrenix.option.settings.Attribute(
							            		4, 
							            		ElementConstants.FORMAT_MODE_NAMES)
							),
							
							 
			new ValueElement(TEXT_OPTION_NBSPS, "text.option.nbsps", 5),
			new ValueElement(TEXT_OPTION_RENDER_NLS, "text.option.renderNLs", 5)
		};
		
	/**
	 * Item pairs that give an interior id its dotted key; each key is the prefix of its members'
	 * keys, as text.color is for text.color.foreground. Lookup runs from member to group through
	 * the masks: TEXT_FONT_SIZE_RELATIVE 0x2110002 under maskLevel3 gives 0x2110000, the
	 * text.font.size Item, and under maskLevel2 gives 0x2100000, the text.font Item, so font size
	 * nests inside font. TEXT_BASE, TEXT_STYLE and TEXT_HLINK_STYLE have no Item;
	 * TEXT_HLINK_STYLE_USE reaches an Item, text.hlink, only through maskLevel2 or maskLevel3. The
	 * literal text.font.size here must stay equal to textFontSizeKey.
	 */
	com.syrenix.option.settings.Item
		textGroups[] = {
			new com.syrenix.option.settings.Item(TEXT_FONT, "text.font"),
			new com.syrenix.option.settings.Item(TEXT_FONT_SIZE, "text.font.size"),
			new com.syrenix.option.settings.Item(TEXT_FONT_STYLE, "text.font.style"),
			new com.syrenix.option.settings.Item(TEXT_DECOR, "text.decor"),
			new com.syrenix.option.settings.Item(TEXT_COLOR, "text.color"),
			new com.syrenix.option.settings.Item(TEXT_BORDER, "text.border"),
			new com.syrenix.option.settings.Item(TEXT_HLINK, "text.hlink"),
			new com.syrenix.option.settings.Item(TEXT_OPTION, "text.option")
		};
		
	///////////////////////////////
		
	int
	PAR_STYLE = 0x3000000,
		PAR_BASE = 0x4000000,

	    PAR_LEVEL = PAR_BASE + 2,
	    PAR_ALIGNMENT = PAR_LEVEL + 1,
	    PAR_LINE_HEIGHT = PAR_ALIGNMENT + 1,
	    
		PAR_BKGR = 0x4100000,
		PAR_BKGR_OPAQUE = PAR_BKGR +1,
	    PAR_BKGR_COLOR = PAR_BKGR_OPAQUE +1,
	    
		PAR_BORDER = 0x4200000,
		PAR_BORDER_STYLE = PAR_BORDER + 1,
		PAR_BORDER_THICKNESS = PAR_BORDER_STYLE + 1,
		PAR_BORDER_COLOR = PAR_BORDER_THICKNESS + 1,
		
		PAR_BORDER_LEFT = 0x4200100,
		PAR_BORDER_LEFT_STYLE = PAR_BORDER_LEFT + 1,
		PAR_BORDER_LEFT_THICKNESS = PAR_BORDER_LEFT_STYLE + 1,
		PAR_BORDER_LEFT_COLOR = PAR_BORDER_LEFT_THICKNESS + 1,
		
		PAR_BORDER_RIGHT = 0x4200200,
		PAR_BORDER_RIGHT_STYLE = PAR_BORDER_RIGHT + 1,
		PAR_BORDER_RIGHT_THICKNESS = PAR_BORDER_RIGHT_STYLE + 1,
		PAR_BORDER_RIGHT_COLOR = PAR_BORDER_RIGHT_THICKNESS + 1,
		
		PAR_BORDER_TOP = 0x4200300,
		PAR_BORDER_TOP_STYLE = PAR_BORDER_TOP + 1,
		PAR_BORDER_TOP_THICKNESS = PAR_BORDER_TOP_STYLE + 1,
		PAR_BORDER_TOP_COLOR = PAR_BORDER_TOP_THICKNESS + 1,
		
		PAR_BORDER_BOTTOM = 0x4200400,
		PAR_BORDER_BOTTOM_STYLE = PAR_BORDER_BOTTOM + 1,
		PAR_BORDER_BOTTOM_THICKNESS = PAR_BORDER_BOTTOM_STYLE + 1,
		PAR_BORDER_BOTTOM_COLOR = PAR_BORDER_BOTTOM_THICKNESS + 1,
		
		PAR_MARGIN = 0x4300000,
		PAR_MARGIN_LEFT = PAR_MARGIN + 1,
		PAR_MARGIN_RIGHT = PAR_MARGIN_LEFT + 1,
		PAR_MARGIN_TOP = PAR_MARGIN_RIGHT + 1,
		PAR_MARGIN_BOTTOM = PAR_MARGIN_TOP + 1,

		PAR_PADDING = 0x4400000,
		PAR_PADDING_LEFT = PAR_PADDING + 1,
		PAR_PADDING_RIGHT = PAR_PADDING_LEFT + 1,
		PAR_PADDING_TOP = PAR_PADDING_RIGHT + 1,
		PAR_PADDING_BOTTOM = PAR_PADDING_TOP + 1,
		
		PAR_INDENT = 0x4500000,
		PAR_INDENT_FIRST_LINE = PAR_INDENT + 1,
		
		PAR_PAGE = 0x4600000,
		PAR_PAGE_WIDOW_ORPHAN_CONTROL = PAR_PAGE + 1,
		PAR_PAGE_KEEP_TOGETHER = PAR_PAGE_WIDOW_ORPHAN_CONTROL + 1,
		PAR_PAGE_KEEP_WITH_NEXT = PAR_PAGE_KEEP_TOGETHER + 1,
		PAR_PAGE_BREAK_BEFORE = PAR_PAGE_KEEP_WITH_NEXT + 1,

		PAR_OPTION = 0x4700000,
		PAR_OPTION_NOWRAP = PAR_OPTION + 1;
		
	/**
	 * PAR_LEVEL starts at PAR_BASE + 2, and no constant takes PAR_BASE + 1. The level values 0 to
	 * 9 equal their positions, so value 3 is at index 3, named "Level 3". This array is shared
	 * with styleProperties, secProperties, rowProperties, controlProperties and commonProperties.
	 */
	ValueElement
		paragraphProperties[] = {
			new ExprElement(PAR_STYLE,
			                    "par.style", 100
			),
			new ValueElement(PAR_LEVEL, "par.level", 
			        		new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
			        		new String[] {
			        				"Body text", "Level 1", "Level 2", "Level 3", 
			        				"Level 4", "Level 5", "Level 6", "Level 7", 
			        				"Level 8", "Level 9"},
									Option.FLAG_INDEXED_VALUES
			        ),
	
			new ValueElement(PAR_ALIGNMENT, "par.alignment", 
							ElementConstants.HALIGNS, ElementConstants.HALIGN_NAMES
							),
		    new ValueElement(PAR_LINE_HEIGHT, "par.lineHeight", 
		    		3, 5
		    		),
	
			new ValueElement(PAR_BKGR_OPAQUE, "par.bkgr.opaque", 
							5
							),
			new ValueElement(PAR_BKGR_COLOR, "par.bkgr.color", 
					8
					),
	
			new ValueElement(PAR_BORDER_STYLE, "par.border.style", 
							ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS, 
							102),
			new ValueElement(PAR_BORDER_THICKNESS, "par.border.thickness",
							ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
							),	
			new ValueElement(PAR_BORDER_COLOR, "par.border.color", 
							8, 
							Option.VALUE_COLOR_BLACK
							),
			
			new ValueElement(PAR_BORDER_LEFT_STYLE, "par.border.left.style", 
					ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
					102),
			new ValueElement(PAR_BORDER_LEFT_THICKNESS, "par.border.left.thickness", 
					ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
					),
			new ValueElement(PAR_BORDER_LEFT_COLOR, "par.border.left.color", 
					8, 
					Option.VALUE_COLOR_BLACK
					),
			
			new ValueElement(PAR_BORDER_RIGHT_STYLE, "par.border.right.style", 
					ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
					102),
			new ValueElement(PAR_BORDER_RIGHT_THICKNESS, "par.border.right.thickness", 
					ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
					),
			new ValueElement(PAR_BORDER_RIGHT_COLOR, "par.border.right.color", 
					8, 
					Option.VALUE_COLOR_BLACK
					),
			
			new ValueElement(PAR_BORDER_TOP_STYLE, "par.border.top.style", 
					ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
					102),
			new ValueElement(PAR_BORDER_TOP_THICKNESS, "par.border.top.thickness", 
					ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
					),
			new ValueElement(PAR_BORDER_TOP_COLOR, "par.border.top.color", 
					8, 
					Option.VALUE_COLOR_BLACK
					),
			
			new ValueElement(PAR_BORDER_BOTTOM_STYLE, "par.border.bottom.style", 
					ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
					102),
			new ValueElement(PAR_BORDER_BOTTOM_THICKNESS, "par.border.bottom.thickness", 
					ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
					),
			new ValueElement(PAR_BORDER_BOTTOM_COLOR, "par.border.bottom.color", 
					8, 
					Option.VALUE_COLOR_BLACK
					),
			
		    new ValueElement(PAR_MARGIN_LEFT, "par.margin.left",
		    		3, 2
		    		),
		    new ValueElement(PAR_MARGIN_RIGHT, "par.margin.right",
		    		3, 2
		    		),
		    new ValueElement(PAR_MARGIN_TOP, "par.margin.top",
		    		3, 2
		    		),
		    new ValueElement(PAR_MARGIN_BOTTOM, "par.margin.bottom",
		    		3, 2
		    		),
		    		
			new ValueElement(PAR_PADDING_LEFT, "par.padding.left",
					3, 2
					),
			new ValueElement(PAR_PADDING_RIGHT, "par.padding.right",
					3, 2
					),
			new ValueElement(PAR_PADDING_TOP, "par.padding.top",
					3, 2
					),
			new ValueElement(PAR_PADDING_BOTTOM, "par.padding.bottom",
					3, 2
					),

		    new ValueElement(PAR_INDENT_FIRST_LINE, "par.indent.firstLine",
		    		3, 2
		    		),
	
		    new ValueElement(PAR_PAGE_WIDOW_ORPHAN_CONTROL, "par.page.widowOrphanControl",
		    		5, Option.VALUE_TRUE
		    		),
		    new ValueElement(PAR_PAGE_KEEP_TOGETHER, "par.page.keepTogether", 
							5
							),
			new ValueElement(PAR_PAGE_KEEP_WITH_NEXT, "par.page.keepWithNext", 
							5),
			new ValueElement(PAR_PAGE_BREAK_BEFORE, "par.page.breakBefore", 
							5),
	
		    new ValueElement(PAR_OPTION_NOWRAP, "par.option.nowrap", 
					5),
		};
		
	/**
	 * Level, alignment and line height lie directly under PAR_BASE and have no Item here. The four
	 * border side groups nest under PAR_BORDER through maskLevel2.
	 */
	com.syrenix.option.settings.Item
		paragraphGroups[] = {
				
			new com.syrenix.option.settings.Item(PAR_BKGR, "par.bkgr"), 
			new com.syrenix.option.settings.Item(PAR_BORDER, "par.border"),
			
			new com.syrenix.option.settings.Item(PAR_BORDER_LEFT, "par.border.left"),
			new com.syrenix.option.settings.Item(PAR_BORDER_RIGHT, "par.border.right"),
			new com.syrenix.option.settings.Item(PAR_BORDER_TOP, "par.border.top"),
			new com.syrenix.option.settings.Item(PAR_BORDER_BOTTOM, "par.border.bottom"), 
			
			new com.syrenix.option.settings.Item(PAR_MARGIN, "par.margin"),
			
			new com.syrenix.option.settings.Item(PAR_PADDING, "par.padding"),

			new com.syrenix.option.settings.Item(PAR_INDENT, "par.indent"),
			new com.syrenix.option.settings.Item(PAR_PAGE, "par.page"),
			
			new com.syrenix.option.settings.Item(PAR_OPTION, "par.option")

		};

	/**
	 * Each border group array lists side groups whose members come back to that group under
	 * maskLevel5; for example, 0x4200102 gives PAR_BORDER_LEFT. The TXTFL ids share this
	 * declaration. TXTFL_DELIMITER members run from + 1 to + 4 and must stay below TXTFL_EHTML.
	 */
	int
		paragraphMarginIds[] = {
				PAR_MARGIN_LEFT, PAR_MARGIN_RIGHT, PAR_MARGIN_TOP, PAR_MARGIN_BOTTOM},
		paragraphPaddingIds[] = {	
				PAR_PADDING_LEFT, PAR_PADDING_RIGHT, PAR_PADDING_TOP, PAR_PADDING_BOTTOM},
		paragraphBorderGroupIds[] = {
				PAR_BORDER_LEFT, PAR_BORDER_RIGHT, PAR_BORDER_TOP, PAR_BORDER_BOTTOM},
	
	///////////////////////////////
	
		TXTFL_BASE = 0x5000000,
		TXTFL_DELIMITER = 0x5100000,
		TXTFL_DELIMITER_TYPE = TXTFL_DELIMITER +1,
		TXTFL_DELIMITER_TEXT = TXTFL_DELIMITER_TYPE + 1,
		TXTFL_DELIMITER_OVERRIDE = TXTFL_DELIMITER_TEXT + 1,
		TXTFL_DELIMITER_BEFORE_OUTPUT = TXTFL_DELIMITER_OVERRIDE + 1,
		
		TXTFL_EHTML = 0x5200000,
		TXTFL_EHTML_RENDER = TXTFL_EHTML + 1,
		TXTFL_EHTML_FLATTEN = TXTFL_EHTML_RENDER + 1;
        
	/**
	 * Handlers for the delimiter and embedded HTML groups; this one array is shared by
	 * secProperties, rowProperties, controlProperties and commonProperties. TXTFL_DELIMITER_TYPE
	 * 0x5100001 under maskLevel2 gives 0x5100000, the txtfl.delimiter Item, and
	 * TXTFL_EHTML_FLATTEN 0x5200002 gives txtfl.ehtml. The type handler takes the shared
	 * delimiterTypeDefault plus Attribute(2, 1); LIST_ITEM_DELIMITER_TYPE is built the same way
	 * but with Attribute(2, 2). The override and beforeOutput flags carry FLAG_TRANSIENT. The
	 * render handler has a second key string, txtfl.option.renderEmbeddedHTML, under code 7, the
	 * same code the table and row cell spacing and padding handlers use for their second keys.
	 */
	ValueElement
		delimiterProperties[] = {
	
			new ValueElement(TXTFL_DELIMITER_TYPE, "txtfl.delimiter.type", 
		    			ElementConstants.SEPARATORS, ElementConstants.SEPARATOR_KEYS,
			            		delimiterTypeDefault,
			            		new com.syrenix.option.settings.Attribute(2, 1)
		    			),      		
			new ValueElement(TXTFL_DELIMITER_TEXT, "txtfl.delimiter.text", 
		    			1
		    			),
	    			
			new ValueElement(TXTFL_DELIMITER_OVERRIDE, "txtfl.delimiter.override", 
		    			5, Option.FLAG_TRANSIENT
		    			),
			new ValueElement(TXTFL_DELIMITER_BEFORE_OUTPUT, "txtfl.delimiter.beforeOutput", 
	    			5, Option.FLAG_TRANSIENT
	    			),
	    			
			new ValueElement(TXTFL_EHTML_RENDER, "txtfl.ehtml.render", 
			    		5,
			    		new com.syrenix.option.settings.Attribute(
					    		7, 
					    		"txtfl.option.renderEmbeddedHTML")
		    			),
			new ValueElement(TXTFL_EHTML_FLATTEN, "txtfl.ehtml.flatten", 
					5
					),
		};
		
	/**
	 * Two groups. The delimiter Item is the only Item in this interface built with a third string,
	 * txtfl.delimiter.default, after its id and key. Its members 0x5100001 to 0x5100004 reach it
	 * through maskLevel2, and the ehtml members 0x5200001 and 0x5200002 reach the second Item the
	 * same way. TXTFL_BASE has no Item, and no handler sits directly under it. The trailing comma
	 * after the last element is legal in a Java array initializer and adds no element, so this
	 * array holds two entries; the same holds for paragraphProperties and the other arrays that
	 * end with a comma.
	 */
	com.syrenix.option.settings.Item
		delimiterGroups[] = {
			new com.syrenix.option.settings.Item(TXTFL_DELIMITER, "txtfl.delimiter",
					"txtfl.delimiter.default"),
			new com.syrenix.option.settings.Item(TXTFL_EHTML, "txtfl.ehtml"),
		};
		
	///////////////////////////////

	int
	TABLE_BASE = 0x6000000,
		TABLE_SIZING = TABLE_BASE + 1,
		TABLE_WIDTH = TABLE_SIZING + 1,
		TABLE_ALIGNMENT = TABLE_WIDTH + 1,
		TABLE_AUTOFIT = TABLE_ALIGNMENT + 1,

	TABLE_CELL = 0x6100000,
	
	TABLE_CELL_ALIGN = 0x6101000,
		TABLE_CELL_ALIGN_HORZ = TABLE_CELL_ALIGN + 1,
		TABLE_CELL_ALIGN_VERT = TABLE_CELL_ALIGN_HORZ + 1,
		
	TABLE_CELL_SPACING = 0x6102000,
		TABLE_CELL_SPACING_BOTH = TABLE_CELL_SPACING + 1,
		TABLE_CELL_SPACING_HORZ = TABLE_CELL_SPACING_BOTH + 1,
		TABLE_CELL_SPACING_VERT = TABLE_CELL_SPACING_HORZ + 1,
		
	TABLE_CELL_PADDING = 0x6103000, 
		TABLE_CELL_PADDING_BOTH = TABLE_CELL_PADDING + 1,
		TABLE_CELL_PADDING_HORZ = TABLE_CELL_PADDING_BOTH + 1,
		TABLE_CELL_PADDING_VERT = TABLE_CELL_PADDING_HORZ + 1,
	
	TABLE_CELL_PADDING_EXTRA = 0x6103100,
		TABLE_CELL_PADDING_EXTRA_LEFT = TABLE_CELL_PADDING_EXTRA + 1,
		TABLE_CELL_PADDING_EXTRA_RIGHT = TABLE_CELL_PADDING_EXTRA_LEFT + 1,
		TABLE_CELL_PADDING_EXTRA_TOP = TABLE_CELL_PADDING_EXTRA_RIGHT + 1, 
		TABLE_CELL_PADDING_EXTRA_BOTTOM = TABLE_CELL_PADDING_EXTRA_TOP + 1,
	
	TABLE_BKGR = 0x6200000,
		TABLE_BKGR_COLOR = TABLE_BKGR + 1,
	
	TABLE_BORDER = 0x6300000, 
		TABLE_BORDER_STYLE = TABLE_BORDER + 1,
		TABLE_BORDER_THICKNESS = TABLE_BORDER_STYLE + 1,
		TABLE_BORDER_COLOR = TABLE_BORDER_THICKNESS + 1,
		
	TABLE_BORDER_LEFT = 0x6300100,
		TABLE_BORDER_LEFT_STYLE = TABLE_BORDER_LEFT + 1,
		TABLE_BORDER_LEFT_THICKNESS = TABLE_BORDER_LEFT_STYLE + 1,
		TABLE_BORDER_LEFT_COLOR = TABLE_BORDER_LEFT_THICKNESS + 1,
		
	TABLE_BORDER_RIGHT = 0x6300200,
		TABLE_BORDER_RIGHT_STYLE = TABLE_BORDER_RIGHT + 1,
		TABLE_BORDER_RIGHT_THICKNESS = TABLE_BORDER_RIGHT_STYLE + 1,
		TABLE_BORDER_RIGHT_COLOR = TABLE_BORDER_RIGHT_THICKNESS + 1,
		
	TABLE_BORDER_TOP = 0x6300300,
		TABLE_BORDER_TOP_STYLE = TABLE_BORDER_TOP + 1,
		TABLE_BORDER_TOP_THICKNESS = TABLE_BORDER_TOP_STYLE + 1,
		TABLE_BORDER_TOP_COLOR = TABLE_BORDER_TOP_THICKNESS + 1,	
		
	TABLE_BORDER_BOTTOM = 0x6300400,
		TABLE_BORDER_BOTTOM_STYLE = TABLE_BORDER_BOTTOM + 1,
		TABLE_BORDER_BOTTOM_THICKNESS = TABLE_BORDER_BOTTOM_STYLE + 1,
		TABLE_BORDER_BOTTOM_COLOR = TABLE_BORDER_BOTTOM_THICKNESS + 1,
		
	TABLE_BORDER_HORZ = 0x6300500,
		TABLE_BORDER_HORZ_STYLE = TABLE_BORDER_HORZ + 1,
		TABLE_BORDER_HORZ_THICKNESS = TABLE_BORDER_HORZ_STYLE + 1,
		TABLE_BORDER_HORZ_COLOR = TABLE_BORDER_HORZ_THICKNESS + 1,
	
	TABLE_BORDER_VERT = 0x6300600,
		TABLE_BORDER_VERT_STYLE = TABLE_BORDER_VERT + 1,
		TABLE_BORDER_VERT_THICKNESS = TABLE_BORDER_VERT_STYLE + 1,
		TABLE_BORDER_VERT_COLOR = TABLE_BORDER_VERT_THICKNESS + 1,

	TABLE_MARGIN = 0x6400000,
		TABLE_MARGIN_LEFT = TABLE_MARGIN + 1,
		TABLE_MARGIN_RIGHT = TABLE_MARGIN_LEFT + 1,
		TABLE_MARGIN_TOP = TABLE_MARGIN_RIGHT + 1,
		TABLE_MARGIN_BOTTOM = TABLE_MARGIN_TOP + 1,
		
	TABLE_PAGE = 0x6500000, 
		TABLE_PAGE_REPEAT_HEADER = TABLE_PAGE + 1,
		TABLE_PAGE_KEEP_TOGETHER = TABLE_PAGE_REPEAT_HEADER + 1,
		
	TABLE_OPTION = 0x6600000, 
		TABLE_OPTION_BORDER_STYLES_IN_HTML = TABLE_OPTION + 1;
		
	/**
	 * The array order puts TABLE_AUTOFIT before TABLE_ALIGNMENT, although ALIGNMENT is WIDTH + 2
	 * and AUTOFIT is WIDTH + 3. Cell spacing and padding ids (0x6102001 and up, 0x6103001 and up)
	 * nest under TABLE_CELL 0x6100000 through maskLevel2. The padding extra ids 0x6103101 and
	 * up sit one level lower, found with maskLevel5.
	 */
	ValueElement
	tableProperties[] = {
  	
			new ValueElement(TABLE_SIZING, "table.sizing", 
					ElementConstants.BASIC_WIDTH_MODES, ElementConstants.WIDTH_MODE_NAMES,
					Option.FLAG_HIDDEN
					),
					
			new ValueElement(TABLE_WIDTH, "table.width", 
					3, 3,
					Option.FLAG_TRANSIENT
					),
			
			new ValueElement(TABLE_AUTOFIT, "table.autofit",
					5, Option.VALUE_TRUE,
					Option.FLAG_HIDDEN
					),
			
			new ValueElement(TABLE_ALIGNMENT, "table.alignment", 
							ElementConstants.HALIGNS, ElementConstants.HALIGN_NAMES
							),
			
	        new ValueElement(TABLE_CELL_ALIGN_HORZ, "table.cell.align.horz", 
					ElementConstants.HALIGNS, ElementConstants.HALIGN_NAMES
					),
					
			new ValueElement(TABLE_CELL_ALIGN_VERT, "table.cell.align.vert",
							ElementConstants.VALIGNS, ElementConstants.VALIGN_NAMES,		
							new com.syrenix.option.settings.Attribute(
									2,
									1)
							),
						
			new ValueElement(TABLE_CELL_SPACING_BOTH, "table.cell.spacing.both", 
					3, 2,
							new com.syrenix.option.settings.Attribute(
				            		7, 
				            		"table.cellspacing.both")
				        	),
			     	  
		    new ValueElement(TABLE_CELL_SPACING_HORZ, "table.cell.spacing.horz",
				     	       3, 2,
							new com.syrenix.option.settings.Attribute(
				            		7, 
				            		"table.cellspacing.horz")
				     	       ),
		    
		    new ValueElement(TABLE_CELL_SPACING_VERT, "table.cell.spacing.vert",
				     	       3, 2,
							new com.syrenix.option.settings.Attribute(
				            		7, 
				            		"table.cellspacing.vert")
				     	       ),

			new ValueElement(TABLE_CELL_PADDING_BOTH, "table.cell.padding.both",
				     	       3, 2,
							new com.syrenix.option.settings.Attribute(
				            		7, 
				            		"table.cellpadding.both")
				     	       ),
		    new ValueElement(TABLE_CELL_PADDING_HORZ, "table.cell.padding.horz",
				     	       3, 2,
							new com.syrenix.option.settings.Attribute(
				            		7, 
				            		"table.cellpadding.horz")
				     	       ),
		    new ValueElement(TABLE_CELL_PADDING_VERT, "table.cell.padding.vert",
				     	       3, 2,
							new com.syrenix.option.settings.Attribute(
				            		7, 
				            		"table.cellpadding.vert")
				     	       ),
			
			new ValueElement(TABLE_CELL_PADDING_EXTRA_LEFT, "table.cell.padding.extra.left",
		     	       3, 2,
					Option.FLAG_NO_DISPLAY, 
					new com.syrenix.option.settings.Attribute(
		            		7, 
		            		"table.cellpadding.extra.left")
		     	       ),
			new ValueElement(TABLE_CELL_PADDING_EXTRA_RIGHT, "table.cell.padding.extra.right",
		     	       3, 2,
					Option.FLAG_NO_DISPLAY, 
					new com.syrenix.option.settings.Attribute(
		            		7, 
		            		"table.cellpadding.extra.right")
		     	       ),
		    new ValueElement(TABLE_CELL_PADDING_EXTRA_TOP, "table.cell.padding.extra.top",
	     	       3, 2,
					Option.FLAG_NO_DISPLAY, 
					new com.syrenix.option.settings.Attribute(
		            		7, 
		            		"table.cellpadding.extra.top")
					
	     	       ),
			new ValueElement(TABLE_CELL_PADDING_EXTRA_BOTTOM, "table.cell.padding.extra.bottom",
	     	       3, 2,
					Option.FLAG_NO_DISPLAY, 
					new com.syrenix.option.settings.Attribute(
		            		7, 
		            		"table.cellpadding.extra.bottom")
	     	       ),
	
			new ValueElement(TABLE_BKGR_COLOR, "table.bkgr.color", 
						   8
						   ),
					
			new ValueElement(TABLE_BORDER_STYLE, "table.border.style", 
					ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
					102,
					new com.syrenix.option.settings.Attribute(
		            		2, 
		            		1)
		        	),
			new ValueElement(TABLE_BORDER_THICKNESS, "table.border.thickness", 
							ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
							),
						   
			new ValueElement(TABLE_BORDER_COLOR, "table.border.color", 
					8, 
					Option.VALUE_COLOR_BLACK
					),

			new ValueElement(TABLE_BORDER_LEFT_STYLE, "table.border.left.style", 
							ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
							102
							),
			new ValueElement(TABLE_BORDER_LEFT_THICKNESS, "table.border.left.thickness", 
							ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
							),
			new ValueElement(TABLE_BORDER_LEFT_COLOR, "table.border.left.color", 
					8
					),


			new ValueElement(TABLE_BORDER_RIGHT_STYLE, "table.border.right.style", 
							ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
							102
							),
			new ValueElement(TABLE_BORDER_RIGHT_THICKNESS, "table.border.right.thickness", 
							ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
							),
			new ValueElement(TABLE_BORDER_RIGHT_COLOR, "table.border.right.color", 
					8
					),

			new ValueElement(TABLE_BORDER_TOP_STYLE, "table.border.top.style", 
							ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
							102
							),
			new ValueElement(TABLE_BORDER_TOP_THICKNESS, "table.border.top.thickness", 
							ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
							),
			new ValueElement(TABLE_BORDER_TOP_COLOR, "table.border.top.color", 
					8
					),
			
			
			new ValueElement(TABLE_BORDER_BOTTOM_STYLE, "table.border.bottom.style", 
					ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
					102
					),
			new ValueElement(TABLE_BORDER_BOTTOM_THICKNESS, "table.border.bottom.thickness", 
							ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
							),
			new ValueElement(TABLE_BORDER_BOTTOM_COLOR, "table.border.bottom.color", 
					8
					),

			new ValueElement(TABLE_BORDER_HORZ_STYLE, "table.border.horz.style", 
					ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
					102
					),
			new ValueElement(TABLE_BORDER_HORZ_THICKNESS, "table.border.horz.thickness", 
						   ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
							),
			new ValueElement(TABLE_BORDER_HORZ_COLOR, "table.border.horz.color", 
					8
					),

			
			new ValueElement(TABLE_BORDER_VERT_STYLE, "table.border.vert.style", 
					ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
					102
					),
			new ValueElement(TABLE_BORDER_VERT_THICKNESS, "table.border.vert.thickness", 
							ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
							),
			new ValueElement(TABLE_BORDER_VERT_COLOR, "table.border.vert.color", 
					8
					),

			
			new ValueElement(TABLE_MARGIN_LEFT, "table.margin.left", 
							3, 2,
							Option.FLAG_HIDDEN
							),
			new ValueElement(TABLE_MARGIN_RIGHT, "table.margin.right", 
							3, 2,
							Option.FLAG_HIDDEN
							),
			new ValueElement(TABLE_MARGIN_TOP, "table.margin.top", 
							3, 2,
							Option.FLAG_HIDDEN
							),
			new ValueElement(TABLE_MARGIN_BOTTOM, "table.margin.bottom", 
							3, 2,
							Option.FLAG_HIDDEN
							),
			
			new ValueElement(TABLE_PAGE_REPEAT_HEADER, "table.page.repeatHeader", 
					5,
					Option.FLAG_HIDDEN
					),
			new ValueElement(TABLE_PAGE_KEEP_TOGETHER, "table.page.keepTogether", 
					5,
					Option.FLAG_HIDDEN
					),
			
			new ValueElement(TABLE_OPTION_BORDER_STYLES_IN_HTML, "table.option.borderStylesInHTML", 
				5,
				Option.FLAG_HIDDEN
            	),
		};
		
	/**
	 * Fifteen groups for the table handlers. TABLE_CELL 0x6100000 has no Item of its own, while
	 * its subgroups do; TABLE_CELL_SPACING_HORZ 0x6102002 under maskLevel4 gives 0x6102000, the
	 * spacing Item. Tracing TABLE_CELL_PADDING_EXTRA_LEFT 0x6103101: maskLevel5 gives 0x6103100
	 * (padding extra), maskLevel4 gives 0x6103000 (cell padding), and maskLevel3 and maskLevel2
	 * give 0x6100000. TABLE_SIZING, TABLE_WIDTH, TABLE_ALIGNMENT and TABLE_AUTOFIT sit directly
	 * under TABLE_BASE, which also has no Item. The six border side Items cover horz (0x500) and
	 * vert (0x600) as well as the four outer sides.
	 */
	com.syrenix.option.settings.Item
		tableGroups[] = {
			
			new com.syrenix.option.settings.Item(TABLE_CELL_ALIGN, "table.cell.align"),
			new com.syrenix.option.settings.Item(TABLE_CELL_SPACING, "table.cell.spacing"),
			new com.syrenix.option.settings.Item(TABLE_CELL_PADDING, "table.cell.padding"), 
			new com.syrenix.option.settings.Item(TABLE_CELL_PADDING_EXTRA, "table.cell.padding.extra"),
			new com.syrenix.option.settings.Item(TABLE_BKGR, "table.bkgr"),
			
			new com.syrenix.option.settings.Item(TABLE_BORDER, "table.border"),
			new com.syrenix.option.settings.Item(TABLE_BORDER_LEFT, "table.border.left"),
			new com.syrenix.option.settings.Item(TABLE_BORDER_RIGHT, "table.border.right"),
			new com.syrenix.option.settings.Item(TABLE_BORDER_TOP, "table.border.top"),
			new com.syrenix.option.settings.Item(TABLE_BORDER_BOTTOM, "table.border.bottom"),
			new com.syrenix.option.settings.Item(TABLE_BORDER_HORZ, "table.border.horz"),
			new com.syrenix.option.settings.Item(TABLE_BORDER_VERT, "table.border.vert"), 
			
			new com.syrenix.option.settings.Item(TABLE_MARGIN, "table.margin"),
			new com.syrenix.option.settings.Item(TABLE_PAGE, "table.page"),
			new com.syrenix.option.settings.Item(TABLE_OPTION, "table.option")
			
	};
	
	/**
	 * Side id lists that let callers visit margins or border groups in a fixed order.
	 * tableMarginIds runs left, right, top, bottom like paragraphMarginIds, and
	 * tableBorderGroupIds adds horz and vert after the four outer sides, matching the six side
	 * Items in tableGroups. The TROW ids below repeat the table layout in the 0x7 slot with other
	 * subgroup numbers: TROW_CELL_ALIGN is 0x7201000 under TROW_CELL 0x7200000, while 0x7100000 is
	 * TROW_HEIGHT. TROW_BORDER_INSIDE_TOP 0x7401300 shares side code 0x300 with TROW_BORDER_TOP,
	 * is not listed in tableRowBorderGroupIds, and no handler in tableRowProperties uses it.
	 */
	int
	tableMarginIds[] = {
			TABLE_MARGIN_LEFT, TABLE_MARGIN_RIGHT, TABLE_MARGIN_TOP, TABLE_MARGIN_BOTTOM},

	tableBorderGroupIds[] = {
			TABLE_BORDER_LEFT, TABLE_BORDER_RIGHT, TABLE_BORDER_TOP, 
			TABLE_BORDER_BOTTOM, TABLE_BORDER_HORZ, TABLE_BORDER_VERT},
	
	///////////////////////////////

	TROW_BASE = 0x7000000,
	// ^ ROW

	TROW_HEIGHT = 0x7100000,
		TROW_HEIGHT_VALUE = TROW_HEIGHT + 1,
		TROW_HEIGHT_SET_MIN = TROW_HEIGHT_VALUE + 1,

	TROW_CELL = 0x7200000,
	
	TROW_CELL_ALIGN = 0x7201000,
		TROW_CELL_ALIGN_HORZ = TROW_CELL_ALIGN + 1,
		TROW_CELL_ALIGN_VERT = TROW_CELL_ALIGN_HORZ + 1,

	TROW_CELL_PADDING_EXTRA = 0x7203100,
		TROW_CELL_PADDING_EXTRA_LEFT = TROW_CELL_PADDING_EXTRA + 1,
		TROW_CELL_PADDING_EXTRA_RIGHT = TROW_CELL_PADDING_EXTRA_LEFT + 1,
		TROW_CELL_PADDING_EXTRA_TOP = TROW_CELL_PADDING_EXTRA_RIGHT + 1,
		TROW_CELL_PADDING_EXTRA_BOTTOM = TROW_CELL_PADDING_EXTRA_TOP + 1,

	TROW_BKGR = 0x7300000,
		TROW_BKGR_COLOR = TROW_BKGR + 1,

	TROW_BORDER = 0x7400000,
		TROW_BORDER_STYLE = TROW_BORDER + 1,
		TROW_BORDER_THICKNESS = TROW_BORDER_STYLE + 1,
		TROW_BORDER_COLOR = TROW_BORDER_THICKNESS + 1,
		
	TROW_BORDER_LEFT = 0x7400100,
		TROW_BORDER_LEFT_STYLE = TROW_BORDER_LEFT + 1,
		TROW_BORDER_LEFT_THICKNESS = TROW_BORDER_LEFT_STYLE + 1,
		TROW_BORDER_LEFT_COLOR = TROW_BORDER_LEFT_THICKNESS + 1,

	TROW_BORDER_RIGHT = 0x7400200,
		TROW_BORDER_RIGHT_STYLE = TROW_BORDER_RIGHT + 1,
		TROW_BORDER_RIGHT_THICKNESS = TROW_BORDER_RIGHT_STYLE + 1,
		TROW_BORDER_RIGHT_COLOR = TROW_BORDER_RIGHT_THICKNESS + 1,

	TROW_BORDER_TOP = 0x7400300,
		TROW_BORDER_TOP_STYLE = TROW_BORDER_TOP + 1,
		TROW_BORDER_TOP_THICKNESS = TROW_BORDER_TOP_STYLE + 1,
		TROW_BORDER_TOP_COLOR = TROW_BORDER_TOP_THICKNESS + 1,
		
	TROW_BORDER_BOTTOM = 0x7400400,
		TROW_BORDER_BOTTOM_STYLE = TROW_BORDER_BOTTOM + 1,
		TROW_BORDER_BOTTOM_THICKNESS = TROW_BORDER_BOTTOM_STYLE + 1,
		TROW_BORDER_BOTTOM_COLOR = TROW_BORDER_BOTTOM_THICKNESS + 1,
	
	TROW_BORDER_HORZ = 0x7400500,
		TROW_BORDER_HORZ_STYLE = TROW_BORDER_HORZ + 1,
		TROW_BORDER_HORZ_THICKNESS = TROW_BORDER_HORZ_STYLE + 1,
		TROW_BORDER_HORZ_COLOR = TROW_BORDER_HORZ_THICKNESS + 1,
		
	TROW_BORDER_VERT = 0x7400600,
		TROW_BORDER_VERT_STYLE = TROW_BORDER_VERT + 1,
		TROW_BORDER_VERT_THICKNESS = TROW_BORDER_VERT_STYLE + 1,
		TROW_BORDER_VERT_COLOR = TROW_BORDER_VERT_THICKNESS + 1,
	
	TROW_BORDER_INSIDE_TOP = 0x7401300,
		
	TROW_BORDER_INSIDE_BOTTOM = 0x7401400,
		
	TROW_PAGE = 0x7500000,
		TROW_PAGE_KEEP_TOGETHER = TROW_PAGE + 1,
		TROW_PAGE_KEEP_WITH_NEXT = TROW_PAGE_KEEP_TOGETHER + 1;


	/**
	 * Shared with secProperties, rowProperties and commonProperties. The vertical alignment entry
	 * carries two attributes, and the padding extra entries carry second key strings in the
	 * trow.cellpadding form.
	 */
	ValueElement
	tableRowProperties[] = {
	
			new ValueElement(TROW_HEIGHT_VALUE, "trow.height.value", 
					3, 2, 
					Option.FLAG_HIDDEN, Option.FLAG_EXTERNAL
					),
					
			new ValueElement(TROW_HEIGHT_SET_MIN, "trow.height.setMin", 
					5, 
					Option.FLAG_HIDDEN
					),
					
			
			new ValueElement(TROW_CELL_ALIGN_HORZ, "trow.cell.align.horz", 
					ElementConstants.HALIGNS, ElementConstants.HALIGN_NAMES,
					new com.syrenix.option.settings.Attribute(
		            		7, 
		            		"trow.align.horz")
		        	),
					
			new ValueElement(TROW_CELL_ALIGN_VERT, "trow.cell.align.vert",
					ElementConstants.VALIGNS, ElementConstants.VALIGN_NAMES,
					new com.syrenix.option.settings.Attribute(
							2,
							1),
					new com.syrenix.option.settings.Attribute(
		            		7, 
		            		"trow.align.vert")		
							),
						

			new ValueElement(TROW_CELL_PADDING_EXTRA_LEFT, "trow.cell.padding.extra.left",
		    	    3, 2, 
		    	    new com.syrenix.option.settings.Attribute(
		            		7, 
		            		"trow.cellpadding.extra.left")
					),
		    new ValueElement(TROW_CELL_PADDING_EXTRA_RIGHT, "trow.cell.padding.extra.right",
		    	    3, 2,
		    	    new com.syrenix.option.settings.Attribute(
		            		7, 
		            		"trow.cellpadding.extra.right")
		    	    ),
		    new ValueElement(TROW_CELL_PADDING_EXTRA_TOP, "trow.cell.padding.extra.top",
		    	    3, 2,
		    	    new com.syrenix.option.settings.Attribute(
		            		7, 
		            		"trow.cellpadding.extra.top")
		    	    ),
		    new ValueElement(TROW_CELL_PADDING_EXTRA_BOTTOM, "trow.cell.padding.extra.bottom",
		    	    3, 2,
		    	    new com.syrenix.option.settings.Attribute(
		            		7, 
		            		"trow.cellpadding.extra.bottom")
		        	),

			new ValueElement(TROW_BKGR_COLOR, "trow.bkgr.color", 
		    		8
					),
	
			new ValueElement(TROW_BORDER_STYLE, "trow.border.style", 
							ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
							102
							),
			new ValueElement(TROW_BORDER_THICKNESS, "trow.border.thickness", 
							ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
							),
		    new ValueElement(TROW_BORDER_COLOR, "trow.border.color", 
		    	    8
					),

			new ValueElement(TROW_BORDER_LEFT_STYLE, "trow.border.left.style", 
							ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
							102
							),
			new ValueElement(TROW_BORDER_LEFT_THICKNESS, "trow.border.left.thickness", 
							ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
							),
		    new ValueElement(TROW_BORDER_LEFT_COLOR, "trow.border.left.color", 
		    	    8
					),

	    
			new ValueElement(TROW_BORDER_RIGHT_STYLE, "trow.border.right.style", 
							ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
							102
							),
			new ValueElement(TROW_BORDER_RIGHT_THICKNESS, "trow.border.right.thickness", 
							ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
							),
		    new ValueElement(TROW_BORDER_RIGHT_COLOR, "trow.border.right.color", 
		    	    8
					),

	    
			new ValueElement(TROW_BORDER_TOP_STYLE, "trow.border.top.style", 
							ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
							102
							),
			new ValueElement(TROW_BORDER_TOP_THICKNESS, "trow.border.top.thickness", 
							ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
							),
			new ValueElement(TROW_BORDER_TOP_COLOR, "trow.border.top.color", 
		    	    8
					),
	    
			new ValueElement(TROW_BORDER_BOTTOM_STYLE, "trow.border.bottom.style", 
							ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
							102
							),
			new ValueElement(TROW_BORDER_BOTTOM_THICKNESS, "trow.border.bottom.thickness", 
							ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
							),
			new ValueElement(TROW_BORDER_BOTTOM_COLOR, "trow.border.bottom.color", 
		    	    8
					),

			new ValueElement(TROW_BORDER_HORZ_STYLE, "trow.border.horz.style", 
							ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
							102
							),
			new ValueElement(TROW_BORDER_HORZ_THICKNESS, "trow.border.horz.thickness", 
							ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
							),
			new ValueElement(TROW_BORDER_HORZ_COLOR, "trow.border.horz.color", 
		    	    8
					),
	    
			new ValueElement(TROW_BORDER_VERT_STYLE, "trow.border.vert.style", 
							ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
							102
							),
			new ValueElement(TROW_BORDER_VERT_THICKNESS, "trow.border.vert.thickness", 
							ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
							),
			new ValueElement(TROW_BORDER_VERT_COLOR, "trow.border.vert.color", 
		    	    8
					),
	    
		    new ValueElement(TROW_PAGE_KEEP_TOGETHER, "trow.page.keepTogether", 
			    				5
			    				),
			new ValueElement(TROW_PAGE_KEEP_WITH_NEXT, "trow.page.keepWithNext", 
			    				5
			    				),

	};
	
	/**
	 * Twelve row groups, paired with tableRowProperties in commonGroups, secGroups and rowGroups.
	 * TROW_CELL 0x7200000 has no Item; TROW_CELL_ALIGN_VERT 0x7201002 reaches trow.cell.align at
	 * 0x7201000 through maskLevel4, and TROW_CELL_PADDING_EXTRA_TOP 0x7203103 reaches
	 * trow.cell.padding.extra through maskLevel5. Under maskLevel4 that padding id gives
	 * 0x7203000, which no TROW constant holds, whereas in the table range 0x6103000 is
	 * TABLE_CELL_PADDING. TROW_HEIGHT has an Item here, and the table range has no height group.
	 * No Item names the inside border ids 0x7401300 and 0x7401400.
	 */
	com.syrenix.option.settings.Item
	tableRowGroups[] = {

			new com.syrenix.option.settings.Item(TROW_HEIGHT, "trow.height"), 
			new com.syrenix.option.settings.Item(TROW_CELL_ALIGN, "trow.cell.align"),	
			new com.syrenix.option.settings.Item(TROW_CELL_PADDING_EXTRA, "trow.cell.padding.extra"), 
			new com.syrenix.option.settings.Item(TROW_BKGR, "trow.bkgr"), 

			new com.syrenix.option.settings.Item(TROW_BORDER, "trow.border"),
			new com.syrenix.option.settings.Item(TROW_BORDER_LEFT, "trow.border.left"), 
			new com.syrenix.option.settings.Item(TROW_BORDER_RIGHT, "trow.border.right"),
			new com.syrenix.option.settings.Item(TROW_BORDER_TOP, "trow.border.top"), 
			new com.syrenix.option.settings.Item(TROW_BORDER_BOTTOM, "trow.border.bottom"),
			new com.syrenix.option.settings.Item(TROW_BORDER_HORZ, "trow.border.horz"), 
			new com.syrenix.option.settings.Item(TROW_BORDER_VERT, "trow.border.vert"),

			new com.syrenix.option.settings.Item(TROW_PAGE, "trow.page")
	};
	
	/**
	 * TCELL_ALIGN_HORZ is 0x8101001, not TCELL_ALIGN + 1, so it sits in the subgroup 0x8101000.
	 * maskLevel4 gives 0x8101000 and maskLevel2 gives 0x8100000 (TCELL_ALIGN).
	 * TCELL_PADDING_EXTRA (0x8203100) masked with maskLevel2 gives 0x8200000, so it nests under
	 * TCELL_PADDING. The inside-border ids further down repeat the outer side codes with 0x1000
	 * added.
	 */
	int
	tableRowBorderGroupIds[] = {
			TROW_BORDER_LEFT, TROW_BORDER_RIGHT, TROW_BORDER_TOP, 
			TROW_BORDER_BOTTOM, TROW_BORDER_HORZ, TROW_BORDER_VERT},
		
	///////////////////////////////

	TCELL_BASE = 0x8000000,
	// ^ CELL

	TCELL_SIZING = TCELL_BASE + 1,

	TCELL_ALIGN = 0x8100000,

	TCELL_ALIGN_HORZ = 0x8101001,
		TCELL_ALIGN_VERT = TCELL_ALIGN_HORZ + 1,

	TCELL_PADDING = 0x8200000,

	TCELL_PADDING_EXTRA = 0x8203100,
		TCELL_PADDING_EXTRA_LEFT = TCELL_PADDING_EXTRA + 1,
		TCELL_PADDING_EXTRA_RIGHT = TCELL_PADDING_EXTRA_LEFT + 1,
		TCELL_PADDING_EXTRA_TOP = TCELL_PADDING_EXTRA_RIGHT + 1,
		TCELL_PADDING_EXTRA_BOTTOM = TCELL_PADDING_EXTRA_TOP + 1,

	TCELL_BKGR = 0x8300000,
		TCELL_BKGR_COLOR = TCELL_BKGR + 1,

	TCELL_BORDER = 0x8400000,
		TCELL_BORDER_STYLE = TCELL_BORDER + 1,
		TCELL_BORDER_THICKNESS = TCELL_BORDER_STYLE + 1,
		TCELL_BORDER_COLOR = TCELL_BORDER_THICKNESS + 1,

	TCELL_BORDER_LEFT = 0x8400100,
		TCELL_BORDER_LEFT_STYLE = TCELL_BORDER_LEFT + 1,
		TCELL_BORDER_LEFT_THICKNESS = TCELL_BORDER_LEFT_STYLE + 1,
		TCELL_BORDER_LEFT_COLOR = TCELL_BORDER_LEFT_THICKNESS + 1,

	TCELL_BORDER_RIGHT = 0x8400200,
		TCELL_BORDER_RIGHT_STYLE = TCELL_BORDER_RIGHT + 1,
		TCELL_BORDER_RIGHT_THICKNESS = TCELL_BORDER_RIGHT_STYLE + 1,
		TCELL_BORDER_RIGHT_COLOR = TCELL_BORDER_RIGHT_THICKNESS + 1,
		
	TCELL_BORDER_TOP = 0x8400300,
		TCELL_BORDER_TOP_STYLE = TCELL_BORDER_TOP + 1,
		TCELL_BORDER_TOP_THICKNESS = TCELL_BORDER_TOP_STYLE + 1,
		TCELL_BORDER_TOP_COLOR = TCELL_BORDER_TOP_THICKNESS + 1,
	
	TCELL_BORDER_BOTTOM = 0x8400400,
		TCELL_BORDER_BOTTOM_STYLE = TCELL_BORDER_BOTTOM + 1,
		TCELL_BORDER_BOTTOM_THICKNESS = TCELL_BORDER_BOTTOM_STYLE + 1,
		TCELL_BORDER_BOTTOM_COLOR = TCELL_BORDER_BOTTOM_THICKNESS + 1,
		
	TCELL_BORDER_HORZ = 0x8400500,
		TCELL_BORDER_HORZ_STYLE = TCELL_BORDER_HORZ + 1,
		TCELL_BORDER_HORZ_THICKNESS = TCELL_BORDER_HORZ_STYLE + 1,
		TCELL_BORDER_HORZ_COLOR = TCELL_BORDER_HORZ_THICKNESS + 1,
	
	TCELL_BORDER_VERT = 0x8400600,
		TCELL_BORDER_VERT_STYLE = TCELL_BORDER_VERT + 1,
		TCELL_BORDER_VERT_THICKNESS = TCELL_BORDER_VERT_STYLE + 1,
		TCELL_BORDER_VERT_COLOR = TCELL_BORDER_VERT_THICKNESS + 1,
	
	TCELL_OPTION = 0x8500000,
		TCELL_OPTION_NOWRAP = TCELL_OPTION + 1,
		TCELL_OPTION_MAX_NBR_WIDTH = TCELL_OPTION_NOWRAP + 1;	


	/**
	 * Cell handlers; of the six two-dimensional tables, only controlProperties includes this
	 * array, as its row 1. TCELL_SIZING takes WIDTH_MODES, whereas TABLE_SIZING and RULE_SIZING
	 * take BASIC_WIDTH_MODES, all three with WIDTH_MODE_NAMES and FLAG_HIDDEN. Vertical alignment
	 * carries Attribute(2, 1), as TABLE_CELL_ALIGN_VERT and TROW_CELL_ALIGN_VERT do. The padding
	 * extra handlers here pass no second key string, unlike the table and row versions, and no
	 * color handler here passes VALUE_COLOR_BLACK. TCELL_OPTION_MAX_NBR_WIDTH takes the 3, 3 pair
	 * seen on relative sizes elsewhere, plus FLAG_NO_DISPLAY, while TCELL_OPTION_NOWRAP is
	 * FLAG_HIDDEN.
	 */
	ValueElement
	tableCellProperties[] = {
			
			new ValueElement(TCELL_SIZING, "tcell.sizing", 
		    		ElementConstants.WIDTH_MODES, ElementConstants.WIDTH_MODE_NAMES, 
		    		Option.FLAG_HIDDEN
						),
			
			new ValueElement(TCELL_ALIGN_HORZ, "tcell.align.horz", 
					ElementConstants.HALIGNS, ElementConstants.HALIGN_NAMES
					),
			new ValueElement(TCELL_ALIGN_VERT, "tcell.align.vert",
					ElementConstants.VALIGNS, ElementConstants.VALIGN_NAMES,		
					new com.syrenix.option.settings.Attribute(
							2,
							1)
						),
			
			new ValueElement(TCELL_PADDING_EXTRA_LEFT, "tcell.padding.extra.left",
		    	    3, 2
		    	    ),
		    new ValueElement(TCELL_PADDING_EXTRA_RIGHT, "tcell.padding.extra.right",
		    	    3, 2
		    	    ),
		    new ValueElement(TCELL_PADDING_EXTRA_TOP, "tcell.padding.extra.top",
		    	    3, 2
		    	    ),
		    new ValueElement(TCELL_PADDING_EXTRA_BOTTOM, "tcell.padding.extra.bottom",
		    	    3, 2
		    	    ),
					
			new ValueElement(TCELL_BKGR_COLOR, "tcell.bkgr.color", 
		    		8
					),

			
			new ValueElement(TCELL_BORDER_STYLE, "tcell.border.style",
										 ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS, 
										 102
					),
		    new ValueElement(TCELL_BORDER_THICKNESS, "tcell.border.thickness", 
		    		ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
		    		),
		    new ValueElement(TCELL_BORDER_COLOR, "tcell.border.color", 
		    		8
		    		),
	    
			new ValueElement(TCELL_BORDER_LEFT_STYLE, "tcell.border.left.style", 
										 ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS, 
										 102
					),
		    new ValueElement(TCELL_BORDER_LEFT_THICKNESS, "tcell.border.left.thickness", 
		    		ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
		    		),
		    new ValueElement(TCELL_BORDER_LEFT_COLOR, "tcell.border.left.color", 
		    		8
		    		),


			new ValueElement(TCELL_BORDER_RIGHT_STYLE, "tcell.border.right.style", 
										 ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS, 
										 102
					),
		    new ValueElement(TCELL_BORDER_RIGHT_THICKNESS, "tcell.border.right.thickness", 
		    		ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
		    		),
		    new ValueElement(TCELL_BORDER_RIGHT_COLOR, "tcell.border.right.color", 
		    		8
		    		),

			new ValueElement(TCELL_BORDER_TOP_STYLE, "tcell.border.top.style", 
										 ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS, 
										 102
					),
		    new ValueElement(TCELL_BORDER_TOP_THICKNESS, "tcell.border.top.thickness", 
		    		ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
		    		),
		    new ValueElement(TCELL_BORDER_TOP_COLOR, "tcell.border.top.color", 
		    		8
		    		),

			new ValueElement(TCELL_BORDER_BOTTOM_STYLE, "tcell.border.bottom.style", 
										 ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS, 
										 102
					),
		    new ValueElement(TCELL_BORDER_BOTTOM_THICKNESS, "tcell.border.bottom.thickness", 
		    		ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
		    		),
		    new ValueElement(TCELL_BORDER_BOTTOM_COLOR, "tcell.border.bottom.color", 
		    		8
		    		),

		    new ValueElement(TCELL_BORDER_HORZ_STYLE, "tcell.border.horz.style", 
										 ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS, 
										 102
					),
			new ValueElement(TCELL_BORDER_HORZ_THICKNESS, "tcell.border.horz.thickness", 
		    		ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
		    		),
			new ValueElement(TCELL_BORDER_HORZ_COLOR, "tcell.border.horz.color", 
		    		8
		    		),
			
			new ValueElement(TCELL_BORDER_VERT_STYLE, "tcell.border.vert.style", 
										 ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS, 
										 102
					),
			new ValueElement(TCELL_BORDER_VERT_THICKNESS, "tcell.border.vert.thickness", 
		    		ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
		    		),
			new ValueElement(TCELL_BORDER_VERT_COLOR, "tcell.border.vert.color", 
		    		8
		    		),
	
		    new ValueElement(TCELL_OPTION_NOWRAP, "tcell.option.nowrap",  
		    		5, Option.FLAG_HIDDEN
		    		),
		    new ValueElement(TCELL_OPTION_MAX_NBR_WIDTH, "tcell.option.maxNbrWidth", 
		    	    3, 3, 
		    	    Option.FLAG_NO_DISPLAY
		    	    ),
	};
	
	/**
	 * Eleven cell groups. TCELL_ALIGN has an Item and its subgroup 0x8101000 has none, so
	 * TCELL_ALIGN_HORZ 0x8101001 finds a group only under maskLevel2 or maskLevel3, which give
	 * 0x8100000; maskLevel4 and maskLevel5 give 0x8101000. TCELL_PADDING has no Item either, so
	 * TCELL_PADDING_EXTRA_BOTTOM 0x8203104 finds tcell.padding.extra under maskLevel5 and nothing
	 * at 0x8203000 or 0x8200000. TCELL_BORDER_HORZ and TCELL_BORDER_VERT have Items here, though
	 * tableCellBorderGroupIds lists the inside sides instead of them. This array is row 0 of
	 * controlGroups.
	 */
	com.syrenix.option.settings.Item
	tableCellGroups[] = {	
		
			new com.syrenix.option.settings.Item(TCELL_ALIGN, "tcell.align"), 
			
	        new com.syrenix.option.settings.Item(TCELL_PADDING_EXTRA, "tcell.padding.extra"),
			new com.syrenix.option.settings.Item(TCELL_BKGR, "tcell.bkgr"),	
			
			new com.syrenix.option.settings.Item(TCELL_BORDER, "tcell.border"), 
			
			new com.syrenix.option.settings.Item(TCELL_BORDER_LEFT, "tcell.border.left"), 
			new com.syrenix.option.settings.Item(TCELL_BORDER_RIGHT, "tcell.border.right"),
			new com.syrenix.option.settings.Item(TCELL_BORDER_TOP, "tcell.border.top"),  
			new com.syrenix.option.settings.Item(TCELL_BORDER_BOTTOM, "tcell.border.bottom"),
			new com.syrenix.option.settings.Item(TCELL_BORDER_HORZ, "tcell.border.horz"), 
			new com.syrenix.option.settings.Item(TCELL_BORDER_VERT, "tcell.border.vert"), 
			
			new com.syrenix.option.settings.Item(TCELL_OPTION, "tcell.option")
			
	};
	
	/**
	 * Inside borders form their own group at 0x8401000 inside TCELL_BORDER. Each side keeps the
	 * outer side code: TCELL_BORDER_INSIDE_TOP & sizeMaskLow is 0x300, the same as
	 * TCELL_BORDER_TOP. maskLevel4 on 0x8401300 gives 0x8401000, and maskLevel2 gives
	 * 0x8400000. No handler in tableCellProperties uses these ids. tableCellInsideBorderIds is
	 * parallel by index to tableCellInsideBorderNames.
	 */
	int
	TCELL_BORDER_INSIDE = 0x8401000,
	TCELL_BORDER_INSIDE_LEFT = 0x8401100,
	TCELL_BORDER_INSIDE_RIGHT = 0x8401200,
	TCELL_BORDER_INSIDE_TOP = 0x8401300,
	TCELL_BORDER_INSIDE_BOTTOM = 0x8401400,

	tableCellInsideBorderIds[] = new int[] {
			TCELL_BORDER_INSIDE_LEFT, TCELL_BORDER_INSIDE_RIGHT, 
			TCELL_BORDER_INSIDE_TOP, TCELL_BORDER_INSIDE_BOTTOM};
	
	/**
	 * Dotted keys for the inside border groups in the tcell.border.inside.side form, each the key
	 * prefix its members would carry. Index 2 pairs tableCellInsideBorderIds[2],
	 * TCELL_BORDER_INSIDE_TOP 0x8401300, with tcell.border.inside.top. The order left, right, top,
	 * bottom follows the side codes 0x100 to 0x400, so the side code divided by 0x100, minus one,
	 * equals the index: 0x300 gives 2. These keys appear in no Item array, so this array is the
	 * only place the inside groups get a key.
	 */
	String
	tableCellInsideBorderNames[] = new String[] {
			"tcell.border.inside.left", 
			"tcell.border.inside.right", 
			"tcell.border.inside.top", 
			"tcell.border.inside.bottom"};
			
	/**
	 * tableCellBorderGroupIds holds eight side groups: the four outer sides, then the four inside
	 * sides in the order of tableCellInsideBorderIds, so entry 4 + i equals
	 * tableCellInsideBorderIds[i]. Unlike tableBorderGroupIds and tableRowBorderGroupIds it holds
	 * no horz or vert entry. tableCellPaddingIds lists the padding extra ids left, right, top,
	 * bottom. Among the list ids, LIST_TYPE is a direct child of LIST_BASE, and LIST_STYLE_TYPE
	 * 0x9100001 sits under 0x9100000, which no constant names. LIST_MARGIN_BLOCK is LIST_MARGIN +
	 * 5, inside the margin group by masking but left out of listMarginIds.
	 */
	int
	tableCellBorderGroupIds[] = {
			TCELL_BORDER_LEFT, TCELL_BORDER_RIGHT, TCELL_BORDER_TOP, TCELL_BORDER_BOTTOM,
			TCELL_BORDER_INSIDE_LEFT, TCELL_BORDER_INSIDE_RIGHT, 
			TCELL_BORDER_INSIDE_TOP, TCELL_BORDER_INSIDE_BOTTOM},
	
	tableCellPaddingIds[] = {
			TCELL_PADDING_EXTRA_LEFT, TCELL_PADDING_EXTRA_RIGHT, 
			TCELL_PADDING_EXTRA_TOP, TCELL_PADDING_EXTRA_BOTTOM},
	
	///////////////////////////////
	
	
	LIST_BASE = 0x9000000,
	// ^ LIST and LIST ITEM  
	
		LIST_TYPE = LIST_BASE + 1,
		LIST_STYLE_TYPE = 0x9100001,
	
		LIST_MARGIN = 0x9200000,
		LIST_MARGIN_LEFT = LIST_MARGIN + 1,
		LIST_MARGIN_RIGHT = LIST_MARGIN_LEFT + 1,
		LIST_MARGIN_TOP = LIST_MARGIN_RIGHT + 1,
		LIST_MARGIN_BOTTOM = LIST_MARGIN_TOP + 1,
		LIST_MARGIN_BLOCK = LIST_MARGIN_BOTTOM + 1,

		LIST_ITEM_MARGIN = 0x9310000,
		LIST_ITEM_MARGIN_TOP = LIST_ITEM_MARGIN + 1,
		LIST_ITEM_MARGIN_BOTTOM = LIST_ITEM_MARGIN_TOP + 1,

		LIST_ITEM_DELIMITER = 0x9320000,
 		LIST_ITEM_DELIMITER_TYPE = LIST_ITEM_DELIMITER + 1,
 		LIST_ITEM_DELIMITER_TEXT = LIST_ITEM_DELIMITER_TYPE + 1;

		
	/**
	 * List handlers, used as row 6 of secProperties. LIST_STYLE_TYPE takes code 105 and an
	 * Attribute array holding FLAG_NO_DISPLAY and the style names; Java accepts only
	 * Attribute-assignable elements there, so the Option flags are assignable to Attribute.
	 * LIST_ITEM_DELIMITER_TYPE takes the same separator values and keys and the shared
	 * delimiterTypeDefault as TXTFL_DELIMITER_TYPE, but Attribute(2, 2) where that one has
	 * Attribute(2, 1), and it is FLAG_HIDDEN. LIST_ITEM_DELIMITER_TEXT carries Attribute(2, ", "),
	 * a comma and a space. The margin block flag is listed before the four margins although its id
	 * follows them.
	 */
	ValueElement
	listProperties[] = {
		
			new ValueElement(LIST_TYPE, "list.type", 
								ElementConstants.LIST_TYPES, ElementConstants.LIST_TYPE_KEYS,
								Option.FLAG_HIDDEN,
								new com.syrenix.option.settings.Attribute(
					            		4, 
					            		ElementConstants.LIST_TYPE_NAMES)
			        					),
					
			new ValueElement(LIST_STYLE_TYPE, "list.style.type", 
					ElementConstants.LIST_STYLES, ElementConstants.LIST_STYLE_KEYS,
					105,
					new com.syrenix.option.settings.Attribute[] {
							Option.FLAG_NO_DISPLAY, 
							new com.syrenix.option.settings.Attribute(
					            		4, 
					            		ElementConstants.LIST_STYLE_NAMES)
							}
					),		
										
            new ValueElement(LIST_MARGIN_BLOCK, "list.margin.block",
				     	       5,
				     	       Option.FLAG_HIDDEN
				     	       ),		

            new ValueElement(LIST_MARGIN_LEFT, "list.margin.left",
	     	       3, 2,
	     	       Option.FLAG_NO_DISPLAY
	     	       ),
	        new ValueElement(LIST_MARGIN_RIGHT, "list.margin.right",
     	       3, 2,
     	       Option.FLAG_NO_DISPLAY
     	       ),
            new ValueElement(LIST_MARGIN_TOP, "list.margin.top",
	     	       3, 2,
	     	       Option.FLAG_NO_DISPLAY
	     	       ),
	        new ValueElement(LIST_MARGIN_BOTTOM, "list.margin.bottom",
     	       3, 2,
     	       Option.FLAG_NO_DISPLAY
     	       ),

            new ValueElement(LIST_ITEM_MARGIN_TOP, "list.item.margin.top",
	     	       3, 2,
	     	       Option.FLAG_NO_DISPLAY
	     	       ),
	        new ValueElement(LIST_ITEM_MARGIN_BOTTOM, "list.item.margin.bottom",
     	       3, 2,
     	       Option.FLAG_NO_DISPLAY
     	       ),
     	       
            new ValueElement(LIST_ITEM_DELIMITER_TYPE, "list.item.delimiter.type",
	     	       ElementConstants.SEPARATORS, ElementConstants.SEPARATOR_KEYS,
	     	       delimiterTypeDefault, Option.FLAG_HIDDEN,
	     	      new com.syrenix.option.settings.Attribute(
				                		2,
				                		2)
	     	       ),

            new ValueElement(LIST_ITEM_DELIMITER_TEXT, "list.item.delimiter.text",
	     	       1,
	     	       Option.FLAG_HIDDEN,		     			   
	     	       new com.syrenix.option.settings.Attribute(
				                		2,
				                		", ")
				),
	     	       
	};
			
	/**
	 * Three list groups that listProperties members reach by masking. LIST_MARGIN_BLOCK 0x9200005
	 * under maskLevel2 gives 0x9200000, so it falls in list.margin with the four margins.
	 * LIST_ITEM_MARGIN_TOP 0x9310001 needs maskLevel3 to reach 0x9310000; maskLevel2 gives
	 * 0x9300000, which has no Item. LIST_ITEM_DELIMITER_TEXT 0x9320002 reaches list.item.delimiter
	 * the same way. LIST_TYPE and LIST_STYLE_TYPE reach no Item under any of the five masks, since
	 * they give only 0x9000000 or 0x9100000, and neither has an Item.
	 */
	com.syrenix.option.settings.Item
	listGroups[] = {
			
			new com.syrenix.option.settings.Item(LIST_MARGIN, "list.margin"),
			new com.syrenix.option.settings.Item(LIST_ITEM_MARGIN, "list.item.margin"),
			new com.syrenix.option.settings.Item(LIST_ITEM_DELIMITER, "list.item.delimiter")
			
	};

	/**
	 * listMarginIds leaves out LIST_MARGIN_BLOCK and keeps the left, right, top, bottom order of
	 * the other four-side margin lists. The LI ids open a separate top-level slot at 0xA000000 for
	 * list item handlers. LI_MARGIN_TOP is LI_MARGIN + 1 and LI_MARGIN_BOTTOM is LI_MARGIN + 2, as
	 * the group declares no left or right ids; compare PAR_MARGIN_TOP at PAR_MARGIN + 3. Under
	 * maskLevel2 both give 0xA100000, the li.margin Item. They are separate from
	 * LIST_ITEM_MARGIN_TOP and LIST_ITEM_MARGIN_BOTTOM (0x9310001 and 0x9310002), which belong to
	 * listProperties.
	 */
	int
	listMarginIds[] = {
			LIST_MARGIN_LEFT, LIST_MARGIN_RIGHT, LIST_MARGIN_TOP, LIST_MARGIN_BOTTOM},

	////////////////////////
	
	LI_BASE = 0xA000000,
	// ^ LIST ITEM only
	
	LI_MARGIN = 0xA100000,
	LI_MARGIN_TOP = LI_MARGIN + 1,
	LI_MARGIN_BOTTOM = LI_MARGIN_TOP + 1;


	/**
	 * Two handlers for the li.margin top and bottom, with the same 3, 2 pair that every margin and
	 * padding handler in this interface uses. This array is row 7 of secProperties and row 2 of
	 * rowProperties, paired there with listItemGroups. Its keys li.margin.top and li.margin.bottom
	 * differ from list.item.margin.top and list.item.margin.bottom in listProperties, so the
	 * section table holds both pairs, under different ids and in different rows.
	 */
	ValueElement
	listItemProperties[] = {
            
            new ValueElement(LI_MARGIN_TOP, "li.margin.top",
	     	       3, 2
	     	       ),
	        new ValueElement(LI_MARGIN_BOTTOM, "li.margin.bottom",
     	       3, 2
     	       ),

	};
    
	/**
	 * One Item, li.margin at 0xA100000; LI_MARGIN_TOP 0xA100001 and LI_MARGIN_BOTTOM 0xA100002
	 * reach it under each of maskLevel2 to maskLevel5. It sits in secGroups at index 7 and in
	 * rowGroups at index 2, the same indexes listItemProperties holds in secProperties and
	 * rowProperties.
	 */
	com.syrenix.option.settings.Item
	listItemGroups[] = {
			new com.syrenix.option.settings.Item(LI_MARGIN, "li.margin")
	};
		
	/**
	 * Four slots in the side order of the other margin lists, so index 2 is top and index 3 is
	 * bottom in each of them; a loop over sides 0 to 3 can treat this array like
	 * paragraphMarginIds if it skips zero entries. No id in this interface is 0, so a zero slot
	 * cannot be mistaken for a real id. The IMAGE ids below put IMAGE_ALIGNMENT directly under
	 * IMAGE_BASE and nest fit size (0xB110000) and fit frame (0xB120000) under IMAGE_SCALE, with
	 * width at + 1 and height at + 2 in both.
	 */
	int
	// left and right entries are unused (0)
	listItemMarginIds[] = {0, 0, LI_MARGIN_TOP, LI_MARGIN_BOTTOM},

	////////////////////////

	IMAGE_BASE = 0xB000000,

	IMAGE_ALIGNMENT = IMAGE_BASE + 1,

	IMAGE_SCALE = 0xB100000,

	IMAGE_SCALE_ZOOM_FACTOR = IMAGE_SCALE + 1,

	IMAGE_SCALE_FIT_SIZE = 0xB110000,
		IMAGE_SCALE_FIT_SIZE_WIDTH = IMAGE_SCALE_FIT_SIZE + 1,
		IMAGE_SCALE_FIT_SIZE_HEIGHT = IMAGE_SCALE_FIT_SIZE_WIDTH + 1, 

	IMAGE_SCALE_FIT_FRAME = 0xB120000,
		IMAGE_SCALE_FIT_FRAME_WIDTH = IMAGE_SCALE_FIT_FRAME + 1,
	    IMAGE_SCALE_FIT_FRAME_HEIGHT = IMAGE_SCALE_FIT_FRAME_WIDTH + 1, 
		    
	    
	IMAGE_BORDER = 0xB200000, 
		IMAGE_BORDER_STYLE = IMAGE_BORDER + 1,
		IMAGE_BORDER_THICKNESS = IMAGE_BORDER_STYLE +1,
		IMAGE_BORDER_COLOR = IMAGE_BORDER_THICKNESS +1,
		    
	IMAGE_BORDER_LEFT =  0xB200100,
		IMAGE_BORDER_LEFT_STYLE = IMAGE_BORDER_LEFT + 1,
		IMAGE_BORDER_LEFT_THICKNESS = IMAGE_BORDER_LEFT_STYLE + 1,
		IMAGE_BORDER_LEFT_COLOR = IMAGE_BORDER_LEFT_THICKNESS + 1,
		 
	IMAGE_BORDER_RIGHT =  0xB200200,
		IMAGE_BORDER_RIGHT_STYLE = IMAGE_BORDER_RIGHT + 1,
		IMAGE_BORDER_RIGHT_THICKNESS = IMAGE_BORDER_RIGHT_STYLE + 1,
		IMAGE_BORDER_RIGHT_COLOR = IMAGE_BORDER_RIGHT_THICKNESS + 1,

	IMAGE_BORDER_TOP =  0xB200300,
		IMAGE_BORDER_TOP_STYLE = IMAGE_BORDER_TOP + 1,
		IMAGE_BORDER_TOP_THICKNESS = IMAGE_BORDER_TOP_STYLE + 1,
		IMAGE_BORDER_TOP_COLOR = IMAGE_BORDER_TOP_THICKNESS + 1,
		 
	IMAGE_BORDER_BOTTOM =  0xB200400,
		IMAGE_BORDER_BOTTOM_STYLE = IMAGE_BORDER_BOTTOM + 1,
		IMAGE_BORDER_BOTTOM_THICKNESS = IMAGE_BORDER_BOTTOM_STYLE + 1,
		IMAGE_BORDER_BOTTOM_COLOR = IMAGE_BORDER_BOTTOM_THICKNESS + 1,

	IMAGE_OPTION =  0xB300000,
		IMAGE_OPTION_ALLOW_ROTATION = IMAGE_OPTION + 1,
		IMAGE_OPTION_ALLOW_SCALING_IN_HTML = IMAGE_OPTION_ALLOW_ROTATION + 1,
		IMAGE_OPTION_ENABLE_HLINK_BORDER = IMAGE_OPTION_ALLOW_SCALING_IN_HTML + 1;

	/**
	 * Image handlers, used only as row 2 of controlProperties. Zoom factor and the fit frame sizes
	 * take the 3, 3 pair with VALUE_DEFAULT_EMPTY, as TEXT_FONT_SIZE_RELATIVE and
	 * SPACER_HEIGHT_RELATIVE do, while fit size width and height take the 3, 2 pair that margins
	 * use. Alignment passes its flag and names through an Attribute array, like LIST_STYLE_TYPE,
	 * with ALIGNS and ALIGN_KEYS rather than the HALIGNS used for paragraphs and tables. The
	 * border handlers repeat the per-side pattern with code 102 on each style and no
	 * VALUE_COLOR_BLACK on any color. The three option handlers are FLAG_HIDDEN.
	 */
	ValueElement
	imageProperties[] = {
		
				new ValueElement(IMAGE_ALIGNMENT,
						"image.alignment", 
						ElementConstants.ALIGNS, ElementConstants.ALIGN_KEYS,
						new com.syrenix.option.settings.Attribute[] {
								Option.FLAG_NO_DISPLAY,
								new com.syrenix.option.settings.Attribute(
                                		4, 
                                		ElementConstants.ALIGN_NAMES)
									}
                        	),
				
				new ValueElement(IMAGE_SCALE_ZOOM_FACTOR,
						"image.scale.zoomFactor", 
						3, 3,
						Option.VALUE_DEFAULT_EMPTY
                			),

				new ValueElement(IMAGE_SCALE_FIT_SIZE_WIDTH,
			     		"image.scale.fitSize.width", 
			            3, 2
			            ),
				new ValueElement(IMAGE_SCALE_FIT_SIZE_HEIGHT,
			               "image.scale.fitSize.height", 
			         	   3, 2
			               ),

				new ValueElement(IMAGE_SCALE_FIT_FRAME_WIDTH,
					   "image.scale.fitFrame.width", 
					   3, 3,
					   Option.VALUE_DEFAULT_EMPTY
			    		),
				new ValueElement(IMAGE_SCALE_FIT_FRAME_HEIGHT,
					   "image.scale.fitFrame.height", 
					   3, 3,
					   Option.VALUE_DEFAULT_EMPTY
			    		),

				new ValueElement(IMAGE_BORDER_STYLE, "image.border.style", 
					ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
					102
					),
				new ValueElement(IMAGE_BORDER_THICKNESS, "image.border.thickness", 
					ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
					),
			    new ValueElement(IMAGE_BORDER_COLOR, "image.border.color", 
			    	    8
						),

				new ValueElement(IMAGE_BORDER_LEFT_STYLE, "image.border.left.style", 
					ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
					102
					),
				new ValueElement(IMAGE_BORDER_LEFT_THICKNESS, "image.border.left.thickness", 
					ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
					),
			    new ValueElement(IMAGE_BORDER_LEFT_COLOR, "image.border.left.color", 
			    	    8
						),

				new ValueElement(IMAGE_BORDER_RIGHT_STYLE, "image.border.right.style", 
					ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
					102
					),
				new ValueElement(IMAGE_BORDER_RIGHT_THICKNESS, "image.border.right.thickness", 
					ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
					),
			    new ValueElement(IMAGE_BORDER_RIGHT_COLOR, "image.border.right.color", 
			    	    8
						),

				new ValueElement(IMAGE_BORDER_TOP_STYLE, "image.border.top.style", 
					ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
					102
					),
				new ValueElement(IMAGE_BORDER_TOP_THICKNESS, "image.border.top.thickness", 
					ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
					),
			    new ValueElement(IMAGE_BORDER_TOP_COLOR, "image.border.top.color", 
			    	    8
						),

				new ValueElement(IMAGE_BORDER_BOTTOM_STYLE, "image.border.bottom.style", 
					ElementConstants.BORDER_STYLES, ElementConstants.BORDER_STYLE_KEYS,
					102
					),
				new ValueElement(IMAGE_BORDER_BOTTOM_THICKNESS, "image.border.bottom.thickness", 
					ElementConstants.BORDER_WIDTHS, ElementConstants.BORDER_WIDTH_KEYS
					),
			    new ValueElement(IMAGE_BORDER_BOTTOM_COLOR, "image.border.bottom.color", 
			    	    8
						),

                new ValueElement(IMAGE_OPTION_ALLOW_ROTATION,
                        "image.option.allowRotation", 
                        5,
                        Option.FLAG_HIDDEN),
                        
                new ValueElement (IMAGE_OPTION_ALLOW_SCALING_IN_HTML, 
                        "image.option.allowScalingInHTML",
                        5,
                        Option.FLAG_HIDDEN),

                new ValueElement(IMAGE_OPTION_ENABLE_HLINK_BORDER, 
                        "image.option.enableHLinkBorder", 
                        5,
                        Option.FLAG_HIDDEN)
	};
			
	/**
	 * IMAGE_SCALE_FIT_SIZE (0xB110000) and IMAGE_SCALE_FIT_FRAME (0xB120000) nest under
	 * IMAGE_SCALE (0xB100000) through maskLevel2. IMAGE_SCALE_ZOOM_FACTOR sits directly under
	 * IMAGE_SCALE.
	 */
	com.syrenix.option.settings.Item
	imageGroups[] = {

			new com.syrenix.option.settings.Item(IMAGE_SCALE, "image.scale"),
			new com.syrenix.option.settings.Item(IMAGE_SCALE_FIT_SIZE, "image.scale.fitSize"),
			new com.syrenix.option.settings.Item(IMAGE_SCALE_FIT_FRAME, "image.scale.fitFrame"), 
			
			new com.syrenix.option.settings.Item(IMAGE_BORDER, "image.border"), 
			
			new com.syrenix.option.settings.Item(IMAGE_BORDER_LEFT, "image.border.left"),
			new com.syrenix.option.settings.Item(IMAGE_BORDER_RIGHT, "image.border.right"), 
			new com.syrenix.option.settings.Item(IMAGE_BORDER_TOP, "image.border.top"),
			new com.syrenix.option.settings.Item(IMAGE_BORDER_BOTTOM, "image.border.bottom"),
			
			new com.syrenix.option.settings.Item(IMAGE_OPTION, "image.option")
			
	};
	
	
	/**
	 * imageBorderGroupIds lists the four outer sides; images declare no horz or vert border group.
	 * The style ids have no base constant: STYLE_NAME starts at 0xC000001, so each of the five
	 * style ids, up to STYLE_DESCRIPTION 0xC000005, is a direct child of 0xC000000, which every
	 * mask from maskLevel1 to maskLevel5 returns for them. No Item covers them, so their only
	 * grouping is being row 0 of styleProperties.
	 */
	int
	imageBorderGroupIds[] = {
			IMAGE_BORDER_LEFT, IMAGE_BORDER_RIGHT, IMAGE_BORDER_TOP, IMAGE_BORDER_BOTTOM},

	////////////////////////	

	STYLE_NAME = 0xC000001,
	
	// ^ ALL STYLES
		STYLE_ID = STYLE_NAME + 1,
		STYLE_DEFAULT = STYLE_ID + 1,
		STYLE_LOCAL = STYLE_DEFAULT +1,
		STYLE_DESCRIPTION = STYLE_LOCAL + 1;
	
	/**
	 * Handlers for a style in three rows: the style's own name, id, default, local and description
	 * entries, then the shared textProperties and paragraphProperties arrays. Name and description
	 * take 1, 106, and id takes 13; no other handler here uses code 106 or 13. Every entry of row
	 * 0 is FLAG_HIDDEN. Because rows 1 and 2 are the shared arrays, the TEXT_STYLE and PAR_STYLE
	 * ExprElements, with codes 101 and 100, are part of a style's handler set, so a style can
	 * itself carry style expressions.
	 */
	ValueElement
		styleProperties[][] = {
			{
				new ValueElement(STYLE_NAME, 
							"style.name", 
							1, 106,
							Option.FLAG_HIDDEN
							),
						    
				new ValueElement(STYLE_ID,
							"style.id", 
							13,
							Option.FLAG_HIDDEN
							),
				
				new ValueElement(STYLE_DEFAULT,
							"style.default", 
							5,
							Option.FLAG_HIDDEN
							),

				new ValueElement(STYLE_LOCAL,
						"style.local", 
						5,
						Option.FLAG_HIDDEN
						),	
						
				new ValueElement(STYLE_DESCRIPTION, 
							"style.description", 
							1, 106,
							Option.FLAG_HIDDEN
							),
							
			},
			textProperties,
			paragraphProperties

	};
	
	/**
	 * Two rows, the same textGroups and paragraphGroups objects used in secGroups, rowGroups,
	 * controlGroups and commonGroups. Row 0 here holds the groups of row 1 of styleProperties, so
	 * index k of styleGroups goes with index k + 1 of styleProperties; the style's own row 0 has
	 * no groups row, as its ids have no Item.
	 */
	com.syrenix.option.settings.Item
	styleGroups[][] = {
			textGroups,
			paragraphGroups
	};

	///////////////////////////////////////////

	int
	DOC_BASE = 0xD000000, 
	// ^ DOCUMENT    
	
		DOC_LENGTH_UNITS = DOC_BASE + 1,
	    DOC_DOTS_PER_INCH = DOC_LENGTH_UNITS + 1,

		DOC_DEFAULT = 0xD100000,
			DOC_DEFAULT_FONT = DOC_DEFAULT + 1,
			DOC_DEFAULT_FONT_SIZE = DOC_DEFAULT_FONT + 1,
			DOC_DEFAULT_BACKGROUND = DOC_DEFAULT_FONT_SIZE + 1,
	    
		DOC_HLINK_STYLE = 0xD210000,
			DOC_HLINK_STYLE_LINK = DOC_HLINK_STYLE + 1,
			DOC_HLINK_STYLE_VISITED = DOC_HLINK_STYLE_LINK + 1,
			DOC_HLINK_STYLE_ACTIVE = DOC_HLINK_STYLE_VISITED + 1,
	    
		DOC_PAPER = 0xD300000,
			DOC_PAPER_SIZE = DOC_PAPER + 1,
			DOC_PAPER_WIDTH = DOC_PAPER_SIZE +1,
			DOC_PAPER_HEIGHT = DOC_PAPER_WIDTH +1,
			DOC_PAPER_ORIENTATION = DOC_PAPER_HEIGHT + 1,
	    
		DOC_PAGE = 0xD400000,
		
		DOC_PAGE_MARGIN =  0xD410000,	
			DOC_PAGE_MARGIN_LEFT = DOC_PAGE_MARGIN + 1,
			DOC_PAGE_MARGIN_RIGHT = DOC_PAGE_MARGIN_LEFT + 1,
			DOC_PAGE_MARGIN_TOP = DOC_PAGE_MARGIN_RIGHT + 1,
			DOC_PAGE_MARGIN_BOTTOM = DOC_PAGE_MARGIN_TOP + 1,

	    DOC_PAGE_MARGIN_HEADER = DOC_PAGE_MARGIN + 6,
			DOC_PAGE_MARGIN_FOOTER = DOC_PAGE_MARGIN_HEADER + 1,
			DOC_PAGE_MARGIN_MIRROR = DOC_PAGE_MARGIN_FOOTER + 1;
    
	/**
	 * The margin handlers are listed top, bottom, left, right, while the ids run left, right, top,
	 * bottom. The second row is StyleConstants.STYLE_DEFS.
	 */
	ValueElement
			documentProperties[][] = {
			{
				    new ValueElement(DOC_LENGTH_UNITS, "doc.lengthUnits", 
				    		com.syrenix.ui.LengthUnit.VALID_UNITS, com.syrenix.ui.LengthUnit.SHORT_NAMES,
				            new com.syrenix.option.settings.Attribute[] {
				            		Option.FLAG_HIDDEN, Option.FLAG_ABSOLUTE_PATH,
				            		new com.syrenix.option.settings.Attribute(
				                    		4, 
				                    		com.syrenix.ui.LengthUnit.LONG_NAMES)
				                    }
				            ),
				            
				    new ValueElement(DOC_DOTS_PER_INCH, "doc.dotsPerInch", 
				    		4
				            ),
				    
				    new ValueElement(DOC_DEFAULT_FONT, "doc.default.font", 
			    			1, 4,
			    			Option.FLAG_HIDDEN, 
			    			new com.syrenix.option.settings.Attribute(
									2, 
									"Arial")				    			
			    			),
				    new ValueElement(DOC_DEFAULT_BACKGROUND, "doc.default.background", 
				    		8
							),

			    	new ExprElement(DOC_HLINK_STYLE_LINK,
				    		"doc.hlink.style.link", 101
				            ),
			    	new ExprElement(DOC_HLINK_STYLE_VISITED,
				    		"doc.hlink.style.visited", 101
				            ),
			    	new ExprElement(DOC_HLINK_STYLE_ACTIVE,
				    		"doc.hlink.style.active", 101
				            ),
			    	
				    new ValueElement(DOC_PAPER_SIZE, "doc.paper.size", 
				    		ElementConstants.PAPER_SIZES, ElementConstants.PAPER_NAMES
				            ),
					
				    new ValueElement(DOC_PAPER_WIDTH, "doc.paper.width",
				    		3, 2
				            ),
				    new ValueElement(DOC_PAPER_HEIGHT, "doc.paper.height",
				    		3, 2
				            ),	
				            
				    new ValueElement(DOC_PAPER_ORIENTATION, "doc.paper.orientation", 
				    		ElementConstants.ORIENTATIONS, ElementConstants.ORIENTATION_NAMES
				            ),		            

				    new ValueElement(DOC_PAGE_MARGIN_TOP, "doc.page.margin.top",
				    		3, 2
				            ),
				    new ValueElement(DOC_PAGE_MARGIN_BOTTOM, "doc.page.margin.bottom",
				    		3, 2
				            ),
				    new ValueElement(DOC_PAGE_MARGIN_LEFT, "doc.page.margin.left",
				    		3, 2
				            ),
				    new ValueElement(DOC_PAGE_MARGIN_RIGHT, "doc.page.margin.right",
				    		3, 2
				            ),
				    new ValueElement(DOC_PAGE_MARGIN_HEADER, "doc.page.margin.header",
				    		3, 2
				            ),
				    new ValueElement(DOC_PAGE_MARGIN_FOOTER, "doc.page.margin.footer",
				    		3, 2
				            ),

				    new ValueElement(DOC_PAGE_MARGIN_MIRROR, "doc.page.margin.mirror",
				    		5
				            ),
			},
			StyleConstants.STYLE_DEFS
    	};	
    	
	/**
	 * One row of four Items for row 0 of documentProperties; StyleConstants.STYLE_DEFS, row 1
	 * there, has no groups row here. DOC_LENGTH_UNITS and DOC_DOTS_PER_INCH sit directly under
	 * DOC_BASE and have no Item. DOC_HLINK_STYLE_VISITED 0xD210002 reaches doc.hlink.style at
	 * 0xD210000 through maskLevel3; maskLevel2 gives 0xD200000, which no constant names. The page
	 * margins reach doc.page.margin 0xD410000 the same way, and DOC_PAGE 0xD400000 above them has
	 * no Item. DOC_PAGE_MARGIN_HEADER is DOC_PAGE_MARGIN + 6, so + 5 stays free after the bottom
	 * margin.
	 */
	com.syrenix.option.settings.Item
    	documentGroups[][] = {
			{
				new com.syrenix.option.settings.Item(DOC_DEFAULT, "doc.default"),
				new com.syrenix.option.settings.Item(DOC_HLINK_STYLE, "doc.hlink.style"),
				new com.syrenix.option.settings.Item(DOC_PAPER, "doc.paper"),
				new com.syrenix.option.settings.Item(DOC_PAGE_MARGIN, "doc.page.margin")
			}, 
		};
		
	/**
	 * paperSizeIds pairs width then height; documentMarginIds keeps id order left, right, top,
	 * bottom like the other margin lists; hlinkStyleIds lists the three link states, each an
	 * ExprElement with code 101 in documentProperties, as TEXT_STYLE and TEXT_HLINK_STYLE are. The
	 * section ids use the 0X prefix, which Java reads the same as 0x, so SEC_SPACING is 0xE100000.
	 * No section base constant is declared; the SEC_PAGE members are written as SEC_PAGE + 1 to +
	 * 4 rather than chained, and SEC_INDENT_BLOCK follows left and right at SEC_INDENT + 3.
	 */
	int
		paperSizeIds[] = new int[] {DOC_PAPER_WIDTH, DOC_PAPER_HEIGHT},
		
		documentMarginIds[] = {
				DOC_PAGE_MARGIN_LEFT, DOC_PAGE_MARGIN_RIGHT, 
				DOC_PAGE_MARGIN_TOP, DOC_PAGE_MARGIN_BOTTOM},
		
		hlinkStyleIds[] = new int[] {
				DOC_HLINK_STYLE_LINK, DOC_HLINK_STYLE_VISITED, DOC_HLINK_STYLE_ACTIVE},
    	
	///////////////////////////////////////////////////////////
	
	SEC_SPACING = 0XE100000, 
	// ^ CONTENT (e.g. "section")  
	
		SEC_SPACING_BEFORE = SEC_SPACING + 1,
		SEC_SPACING_AFTER = SEC_SPACING_BEFORE + 1,
		SEC_INDENT = 0XE200000, 
		
		SEC_INDENT_LEFT = SEC_INDENT + 1,
		SEC_INDENT_RIGHT = SEC_INDENT_LEFT + 1, 
		SEC_INDENT_BLOCK = SEC_INDENT_RIGHT + 1,
		SEC_PAGE = 0XE300000, 		
		SEC_PAGE_KEEP_TOGETHER = SEC_PAGE +1,
		SEC_PAGE_KEEP_WITH_NEXT = SEC_PAGE+2,
		SEC_PAGE_BREAK_BEFORE = SEC_PAGE+3,
		SEC_PAGE_BREAK_AFTER = SEC_PAGE+4;
		
	/**
	 * Section handlers in eight rows, each paired by index with secGroups: row 0 holds the
	 * section's own entries, then come text, delimiter, paragraph, table, table row, list and list
	 * item. Row 0 opens with the output style handlers in the order comp, context, own kind,
	 * content, the same order rowProperties and controlProperties use. COMP_OUTPUT_STYLE takes
	 * code 4 with FLAG_UNIQUE; the others take the ElementType index and key arrays with code 103,
	 * and among those SEC_OUTPUT_STYLE alone is built without FLAGS_EXTERNAL_NOTRIM. Every
	 * spacing, indent and page handler in row 0 is FLAG_HIDDEN.
	 */
	ValueElement
	secProperties[][] = {
		
			{
				new ValueElement(
						COMP_OUTPUT_STYLE,
						compOutputStyle, 
						4, Option.FLAG_UNIQUE						
						),  
				new ValueElement(
						CONTEXT_OUTPUT_STYLE,
						contextOutputStyle, 
						ElementType.TYPE_INDEXES, ElementType.TYPE_KEYS, 103, Option.FLAGS_EXTERNAL_NOTRIM),  
				
						new ValueElement(
							SEC_OUTPUT_STYLE, 
							secOutputStyle, 
							ElementType.TYPE_INDEXES, ElementType.TYPE_KEYS, 103
									),
				
				new ValueElement(
						CONTENT_OUTPUT_STYLE,
						contentOutputStyle, 
						ElementType.TYPE_INDEXES, ElementType.TYPE_KEYS, 103, Option.FLAGS_EXTERNAL_NOTRIM),  
				new ValueElement(
						SEC_SPACING_BEFORE, 
						"sec.spacing.before", 
    					3, 2,
    					Option.FLAG_HIDDEN),
    			new ValueElement(
						SEC_SPACING_AFTER, 
						"sec.spacing.after", 
    					3, 2,
    					Option.FLAG_HIDDEN),
    				
    					new ValueElement(
    						SEC_INDENT_BLOCK,
    						"sec.indent.block", 
    						5, Option.FLAG_HIDDEN
    					),
    			new ValueElement(
    					SEC_INDENT_LEFT, 
    					"sec.indent.left", 
    					3, 2, Option.FLAG_HIDDEN),
    			new ValueElement(
    					SEC_INDENT_RIGHT, 
    					"sec.indent.right", 
    					3, 2, Option.FLAG_HIDDEN),
    					
    					new ValueElement(
    							SEC_PAGE_KEEP_TOGETHER, 
    							"sec.page.keepTogether", 
    							5, Option.FLAG_HIDDEN
    							),	
    					new ValueElement(
    							SEC_PAGE_KEEP_WITH_NEXT, 
    							"sec.page.keepWithNext", 
    							5, Option.FLAG_HIDDEN
    							),
    					new ValueElement(
    						SEC_PAGE_BREAK_BEFORE, 
    						"sec.page.breakBefore", 
    					5, Option.FLAG_HIDDEN
    					),
    					new ValueElement(
    							SEC_PAGE_BREAK_AFTER, 
    							"sec.page.breakAfter", 
				    			5, Option.FLAG_HIDDEN
    							),
				
				// ^ indexes [where applicable]
				//   must agree w/those on the next array
				
    		}, 	textProperties, 
				delimiterProperties,
				paragraphProperties, 
				tableProperties, 
				tableRowProperties, 
				listProperties,
				listItemProperties,    	
	};

	/**
	 * Eight rows that line up with secProperties: secGroups[4] is tableGroups while
	 * secProperties[4] is tableProperties, and so on to listItemGroups at index 7. Row 0 has three
	 * Items; SEC_SPACING_AFTER 0xE100002 reaches sec.spacing at 0xE100000 through maskLevel2, and
	 * SEC_PAGE_BREAK_AFTER 0xE300004 reaches sec.page the same way. The output style ids in row 0
	 * of secProperties reach no Item, since 0x70000000 to 0x75000000 fill whole top-level slots
	 * with no Item. Each later row is the same array object used in commonGroups, rowGroups or
	 * controlGroups.
	 */
	com.syrenix.option.settings.Item
	secGroups[][] = {
			{
		    	new com.syrenix.option.settings.Item(SEC_SPACING, "sec.spacing"),
		    	new com.syrenix.option.settings.Item(SEC_INDENT, "sec.indent"),
		    	new com.syrenix.option.settings.Item(SEC_PAGE, "sec.page")
			},
			textGroups,
			delimiterGroups,
			paragraphGroups,
			tableGroups,
			tableRowGroups,
			listGroups,
			listItemGroups
	};

	/**
	 * Parallel by index to commonGroups: text, delimiter, paragraph and table row, in that order.
	 * Reordering one requires reordering the other.
	 */
	ValueElement
	commonProperties[][] = {
		textProperties, 
		delimiterProperties, 
		paragraphProperties, 
		tableRowProperties
	};

	/**
	 * Row i holds the groups for the handlers in commonProperties row i.
	 */
	com.syrenix.option.settings.Item
	commonGroups[][] = {
		textGroups,
		delimiterGroups,
		paragraphGroups,
		tableRowGroups
	};

	////////////////////////////////////////////////////////////////

	int
	ROW_INDENT = 0xF200000,
		
	ROW_INDENT_BLOCK = 0xF200003,
	// ^ ROW ///////////////////////////////////////
		 
	RULE = 0x10000000,
 	RULE_STYLE = RULE + 1,
 	RULE_THICKNESS = RULE + 2,
	RULE_COLOR = RULE + 3,
	RULE_SIZING = RULE + 4,

	SPACER = 0x11000000, 

	SPACER_HEIGHT = 0x11100000, 
		
	SPACER_HEIGHT_ABSOLUTE = SPACER_HEIGHT + 1,
	SPACER_HEIGHT_RELATIVE = SPACER_HEIGHT + 2,

	SPACER_OPTION = 0x11200000, 

	SPACER_OPTION_NO_SUPPRESS = SPACER_OPTION + 1;
	
	/**
	 * Key shared by the SPACER_HEIGHT_ABSOLUTE handler and the SPACER_HEIGHT group, whose Item in
	 * rowGroups repeats the same text as a literal, so the two must change together. Among the ids
	 * above, ROW_INDENT_BLOCK is ROW_INDENT + 3 with no + 1 or + 2 constant, and the RULE and
	 * SPACER ids take the top-level slots 0x10 and 0x11, which fit because maskLevel1 keeps seven
	 * bits, 0x00 to 0x7F. The RULE handlers sit directly under 0x10000000, while the spacer
	 * handlers sit under the subgroups 0x11100000 and 0x11200000.
	 */
	String
	spacerHeightKey = "spacer.height";
	
	/**
	 * The rule style values are ruleStyleFlagA (1), ruleStyleFlagB (2), ruleStyleFlagC (3 = 1 | 2)
	 * and 4, paired by position with BORDER_STYLE_NAMES. Masking holds for these high ids too:
	 * RULE_STYLE 0x10000001 with maskLevel1 gives 0x10000000, and SPACER_HEIGHT_ABSOLUTE
	 * 0x11100001 with maskLevel2 gives SPACER_HEIGHT. The spacer absolute height points back to
	 * spacerHeightKey, in the same way that the absolute font size points to textFontSizeKey.
	 */
	ValueElement
	rowProperties[][] = {
			
			{		
					new ValueElement(
							COMP_OUTPUT_STYLE,
							compOutputStyle, 
							4, Option.FLAG_UNIQUE						
							),  
					new ValueElement(
							CONTEXT_OUTPUT_STYLE,
							contextOutputStyle, 
							ElementType.TYPE_INDEXES, ElementType.TYPE_KEYS, 103, Option.FLAGS_EXTERNAL_NOTRIM),  
					
							new ValueElement(
									ROW_OUTPUT_STYLE,
									rowOutputStyle,
									ElementType.TYPE_INDEXES, ElementType.TYPE_KEYS, 103, Option.FLAGS_EXTERNAL_NOTRIM),
							new ValueElement(
									CONTENT_OUTPUT_STYLE,
									contentOutputStyle, 
									ElementType.TYPE_INDEXES, ElementType.TYPE_KEYS, 103, Option.FLAGS_EXTERNAL_NOTRIM),  
					new ValueElement(
							RULE_STYLE,
							"rule.style",
							new int[] { ruleStyleFlagA, ruleStyleFlagB, ruleStyleFlagC, 4 }, 
							ElementConstants.BORDER_STYLE_KEYS,
							102		),  
					new ValueElement(
							ROW_INDENT_BLOCK, 
							"row.indent.block", 
							5, Option.FLAG_HIDDEN),  
					new ValueElement(
							RULE_THICKNESS, 
							"rule.thickness",
 							3, 2),  
  					new ValueElement(
  							RULE_COLOR,
  							"rule.color", 8,
  							Option.VALUE_COLOR_BLACK, Option.FLAG_NULL_IF_EMPTY_ARRAY),  	
  					new ValueElement(
  							RULE_SIZING,
  							"rule.sizing", 
  							ElementConstants.BASIC_WIDTH_MODES, ElementConstants.WIDTH_MODE_NAMES,  Option.FLAG_HIDDEN),  
  							
  					new ValueElement(
  							SPACER_HEIGHT_ABSOLUTE,
  							"spacer.height.absolute",
  							3, 2,
 						new com.syrenix.option.settings.Attribute(
				                		6, 
				                		spacerHeightKey)
				                		
  							),
  					new ValueElement(
  							SPACER_HEIGHT_RELATIVE,
  							"spacer.height.relative",
 							3, 3,
 								Option.VALUE_DEFAULT_EMPTY
  							),
  
  					new ValueElement(
  							SPACER_OPTION_NO_SUPPRESS,
  							"spacer.option.noSuppress",
  							5
  							),
  							
		},
		tableRowProperties,
		listItemProperties,
		textProperties,
		delimiterProperties,
		paragraphProperties
	};
	
	/**
	 * Six rows aligned with rowProperties: the row's own Items, then tableRowGroups,
	 * listItemGroups, textGroups, delimiterGroups and paragraphGroups, the same order as the
	 * handler rows. ROW_INDENT_BLOCK 0xF200003 reaches row.indent at 0xF200000 through maskLevel2,
	 * and SPACER_HEIGHT_RELATIVE 0x11100002 reaches spacer.height the same way. The rule handlers
	 * and the output style handlers in row 0 reach no Item, since RULE 0x10000000 and the output
	 * style slots have none. The shared rows here begin with table rows, so textGroups sits at
	 * index 3, not at index 1 as in secGroups.
	 */
	com.syrenix.option.settings.Item
		rowGroups[][] = {
				{
				new com.syrenix.option.settings.Item(ROW_INDENT, "row.indent"),
				new com.syrenix.option.settings.Item(SPACER_HEIGHT, "spacer.height"),
				new com.syrenix.option.settings.Item(SPACER_OPTION, "spacer.option")
				},
				tableRowGroups,
				listItemGroups,
				textGroups,
				delimiterGroups,
				paragraphGroups
		};
		
	/**
	 * CTRL_OPTION_NO_HLINK_FMT is CTRL_OPTION + 1, so maskLevel2 puts it directly under
	 * CTRL_OPTION even though it is declared after the text subgroup. The text options 0x12210001
	 * to 0x12210004 give 0x12210000 (CTRL_OPTION_TEXT) under maskLevel3, and 0x12200000 under
	 * maskLevel2. CTRL_SIZE members reach CTRL_SIZE through maskLevel2.
	 */
	int
	CTRL_SIZE = 0x12100000,
		CTRL_SIZE_WIDTH = CTRL_SIZE + 1,
		CTRL_SIZE_HEIGHT = CTRL_SIZE_WIDTH + 1,
	CTRL_OPTION = 0x12200000,
		CTRL_OPTION_TEXT = 0x12210000,
		CTRL_OPTION_TEXT_COLLAPSE_SPACES = CTRL_OPTION_TEXT + 1,
		CTRL_OPTION_TEXT_TRIM_SPACES = CTRL_OPTION_TEXT_COLLAPSE_SPACES + 1,
		CTRL_OPTION_TEXT_NO_BLANK_OUTPUT = CTRL_OPTION_TEXT_TRIM_SPACES + 1,
		CTRL_OPTION_TEXT_NO_EMPTY_OUTPUT = CTRL_OPTION_TEXT_NO_BLANK_OUTPUT + 1,
		CTRL_OPTION_NO_HLINK_FMT = CTRL_OPTION + 1;
		
	/**
	 * Control handlers in six rows: the control's own entries, then tableCellProperties,
	 * imageProperties, textProperties, delimiterProperties and paragraphProperties; this is the
	 * only table holding the cell and image arrays. In row 0 the size handlers take the 3, 2 pair
	 * with FLAG_NO_DISPLAY, and each text option is FLAG_HIDDEN; CTRL_OPTION_TEXT_NO_EMPTY_OUTPUT
	 * adds FLAG_READ_ONLY, and CTRL_OPTION_NO_HLINK_FMT adds FLAG_TRANSIENT. The text option ids
	 * 0x12210001 to 0x12210004 give 0x12000000 under maskLevel1, a slot that no constant names.
	 */
	ValueElement
	controlProperties[][] = {
			
			{
				
				new ValueElement(
						COMP_OUTPUT_STYLE, 
						compOutputStyle, 
						4, Option.FLAG_UNIQUE						
						),  
				new ValueElement(
						CONTEXT_OUTPUT_STYLE, 
						contextOutputStyle, 
						ElementType.TYPE_INDEXES, ElementType.TYPE_KEYS, 103, Option.FLAGS_EXTERNAL_NOTRIM),  
				
				new ValueElement(
						CTRL_OUTPUT_STYLE,
						ctrlOutputStyle, 
						ElementType.TYPE_INDEXES, ElementType.TYPE_KEYS, 103, Option.FLAGS_EXTERNAL_NOTRIM),
				
						new ValueElement(
								CONTENT_OUTPUT_STYLE,
								contentOutputStyle, 
								ElementType.TYPE_INDEXES, ElementType.TYPE_KEYS, 103, Option.FLAGS_EXTERNAL_NOTRIM),  
  						
				new ValueElement(
						CTRL_SIZE_WIDTH, 
						"ctrl.size.width", 
						3, 2,
						Option.FLAG_NO_DISPLAY),
						    
				new ValueElement(
						CTRL_SIZE_HEIGHT, 
						"ctrl.size.height", 
						3, 2,
						Option.FLAG_NO_DISPLAY),
						    
				new ValueElement(
						CTRL_OPTION_TEXT_COLLAPSE_SPACES,
						"ctrl.option.text.collapseSpaces", 
						5, Option.FLAG_HIDDEN
						),  
				new ValueElement(
						CTRL_OPTION_TEXT_TRIM_SPACES,
						"ctrl.option.text.trimSpaces", 
						5, Option.FLAG_HIDDEN ),

				new ValueElement(
						CTRL_OPTION_TEXT_NO_BLANK_OUTPUT,
						"ctrl.option.text.noBlankOutput", 
						5, Option.FLAG_HIDDEN ),
								    
				new ValueElement(
						CTRL_OPTION_TEXT_NO_EMPTY_OUTPUT,
						"ctrl.option.text.noEmptyOutput", 
						5,
						Option.FLAG_HIDDEN, Option.FLAG_READ_ONLY ),
								    

				new ValueElement(
						CTRL_OPTION_NO_HLINK_FMT,
						"ctrl.option.noHLinkFmt", 
						5, Option.FLAG_HIDDEN, Option.FLAG_TRANSIENT ),
												
			}, 
			tableCellProperties,
			imageProperties, 
			textProperties,
			delimiterProperties,
			paragraphProperties
		};
	
	/**
	 * Five rows: tableCellGroups, imageGroups, textGroups, delimiterGroups and paragraphGroups,
	 * holding the groups for rows 1 to 5 of controlProperties, so index k here goes with index k +
	 * 1 there, as in styleGroups. No Item here names CTRL_SIZE, CTRL_OPTION or CTRL_OPTION_TEXT,
	 * so a row 0 handler such as CTRL_SIZE_WIDTH 0x12100001 finds no group in this array under any
	 * mask.
	 */
	com.syrenix.option.settings.Item
		controlGroups[][] = {
			tableCellGroups,
			imageGroups,
			textGroups,
			delimiterGroups,
			paragraphGroups
		};
	
}
