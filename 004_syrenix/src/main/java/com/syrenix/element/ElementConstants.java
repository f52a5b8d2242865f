/*
 * Defines formatting option codes, each group given as int codes plus parallel arrays in which
 * code N is also the index of its entry. KEYS arrays hold the lowercase tokens and NAMES arrays
 * the display labels, so ALIGN_KEYS[ALIGN_MIDDLE] is "middle" and ALIGN_NAMES[ALIGN_MIDDLE] is
 * "Middle (text line)". Adding a code means appending to every array of its group at the same
 * position; otherwise later entries shift.
 */
package com.syrenix.element;

public interface ElementConstants
{
    int DEFAULT_SIZE = 10;

    int HALIGN_LEFT = 0;

    int HALIGN_CENTER = 1;

    int HALIGN_RIGHT = 2;

    /**
     * HALIGNS lists the codes in index order, so iterating it and looking up HALIGN_NAMES by each
     * value yields "Left", "Center", "Right".
     */
    int[] HALIGNS =
    {
        HALIGN_LEFT, HALIGN_CENTER, HALIGN_RIGHT
    };

    /**
     * The trailing comma is legal in a Java array initializer and adds no element; the array has
     * three entries.
     */
    String[] HALIGN_NAMES =
    {
        "Left", "Center", "Right",
    };

    int VALIGN_TOP = 0;

    int VALIGN_CENTER = 1;

    int VALIGN_BOTTOM = 2;

    int[] VALIGNS =
    {
        VALIGN_TOP, VALIGN_CENTER, VALIGN_BOTTOM
    };

    String[] VALIGN_NAMES =
    {
        "Top", "Center", "Bottom",
    };

    /**
     * As the display names show, codes 1 to 3 place relative to the text line and 4 to 5 against a
     * margin, while 0 is the default.
     */
    int ALIGN_DEFAULT = 0;

    int ALIGN_BOTTOM = 1;

    int ALIGN_MIDDLE = 2;

    int ALIGN_TOP = 3;

    int ALIGN_LEFT = 4;

    int ALIGN_RIGHT = 5;

    int ALIGNS[] =
    {
        ALIGN_DEFAULT, ALIGN_BOTTOM, ALIGN_MIDDLE, ALIGN_TOP, ALIGN_LEFT, ALIGN_RIGHT
    };

    String[] ALIGN_KEYS =
    {
        "default", "bottom", "middle", "top", "left", "right"
    };

    String[] ALIGN_NAMES =
    {
        "Default", "Bottom (text line)", "Middle (text line)", "Top (text line)", "Left (margin)", "Right (margin)"
    };

    int SCRIPT_NONE = 0;

    int SCRIPT_SUB = 1;

    int SCRIPT_SUPER = 2;

    int[] SCRIPTS =
    {
        SCRIPT_NONE, SCRIPT_SUB, SCRIPT_SUPER
    };

    String[] SCRIPT_KEYS =
    {
        "none", "sub", "super"
    };

    String[] SCRIPT_NAMES =
    {
        "None", "Subscript", "Superscript"
    };

    int STYLING_DEFAULT = 0;

    int STYLING_NONE = 1;

    int STYLING_STYLE = 2;

    int[] STYLINGS =
    {
        STYLING_DEFAULT, STYLING_NONE, STYLING_STYLE
    };

    String[] STYLING_KEYS =
    {
        "default", "none", "style"
    };

    String[] STYLING_NAMES =
    {
        "Default", "None", "With special style"
    };

    /**
     * FORMAT_OVERRIDE displays as "Apply within hyperlink", although its key is "override".
     */
    int FORMAT_REPLACE = 0;

    int FORMAT_MODIFY = 1;

    int FORMAT_OVERRIDE = 2;

    int[] FORMAT_MODES =
    {
        FORMAT_REPLACE, FORMAT_MODIFY, FORMAT_OVERRIDE
    };

    String[] FORMAT_MODE_KEYS =
    {
        "replace", "modify", "override"
    };

    String[] FORMAT_MODE_NAMES =
    {
        "Replace default formatting", "Modify default formatting", "Apply within hyperlink"
    };

