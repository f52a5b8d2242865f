/*
 * Shared constants for this package's HTML output: document preamble lines, CSS fragments and
 * units, font family groups, tag templates with %1% and %2% placeholders, bit flags for box sides
 * and spacing kinds, and the marker comments that split a pattern file. Because the interface is
 * package-private, its constants can be reached only from this package.
 */
package com.syrenix.html;

interface HtmlConstants
{
    String DOCTYPE_DECLARATION = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">";
    String SAVED_FROM_COMMENT = "<!-- saved from url=(0014)about:internet -->";

    /**
     * Appended after every length that HtmlGenerator writes into a style.
     */
    String UNIT_POINTS = "pt";
    /** Ends each property of an inline CSS style. */
    String STYLE_SEPARATOR = "; ";
    String FONT_CODE = "f1";

    String FONT_MONOSPACE = "monospace";
    String FONT_SANS_SERIF = "sans-serif";
    String FONT_SERIF = "serif";

    /**
     * Each group collects lowercase family names under one of the generic families above; the
     * sans-serif group lists both "sans-serif" and "sansserif".
     */
    String MONOSPACE_FONTS[] = { "courier", "monospace" };
    String SANS_SERIF_FONTS[] = { "arial", "helvetica", "verdana", "sans-serif", "sansserif" };
    String SERIF_FONTS[] = { "times", "serif" };

    String TEXT_ALIGNMENTS[] = { "left", "center", "right" };
    String VERTICAL_ALIGNMENTS[] = { "top", "center", "bottom" };

    String[] BORDER_SIDES = { "border-left", "border-right", "border-top", "border-bottom" };
    String[] BORDER_STYLES = { "none", "solid", "double", "dashed", "dotted" };

    /**
     * Same values as FLAG_LEFT, FLAG_RIGHT and FLAG_TOP.
     */
    int[] SIDE_FLAGS = { 1, 2, 4 };

    String[] LIST_BULLETS = { "disc", "circle", "square", "none" };
    String[] LIST_NUMBER_STYLES = { "decimal", "upper-roman", "lower-roman", "upper-alpha",
        "lower-alpha", };

    int[] SHEET_IDS =
    {
        220266497,
        220266498,
        220266499
    };

    /**
     * %1% is a positional placeholder, in the form StringUtil.format fills in HtmlGenerator.
     */
    String[] LINK_STATE_STYLES =
    {
        "A:link {%1%}",
        "A:visited {%1%}",
        "A:active {%1%}"
    };

    String SPAN_OPEN_TAG = "<SPAN CLASS=\"%1%\">";
    String SPAN_CLOSE_TAG = "</SPAN>";

    String DIV_OPEN_TAG = "<DIV CLASS=\"%1%\">";
    String DIV_CLOSE_TAG = "</DIV>";

    String ANCHOR_OPEN_TAG = "<A %1%>";
    String ANCHOR_CLASS_OPEN_TAG = "<A %1% CLASS=\"%2%\">";
    String ANCHOR_CLOSE_TAG = "</A>";

    String LINE_BREAK_TAG = "<BR>";
    String NON_BREAKING_SPACE = "&nbsp;";

    /**
     * These three form a separate set. FLAG_PRIMARY equals FLAG_LEFT and FLAG_SECONDARY equals
     * FLAG_RIGHT, so a mask can be read against only one set.
     */
    int FLAG_NONE = 0;
    int FLAG_PRIMARY = 1;
    int FLAG_SECONDARY = 2;
    /**
     * Each side and each spacing kind is its own power of two, so they can be combined with OR.
     */
    int FLAG_LEFT = 1;
    int FLAG_RIGHT = 2;
    int FLAG_TOP = 4;
    int FLAG_BOTTOM = 8;
    int FLAG_BORDER = 16;
    int FLAG_PADDING = 32;
    int FLAG_MARGIN = 64;
    /**
     * 95 = 1+2+4+8+16+64: the four sides, FLAG_BORDER and FLAG_MARGIN. FLAG_PADDING (32) is not
     * included.
     */
    int FLAG_ALL = 95;

    /**
     * HtmlGenerator.findComment compares these with comments in the pattern file after normalizing
     * both sides, ignoring case.
     */
    String HEAD_MARKER_COMMENT = "<!-- SyreNix-html-head -->";
    String BODY_MARKER_COMMENT = "<!-- SyreNix-html-body -->";

    int CODE_0 = 0;
    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_3 = 3;
    int CODE_4 = 4;
    int CODE_5 = 5;
    int CODE_6 = 6;
    int CODE_7 = 7;
    int CODE_8 = 8;
    int CODE_9 = 9;
    int CODE_10 = 10;
    int CODE_11 = 11;
    int CODE_12 = 12;
    int CODE_13 = 13;
    int CODE_14 = 14;
    int CODE_15 = 15;

    /**
     * The codes are listed in this order rather than numerically: CODE_9 comes before CODE_7 and
     * CODE_8.
     */
    int TAG_ORDER[] =
    {
        CODE_1,
        CODE_4,
        CODE_5,
        CODE_6,
        CODE_9,
        CODE_7,
        CODE_8,
        CODE_10,
    };

    int HEADER_LEVELS[] =
    {
        CODE_13, CODE_14, CODE_15
    };

}
