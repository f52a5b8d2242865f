/*
 * Shared string and number tables for the HTML writer: the document prolog lines, the CSS unit and
 * generic font families with lower-case font names grouped under each family, alignment and border
 * keywords, list marker types, link style selectors, tag templates and the marker comments that
 * split a pattern file. Templates hold %1% placeholders filled in by StringUtils.format.
 */
package com.syrenix.html;

interface HtmlConstants
{
  String doctypeDecl = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">";
  String markOfTheWebComment = "<!-- saved from url=(0014)about:internet -->";

  String pointUnit = "pt";
  String fontSizeBase = "f1";

  String monospaceFamily = "monospace";
  String sansSerifFamily = "sans-serif";
  String serifFamily = "serif";

  String monospaceFonts[] = { "courier", monospaceFamily };
  String sansSerifFonts[] = { "arial", "helvetica", "verdana", sansSerifFamily, "sansserif" };
  String serifFonts[] = { "times", serifFamily };

  String horizontalAlignments[] = { "left",  "center", "right" };
  String verticalAlignments[] =   { "top",   "center", "bottom" };
  String borderSides[] = { "border-left", "border-right", "border-top", "border-bottom" };
  String borderStyles[] = { "none", "solid", "double", "dashed", "dotted" };

  int alignmentFlags[] = { 1, 2, 4 };

  String bulletTypes[] = { "disc", "circle", "square", "none" };
  String numberingTypes[] = { "decimal", "upper-roman", "lower-roman", "upper-alpha", "lower-alpha" };

  /**
   * Holds three entries, the same count as linkStylePatterns below.
   */
  int styleIds[] = { 220266497, 220266498, 220266499 };

  String linkStylePatterns[] = { "A:link {%1%}", "A:visited {%1%}", "A:active {%1%}" };

  /**
   * Each %1% is replaced by a class name or attribute text when the tag is formatted.
   */
  String spanOpenTag = "<SPAN CLASS=\"%1%\">";
  String spanCloseTag = "</SPAN>";
  String divOpenTag = "<DIV CLASS=\"%1%\">";
  String divCloseTag = "</DIV>";

  String anchorOpenTag = "<A %1%>";
  String anchorCloseTag = "</A>";

  String lineBreakTag = "<BR>";
  String nonBreakingSpace = "&nbsp;";

  /**
   * HtmlGenerator finds these in a pattern file ignoring whitespace and letter case; the header
   * ends before the first and the footer starts after the second.
   */
  String headMarkerComment = "<!-- SyreNix-html-head -->";
  String bodyMarkerComment = "<!-- SyreNix-html-body -->";

}
