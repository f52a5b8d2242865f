/*
 * Holds the fixed strings and integer codes shared by this package's HTML writers: document-type
 * and meta templates, CSS fragments, closing tags, tables indexed by enum values, and the kind
 * codes that render methods return. As members of a package-private interface, the fields are
 * implicitly public, static and final, and only classes in this package can reach them.
 */
package com.syrenix.html;

interface HtmlConstants {

	public final static String DOCTYPE_TRANSITIONAL = 
		"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/REC-html4/loose.dtd\">";
	
	public final static String DOCTYPE_FRAMESET = 
		"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Frameset//EN\" \"http://www.w3.org/TR/REC-html4/frameset.dtd\">";
	
	public final static String SAVED_FROM_COMMENT = 
		"<!-- saved from url=(0014)about:internet -->";
	
	/**
	 * %1% is a placeholder filled by the StringUtils substitution helpers, here with the character
	 * set name.
	 */
	public final static String META_CONTENT_TYPE = 
		"<META http-equiv=\"Content-Type\" content=\"text/html; charset=%1%\">";
	
	public final static String UNIT_POINTS = "pt";

	/**
	 * Every CSS fragment the writers build ends with this text; HorizontalRule and ImageTag drop
	 * the last one by cutting this many characters, so it must match the fragments' trailing "; "
	 * exactly.
	 */
	public final static String STYLE_SEPARATOR = "; ";
	
    /**
     * The alignment, border and list tables are looked up by enum value, so their order is
     * meaningful and entries must not be reordered.
     */
    public final static String[] ALIGN_HORIZONTAL = {
        "left",
        "center",
        "right"
    };

    public final static String[] ALIGN_VERTICAL = {
        "top",
        "center",
        "bottom"
    };

    public final static String[] BORDER_SIDES = {    
        "border-left",
        "border-right",
        "border-top",
        "border-bottom"
    };    
    
    /**
     * HorizontalRule indexes this with its border kind and treats kind 2, the "double" entry,
     * specially when sizing.
     */
    public final static String[] BORDER_STYLES = {    
        "none",
        "solid",
        "double",
        "dashed",
        "dotted"
    };
    
    public final static int[] BORDER_THICKNESSES = {
        1,
        2,
        4
    };
    
    public final static String[] LIST_BULLET_TYPES = {
        "disc",
        "circle",
        "square",
        "none"
    };
    
    public final static String[] LIST_NUMBER_TYPES = {
        "decimal", 
        "upper-roman",
        "lower-roman",
        "upper-alpha",
        "lower-alpha"
    };
    
	public final static String CLOSE_SPAN = "</SPAN>";
	
	public final static String CLOSE_DIV = "</DIV>";
	
	public final static String CLOSE_ANCHOR = "</A>";

	public final static String BREAK_TAG = "<BR>";
	
    /**
     * Result codes of the render methods: ImageTag.writeImage returns KIND_NONE when it writes
     * nothing and KIND_IMAGE after an image, and HorizontalRule.renderSized returns KIND_BLOCK.
     */
    public final static int KIND_NONE      = 0; 
    public final static int KIND_BLOCK     = 1; 
    public final static int KIND_TEXT      = 2; 
    public final static int KIND_IMAGE     = 3; 
    public final static int KIND_LINK      = 4; 
    public final static int KIND_TABLE     = 5; 
    public final static int KIND_LIST      = 6; 
    public final static int KIND_FONT      = 7; 
    public final static int KIND_SCRIPT    = 8; 
    public final static int KIND_ROW       = 9; 
    public final static int KIND_CELL      = 10;
    public final static int KIND_RULE      = 11;
    public final static int KIND_HEADING   = 12;
    public final static int KIND_PARAGRAPH = 13;
    public final static int KIND_DIV       = 14;
    public final static int KIND_SPAN      = 15;
    public final static int KIND_MAP       = 16;
    public final static int KIND_AREA      = 17;
    
    /**
     * These arrays hold the values of the kind constants above, so changing a KIND_ value changes
     * their contents as well.
     */
    public final static int[] SUPPORTED_KINDS = {
        KIND_IMAGE,
        KIND_LIST,
        KIND_FONT,
        KIND_SCRIPT,
        KIND_RULE,
        KIND_ROW,
        KIND_CELL,
        KIND_HEADING
    };
    
    public final static int[] TABLE_KINDS = {
        KIND_SPAN,
        KIND_MAP,
        KIND_AREA
    };
    
}
