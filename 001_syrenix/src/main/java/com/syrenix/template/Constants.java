/*
 * Integer codes for template options (alignment, script, style, paper, orientation, borders,
 * choices, delimiters, sizes and lists), with parallel tables of names, keywords, labels and paper
 * dimensions. Except for bulletStyleCodes and numberStyleCodes, each codes array lists its group's
 * constants from 0 upward, so code i sits at index i and the matching string or float arrays are
 * indexed directly by the code. Keyword arrays hold lowercase words and name or label arrays hold
 * display text; some groups have only one of these and some have neither. A new code needs an
 * entry at the same index in every array of its group.
 */
package com.syrenix.template;

public interface Constants
{
   // Horizontal alignment
   public static final int ALIGN_LEFT = 0;
   public static final int ALIGN_CENTER = 1;
   public static final int ALIGN_RIGHT = 2;

   /**
    * Because horzAlignCodes[i] equals i, horzAlignNames[ALIGN_RIGHT] is "Right".
    */
   public static final int[] horzAlignCodes =
   { ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT };
   public static final String[] horzAlignNames =
   { "Left", "Center", "Right" };

// -----------------------------------------------------------------------------  

   // Vertical alignment
   public static final int VERT_ALIGN_TOP = 0;
   public static final int VERT_ALIGN_CENTER = 1;
   public static final int VERT_ALIGN_BOTTOM = 2;

   /**
    * These codes reuse the values 0–2 of the horizontal group, so a code only has meaning together
    * with its own group's tables.
    */
   public static final int[] vertAlignCodes =
   { VERT_ALIGN_TOP, VERT_ALIGN_CENTER, VERT_ALIGN_BOTTOM };
   public static final String[] vertAlignNames =
   { "Top", "Center", "Bottom" };

// -----------------------------------------------------------------------------

   // Image alignment
   public static final int IMAGE_ALIGN_DEFAULT = 0;     // default (baseline)
   public static final int IMAGE_ALIGN_BOTTOM = 1;      // bottom (baseline)
   public static final int IMAGE_ALIGN_MIDDLE = 2;      // middle (baseline)
   public static final int IMAGE_ALIGN_TOP = 3;         // top (text line)
   public static final int IMAGE_ALIGN_LEFT = 4;        // left (margin)
   public static final int IMAGE_ALIGN_RIGHT = 5;       // right (margin)

   public static final int[] imageAlignCodes =
   {
      IMAGE_ALIGN_DEFAULT, IMAGE_ALIGN_BOTTOM, IMAGE_ALIGN_MIDDLE,
      IMAGE_ALIGN_TOP, IMAGE_ALIGN_LEFT, IMAGE_ALIGN_RIGHT,
   };

   /**
    * Both tables are indexed by the IMAGE_ALIGN code: IMAGE_ALIGN_TOP (3) gives the keyword "top"
    * and the label "Top (text line)".
    */
   public static final String[] imageAlignKeywords =
   {
      "default", "bottom", "middle", "top", "left", "right"
   };

   public static final String[] imageAlignLabels =
   {
      "Default",
      "Bottom (baseline)",              // baseline
      "Middle (baseline)",              // baseline
      "Top (text line)",                // text line
      "Left (margin)",                  // margin
      "Right (margin)"                  // margin
   };

// -----------------------------------------------------------------------------

   // Script positioning (None | Sub | Super)
   public static final int SCRIPT_NONE = 0;
   public static final int SCRIPT_SUB = 1;
   public static final int SCRIPT_SUPER = 2;

   public static final int[] scriptCodes =
   { SCRIPT_NONE, SCRIPT_SUB, SCRIPT_SUPER };

   /**
    * Indexed by the SCRIPT code, so SCRIPT_SUPER (2) gives "super" here and "Superscript" in
    * scriptLabels.
    */
   public static final String[] scriptKeywords =
   { "none", "sub", "super" };

   public static final String[] scriptLabels =
   { "None", "Subscript", "Superscript" };

// -----------------------------------------------------------------------------

   // Style (Default | None | With Special Style)

   public static final int STYLE_DEFAULT = 0;
   public static final int STYLE_NONE = 1;
   public static final int STYLE_CUSTOM = 2;

   public static final int[] styleCodes =
   { STYLE_DEFAULT, STYLE_NONE, STYLE_CUSTOM };

   /**
    * STYLE_CUSTOM's keyword is "style", not "custom", while its label is "With special style".
    */
   public static final String[] styleKeywords =
   { "default", "none", "style" };

   public static final String[] styleLabels =
   { "Default", "None", "With special style" };

// -----------------------------------------------------------------------------

   // Paper format

   public static final int PAPER_LETTER = 0;
   public static final int PAPER_LEGAL = 1;
   public static final int PAPER_A3 = 2;
   public static final int PAPER_A4 = 3;
   public static final int PAPER_CUSTOM = 4;

