/*
 * Declares package-wide constants for RTF output: font-name groups by family, alignment and
 * charset codes, control-word strings for borders, keeping, page breaks and cell vertical
 * alignment, and default sizes in twips. The interface declares only fields, and other classes
 * read them by name.
 */
package com.syrenix.rtf;

interface RtfConstants
{

	/**
	 * These four lists sort font names into sans-serif, monospace, serif and symbol families, and
	 * every entry is lower case.
	 */
	public final static String[] sansFonts = new String[]
	{ "arial", "helvetica", "sansserif" };

	public final static String[] monospaceFonts = new String[]
	{ "courier", "monospace", "pica" };

	public final static String[] serifFonts = new String[]
	{ "roman", "palatino" };

	public final static String[] symbolFonts = new String[]
	{ "symbol", "wingdings" };

	public final static int alignLeft = 0;

	public final static int alignRight = 1;

	/**
	 * Charset codes keyed by script name; all of them lie between 136 and 238.
	 */
	final static int charsetArabic = 178;

	final static int charsetEastEurope = 238;

	final static int charsetBaltic = 186;

	final static int charsetHebrew = 177;

	final static int charsetRussian = 204;

	final static int charsetThai = 222;

	final static int charsetVietnamese = 163;

	final static int charsetTurkish = 162;

	final static int charsetGreek = 161;

	final static int charsetChineseBig5 = 136;

	final static int[][] rules = new int[][]
	{
	};

	final static int[][] tableRules = new int[][]
	{
	};

	final static int[][] cellRules = new int[][]
	{
	};

	final static int[][] rowRules = new int[][]
	{
	};

	/**
	 * Indexed by border style: index 0 writes \brdrnone, index 3 writes a dashed border and index
	 * 4 a dotted one.
	 */
	final static String[] borderStyles = new String[]
	{ "\\brdrnone", "", "", "\\brdrdash", "\\brdrdot" };

	public final static int[] tabPositions = new int[]
	{ 10, 30, 50 };

	final static String[] headerTags = new String[]
	{ "", "", "" };

	final static String[] cellBorderTags = new String[]
	{ "", "", "", "" };

	final static String[] cellBorderNames = new String[]
	{ "", "", "", "" };

	final static String keepTag = "\\keep";

	final static String emptyTag = "";

	final static String pageBreakTag = "\\pagebb";

	public final static int[] listLevels = new int[]
	{ 0x01, 0x05, 0x08, 0x09, 0x2a };

	/**
	 * 720 twips is half an inch at 1440 twips per inch, and 180 twips is an eighth of an inch.
	 */
	public final static int defaultTabTwips = 720;

	public final static int defaultIndentTwips = 180;

	final static String[] frameTags = new String[]
	{ "", "", "" };

	public final static String[] fontFamilyNames = new String[]
	{ "Symbol", "Courier New", "Wingdings" };

	final static String[] shadingTags = new String[]
	{ "", "", "" };

	final static String[] paddingTags = new String[]
	{ "", "", "", "", "", "" };

	final static String[] rowTags = new String[]
	{ "", "", "", "" };

	/**
	 * Top, centre and bottom cell alignment, in that index order.
	 */
	final static String[] verticalAlignTags = new String[]
	{ "\\clvertalt", "\\clvertalc", "\\clvertalb" };

	final static String rowKeepTag = "\\trkeep"; // don't break row across pages

	final static String rowKeepFollowTag = "\\trkeepfollow"; // keep in same page as next row

	/**
	 * The float literal makes this 0.5; the integer division 1 / 2 would give 0.
	 */
	final static float halfPoint = 1 / 2F;

	final static String[] emptyTags = new String[]
	{ "", "", "", "" };

	final static String pageTag = "\\page";

}