    /**
     * PAPER_CUSTOM (4) has no fixed size: every dimension array holds 0.0 at index 4, so a lookup
     * for it yields zero width and height.
     */
    int PAPER_LETTER = 0;

    int PAPER_LEGAL = 1;

    int PAPER_A3 = 2;

    int PAPER_A4 = 3;

    int PAPER_CUSTOM = 4;

    int PAPER_SIZES[] =
    {
        PAPER_LETTER, PAPER_LEGAL, PAPER_A3, PAPER_A4, PAPER_CUSTOM
    };

    String[] PAPER_NAMES =
    {
        "Letter", "Legal", "A3", "A4", "Custom"
    };

    /**
     * Dimension arrays are indexed by paper code and list portrait sizes, with width below height
     * in each fixed entry.
     */
    float PAPER_WIDTH_MM[] =
    {
        215.9f, 215.9f, 297.0f, 210.0f, 0.0f
    };

    float PAPER_HEIGHT_MM[] =
    {
        279.4f, 355.6f, 420.0f, 297.0f, 0.0f
    };

    /**
     * The units are linked by 72 points per inch and 20 twips per point. For example, Letter is
     * 8.5 in × 72 = 612 pt, and 612 × 20 = 12240 twips.
     */
    float PAPER_WIDTH_IN[] =
    {
        8.5f, 8.5f, 11.69f, 8.27f, 0.0f
    };

    float PAPER_HEIGHT_IN[] =
    {
        11.0f, 14.0f, 16.54f, 11.69f, 0.0f
    };

    float PAPER_WIDTH_PT[] =
    {
        612.0f, 612.0f, 841.7f, 595.4f, 0.0f
    };

    float PAPER_HEIGHT_PT[] =
    {
        792.0f, 1008.0f, 1190.9f, 841.7f, 0.0f
    };

    float PAPER_WIDTH_TWIPS[] =
    {
        12240.0f, 12240.0f, 16833.6f, 11908.801f, 0.0f
    };

    float PAPER_HEIGHT_TWIPS[] =
    {
        15840.0f, 20160.0f, 23817.602f, 16833.6f, 0.0f
    };

    int ORIENTATION_PORTRAIT = 0;

    int ORIENTATION_LANDSCAPE = 1;

    int ORIENTATIONS[] =
    {
        ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE
    };

    String[] ORIENTATION_NAMES =
    {
        "Portrait", "Landscape"
    };

    /**
     * Border style and border width are separate settings; each has a keys array, but neither has
     * a display-names array.
     */
    int BORDER_NONE = 0;

    int BORDER_SOLID = 1;

    int BORDER_DOUBLE = 2;

    int BORDER_DASHED = 3;

    int BORDER_DOTTED = 4;

    int[] BORDER_STYLES =
    {
        BORDER_NONE, BORDER_SOLID, BORDER_DOUBLE, BORDER_DASHED, BORDER_DOTTED
    };

    String[] BORDER_STYLE_KEYS =
    {
        "none", "solid", "double", "dashed", "dotted"
    };

    int BORDER_THIN = 0;

    int BORDER_MEDIUM = 1;

    int BORDER_THICK = 2;

    int BORDER_WIDTHS[] =
    {
        BORDER_THIN, BORDER_MEDIUM, BORDER_THICK
    };

    String[] BORDER_WIDTH_KEYS =
    {
        "thin", "medium", "thick"
    };

    /**
     * Insert modes have no key or name arrays; INSERT_MODES only lists the six codes 0 to 5.
     */
    int INSERT_SORTED = 0;

    int FIRST_AFTER = 1;

    int LAST_AFTER = 2;

    int FIRST_PREV = 3;

    int LAST_PREV = 4;

    int SPECIFIED = 5;

    int INSERT_MODES[] =
    {
        INSERT_SORTED, FIRST_AFTER, LAST_AFTER, FIRST_PREV, LAST_PREV, SPECIFIED
    };

    int SEPARATOR_NONE = 0;

    int SEPARATOR_SPACE = 1;

    int SEPARATOR_TEXT = 2;

    int SEPARATOR_NBSP = 3;

    int SEPARATOR_NBTEXT = 4;

    int SEPARATOR_NEW_LINE = 5;