   public static final int[] paperCodes =
   { PAPER_LETTER, PAPER_LEGAL, PAPER_A3, PAPER_A4, PAPER_CUSTOM };

   /**
    * Java ignores the trailing comma in an array initializer, so this table has exactly five
    * entries, one per paper code.
    */
   public static final String[] paperNames =
   { "Letter", "Legal", "A3", "A4", "Custom", };

   // Paper format

   public static final float[] paperWidthsMm =
   { 215.9f, 215.9f, 297f, 210f, 0 };

   /**
    * Every dimension table is indexed by paper code and holds 0 for PAPER_CUSTOM, so these tables
    * give no size for custom paper. The units relate by 1 in = 25.4 mm: Letter is 8.5 × 11 in,
    * which is 215.9 × 279.4 mm.
    */
   public static final float[] paperHeightsMm =
   { 279.4f, 355.6f, 420f, 297f, 0 };

   public static final float[] paperWidthsInch =
   { 8.5f, 8.5f, 11.69f, 8.27f, 0 };

   public static final float[] paperHeightsInch =
   { 11f, 14f, 16.54f, 11.69f, 0 };

   /**
    * Points are inches × 72: Letter's 8.5 in gives 612 pt, and A4's 8.27 in gives about 595.4 pt.
    */
   public static final float[] paperWidthsPt =
   { 612f, 612f, 841.7f, 595.4f, 0 };

   public static final float[] paperHeightsPt =
   { 792f, 1008f, 1190.9f, 841.7f, 0 };

   /**
    * Twips are points × 20: Letter's 612 pt width gives 12240, and Legal's 1008 pt height gives
    * 20160.
    */
   public static final float[] paperWidthsTwips =
   { 12240f, 12240f, 16833.6f, 11908.801f, 0 };

   public static final float[] paperHeightsTwips =
   { 15840f, 20160f, 23817.602f, 16833.6f, 0 };

// -----------------------------------------------------------------------------

   // Page orientation

   public static final int ORIENT_PORTRAIT = 0;
   public static final int ORIENT_LANDSCAPE = 1;

   public static final int[] orientationCodes =
   { ORIENT_PORTRAIT, ORIENT_LANDSCAPE };

   /**
    * Two entries despite the trailing comma, matching ORIENT_PORTRAIT and ORIENT_LANDSCAPE.
    */
   public static final String[] orientationNames =
   { "Portrait", "Landscape", };

// -----------------------------------------------------------------------------

   // Border style (None | Solid | Double | Dashed | Dotted)

   public static final int BORDER_NONE = 0;
   public static final int BORDER_SOLID = 1;
   public static final int BORDER_DOUBLE = 2;
   public static final int BORDER_DASHED = 3;
   public static final int BORDER_DOTTED = 4;

   public static final int[] borderStyleCodes =
   { BORDER_NONE, BORDER_SOLID, BORDER_DOUBLE, BORDER_DASHED, BORDER_DOTTED };

   /**
    * Only keywords exist for border styles: BORDER_DASHED (3) gives "dashed".
    */
   public static final String[] borderStyleKeywords =
   { "none", "solid", "double", "dashed", "dotted" };

// -----------------------------------------------------------------------------

   // Border width (Thin | Medium | Thick)

   public static final int BORDER_THIN = 0;
   /**
    * Width codes reuse 0–2, so BORDER_MEDIUM has the same value as BORDER_SOLID; which table a
    * code indexes decides what it means.
    */
   public static final int BORDER_MEDIUM = 1;
   public static final int BORDER_THICK = 2;

   public static final int[] borderWidthCodes =
   { BORDER_THIN, BORDER_MEDIUM, BORDER_THICK, };

   public static final String[] borderWidthKeywords =
   { "thin", "medium", "thick" };

// -----------------------------------------------------------------------------

   // Choice

   public static final int CHOICE_0 = 0;
   public static final int CHOICE_1 = 1;
   public static final int CHOICE_2 = 2;
   public static final int CHOICE_3 = 3;
   public static final int CHOICE_4 = 4;
   public static final int CHOICE_5 = 5;

   /**
    * Choice codes have no name or label table, and CHOICE_i is simply i.
    */
   public static final int[] choiceCodes =
   { CHOICE_0, CHOICE_1, CHOICE_2, CHOICE_3, CHOICE_4, CHOICE_5, };

// -----------------------------------------------------------------------------

   // Table delimiter

   public static final int DELIMITER_NONE = 0;
   public static final int DELIMITER_SPACE = 1;
   public static final int DELIMITER_TEXT = 2;
   public static final int DELIMITER_NBSP = 3;
   public static final int DELIMITER_NBTEXT = 4;
   public static final int DELIMITER_NEWLINE = 5;

