package com.syrenix.html;

/**
 * Some HTML code constants used by our HTML-output package.
 */
interface HtmlConstants
	{
	/**
	 * The doctype headers for transitional and frameset HTML files.
	 */
	String DOCTYPE_TRANSITIONAL = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/REC-html4/loose.dtd\">";
	/**
	 * Each doctype is written as a whole string. The transitional and frameset DTDs allow
	 * different document structures, so each must go with its kind of file.
	 */
	String DOCTYPE_FRAMESET = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Frameset//EN\" \"http://www.w3.org/TR/REC-html4/frameset.dtd\">";

	/**
	 * The "saved from url" comment for HTML files.
	 */
	String COMMENT_SAVED_FROM = "<!-- saved from url=(0014)about:internet -->";

	/**
	 * The meta tag.  We use it to record the character set.
	 * This is a parameterized string, one parameter.
	 *	 %1% is the character set.
	 */
	String META_CHARSET = "<META http-equiv=\"Content-Type\" content=\"text/html; charset=%1%\">";

	/**
	 * The unit name for points.
	 */
	String UNIT_POINT = "pt";

	/**
	 * The separator after a CSS declaration.
	 */
	String STYLE_SEPARATOR = "; ";

	/**
	 * Horizontal alignment values.
	 */
	String ALIGN_HORIZONTAL[] =
		{
		"left",
		"center",
		"right"
		};

	/**
	 * Vertical alignment values.
	 */
	String ALIGN_VERTICAL[] =
		{
		"top",
		"middle",
		"bottom"
		};

	/**
	 * CSS border property names for each side.
	 */
	String BORDER_SIDES[] =
		{
		"border-left",
		"border-right",
		"border-top",
		"border-bottom",
		};

	/**
	 * The border styles.
	 */
	String BORDER_STYLES[] =
		{
		"none",
		"solid",
		"double",
		"dashed",
		"dotted",
		};

	/**
	 * The border widths.
	 */
	int BORDER_WIDTHS[] =
		{
		1,
		2,
		4
		};

	/**
	 * List bullet styles.
	 */
	String LIST_BULLETS[] =
		{
		"disc",
		"circle",
		"square",
		"none",
		};

	/**
	 * List numbering schemes.
	 */
	String LIST_NUMBERING[] =
		{
		"decimal",
		"upper-roman",
		"lower-roman",
		"upper-alpha",
		"lower-alpha",
		};

	/**
	 * The HTML closing tag for <SPAN> tags.
	 */
	String CLOSE_SPAN = "</SPAN>";

	/**
	 * The HTML closing tag for <DIV> tags.
	 */
	String CLOSE_DIV = "</DIV>";

	/**
	 * The HTML closing tag for links.
	 */
	String CLOSE_LINK = "</A>";

	/**
	 * The line break tag.
	 */
	String BR_TAG = "<BR>";

	/**
	 * Position codes.
	 */
	int POSITION_NONE = 0;

	/**
	 * The three position codes must stay distinct; 0 means no position.
	 */
	int POSITION_FLOAT = 1;

	int POSITION_INLINE = 2;
	}