    int SEPARATORS[] =
    {
        SEPARATOR_NONE, SEPARATOR_SPACE, SEPARATOR_TEXT, SEPARATOR_NBSP, SEPARATOR_NBTEXT, SEPARATOR_NEW_LINE
    };

    /**
     * Keys are short tokens and differ from the names in two places: "nbtxt" stands for
     * Nonbreaking Text and "nl" for New Line.
     */
    String[] SEPARATOR_KEYS =
    {
        "none", "space", "text", "nbsp", "nbtxt", "nl"
    };
    String[] SEPARATOR_NAMES =
    {
        "None", "Space", "Text", "Nonbreaking Space", "Nonbreaking Text", "New Line"
    };

    /**
     * Target codes have no companion arrays in this interface.
     */
    int TARGET_BASELINE = 0;

    int TARGET_TOP = 1;

    int WIDTH_AUTO = 0;

    int WIDTH_RELATIVE = 1;

    int WIDTH_FIXED = 2;

    int WIDTH_MINIMAL = 3;

    /**
     * BASIC_WIDTH_MODES omits WIDTH_MINIMAL, while WIDTH_MODE_NAMES covers all four codes, so it
     * can label values from either list.
     */
    int BASIC_WIDTH_MODES[] =
    {
        WIDTH_AUTO, WIDTH_RELATIVE, WIDTH_FIXED
    };

    int WIDTH_MODES[] =
    {
        WIDTH_AUTO, WIDTH_RELATIVE, WIDTH_FIXED, WIDTH_MINIMAL
    };

    String[] WIDTH_MODE_NAMES =
    {
        "Auto", "Relative", "Fixed", "Minimal"
    };

    int LIST_UNORDERED = 0;

    int LIST_ORDERED = 1;

    int LIST_DELIMITED = 2;

    int[] LIST_TYPES =
    {
        LIST_UNORDERED, LIST_ORDERED, LIST_DELIMITED
    };

    String[] LIST_TYPE_KEYS =
    {
        "unordered", "ordered", "delimited"
    };
    String[] LIST_TYPE_NAMES =
    {
        "Bulleted List", "Numbered List", "Delimited List"
    };

    /**
     * Bullet and numbering styles share one code space: 0 to 3 are bullet shapes and 4 to 8 are
     * numbering schemes. The BULLET_STYLES and NUMBER_STYLES arrays below split LIST_STYLES along
     * that boundary.
     */
    int BULLET_DISC = 0;

    int BULLET_CIRCLE = 1;

    int BULLET_SQUARE = 2;

    int BULLET_NONE = 3;

    int NUMBER_DECIMAL = 4;

    int NUMBER_UPPER_ROMAN = 5;

    int NUMBER_LOWER_ROMAN = 6;

    int NUMBER_UPPER_ALPHA = 7;

    int NUMBER_LOWER_ALPHA = 8;

    int LIST_STYLES[] =
    {
        BULLET_DISC, BULLET_CIRCLE, BULLET_SQUARE, BULLET_NONE, NUMBER_DECIMAL, NUMBER_UPPER_ROMAN, NUMBER_LOWER_ROMAN, NUMBER_UPPER_ALPHA, NUMBER_LOWER_ALPHA
    };

    String[] LIST_STYLE_KEYS =
    {
        "disc", "circle", "square", "none", "decimal", "upper-roman", "lower-roman", "upper-alpha", "lower-alpha"
    };

    /**
     * Numbering names show sample sequences, e.g. LIST_STYLE_NAMES[NUMBER_UPPER_ROMAN] is "I, II,
     * III, ...", while bullet names repeat their keys.
     */
    String[] LIST_STYLE_NAMES =
    {
        "disc", "circle", "square", "none", "1, 2, 3, ...", "I, II, III, ...", "i, ii, iii, ...", "A, B, C, ...", "a, b, c, ..."
    };

    // Bullets
    int BULLET_STYLES[] =
    {
        BULLET_DISC, BULLET_CIRCLE, BULLET_SQUARE, BULLET_NONE
    };

    // Numbered
    int NUMBER_STYLES[] =
    {
        NUMBER_DECIMAL, NUMBER_UPPER_ROMAN, NUMBER_LOWER_ROMAN, NUMBER_UPPER_ALPHA, NUMBER_LOWER_ALPHA
    };
}