   public static final int[] delimiterCodes =
   {
      DELIMITER_NONE, DELIMITER_SPACE, DELIMITER_TEXT,
      DELIMITER_NBSP, DELIMITER_NBTEXT, DELIMITER_NEWLINE,
   };

   /**
    * Two keywords are abbreviated: DELIMITER_NBTEXT (4) is "nbtxt" and DELIMITER_NEWLINE (5) is
    * "nl", while the labels spell them out.
    */
   public static final String[] delimiterKeywords =
   {
      "none", "space", "text", "nbsp", "nbtxt", "nl"
   };

   public static final String[] delimiterLabels =
   {
      "None",
      "Space",
      "Text",
      "Nonbreaking Space",
      "Nonbreaking Text",
      "New Line"
   };

// -----------------------------------------------------------------------------

   // Generic option

   public static final int OPTION_0 = 0;
   /**
    * OPTION_0 and OPTION_1 have no codes or names array.
    */
   public static final int OPTION_1 = 1;

   // Generic size mode

   public static final int SIZE_AUTO = 0;
   public static final int SIZE_RELATIVE = 1;
   public static final int SIZE_FIXED = 2;

   public static final int[] sizeCodes =
   { SIZE_AUTO, SIZE_RELATIVE, SIZE_FIXED };

   /**
    * The size modes have labels only: SIZE_FIXED (2) gives "Fixed".
    */
   public static final String[] sizeLabels =
   { "Auto", "Relative", "Fixed" };

// --------------------------------------------------------------------------------------

   //
   // List options
   //

   // List type

   public static final int LIST_UNORDERED = 0;
   public static final int LIST_ORDERED = 1;
   public static final int LIST_DELIMITED = 2;

   public static final int[] listTypeCodes =
   { LIST_UNORDERED, LIST_ORDERED, LIST_DELIMITED };

   public static final String[] listTypeKeywords =
   { "unordered", "ordered", "delimited" };

   /**
    * Indexed by list type: LIST_DELIMITED (2) gives "delimited" and "Delimited List".
    */
   public static final String[] listTypeLabels =
   { "Bulleted List", "Numbered List", "Delimited List" };

// -----------------------------------------------------------------------------

   // List style

   public static final int LIST_STYLE_DISC = 0;
   public static final int LIST_STYLE_CIRCLE = 1;
   public static final int LIST_STYLE_SQUARE = 2;
   public static final int LIST_STYLE_NONE = 3;
   public static final int LIST_STYLE_DECIMAL = 4;
   public static final int LIST_STYLE_UPPER_ROMAN = 5;
   public static final int LIST_STYLE_LOWER_ROMAN = 6;
   public static final int LIST_STYLE_UPPER_ALPHA = 7;
   public static final int LIST_STYLE_LOWER_ALPHA = 8;

   public static final int[] listStyleCodes =
   {
      LIST_STYLE_DISC, LIST_STYLE_CIRCLE, LIST_STYLE_SQUARE, LIST_STYLE_NONE,
      LIST_STYLE_DECIMAL, LIST_STYLE_UPPER_ROMAN, LIST_STYLE_LOWER_ROMAN,
      LIST_STYLE_UPPER_ALPHA, LIST_STYLE_LOWER_ALPHA
   };

   public static final String[] listStyleKeywords =
   {
      "disc", "circle", "square", "none", "decimal",
      "upper-roman", "lower-roman", "upper-alpha", "lower-alpha"
   };

   /**
    * The four bullet styles repeat their keyword as their label, and the numbering styles show a
    * sample sequence, e.g. LIST_STYLE_LOWER_ROMAN (6) gives "i, ii, iii, ...".
    */
   public static final String[] listStyleLabels =
   {
      "disc", "circle", "square", "none",
      "1, 2, 3, ...", "I, II, III, ...", "i, ii, iii, ...",
      "A, B, C, ...", "a, b, c, ..."
   };

   /**
    * bulletStyleCodes and numberStyleCodes split listStyleCodes into codes 0–3 and 4–8, covering
    * all nine codes once. In these two subsets a code does not equal its index:
    * numberStyleCodes[0] is 4.
    */
   public static final int[] bulletStyleCodes =
   {
      LIST_STYLE_DISC, LIST_STYLE_CIRCLE, LIST_STYLE_SQUARE, LIST_STYLE_NONE,
   };

   public static final int[] numberStyleCodes =
   {
      LIST_STYLE_DECIMAL, LIST_STYLE_UPPER_ROMAN, LIST_STYLE_LOWER_ROMAN,
      LIST_STYLE_UPPER_ALPHA, LIST_STYLE_LOWER_ALPHA
   };

}
// end Constants
